/*
 * Static helpers for network metrics. They read a numeric content-length header, match user-agent
 * strings against a pattern and complete a metric builder.
 */
package net.evnorex;

import app.logging.Logger;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;

import org.apache.http.Header;
import org.apache.http.HttpMessage;

import java.util.regex.Pattern;

public abstract class NetworkUtils {
  /**
   * Matches a user agent with a "datatransport/" token followed by " android/", with that token at
   * the end or followed by whitespace. For example, "x datatransport/2.0 android/" matches.
   */
  public static final Pattern dataTransportAgentPattern =
      Pattern.compile("(^|.*\\s)datatransport/\\S+ android/($|\\s.*)");

  /**
   * Returns null when the header is absent or not a number, such as "abc", so callers must handle
   * null.
   */
  public static Long parseContentLength(HttpMessage response) {
    try {
      Header element = response.getFirstHeader("content-length");
      if (element != null) {
        return Long.parseLong(element.getValue());
      }
    } catch (NumberFormatException exception) {
      Logger.getInstance().logVerbose("The content-length value is not a valid number");
    }
    return null;
  }

  public static boolean isNotDataTransportAgent(String userAgentHeader) {
    // A null header counts as not matching the pattern, so the result is true.
    return userAgentHeader == null || !dataTransportAgentPattern.matcher(userAgentHeader).matches();
  }

  public static void finishAndRecord(
      NetworkRequestMetricBuilder metrics) {
    // With no response code, the request is marked as a client-side error before the metric is
    // built.
    if (!metrics.hasHttpResponseCode()) {
      metrics.setNetworkClientErrorReason();
    }
    metrics.build();
  }
}
