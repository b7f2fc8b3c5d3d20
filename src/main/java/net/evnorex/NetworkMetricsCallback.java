/*
 * OkHttp Callback wrapper that records request metrics before passing each result on to the
 * wrapped callback. On a response it passes the response, the builder, the start value and
 * clock.d() to FirebasePerfOkHttpClient.a. On a failure it writes the request URL, the method and
 * both values into the builder and completes it through NetworkUtils.finishAndRecord. On both
 * paths the delegate is called last, so metrics are filled in before its code runs.
 */
package net.evnorex;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.util.i_2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import perfmetrics.NetworkMetricBuilder;
import perftransport.MetricTransport;

public class NetworkMetricsCallback implements Callback {
  public final Callback delegate;
  public final NetworkMetricBuilder metrics;
  /**
   * The constructor calls this parameter responseTimeUs, but it is stored and reported as the
   * request start time.
   */
  public final long startTimeUs;
  public final i_2 clock;

  public NetworkMetricsCallback(
      Callback callback,
      MetricTransport metric,
      i_2 clock,
      long responseTimeUs) {
    this.delegate = callback;
    // Each callback instance gets its own builder, which whichever of the two methods runs then
    // fills.
    this.metrics = NetworkMetricBuilder.create(metric);
    this.startTimeUs = responseTimeUs;
    this.clock = clock;
  }

  @Override
  public void onResponse(
      Call call,
      Response response) {
    long timeUs = clock.d();
    FirebasePerfOkHttpClient.a(response, metrics, startTimeUs, timeUs);
    delegate.onResponse(call, response);
  }

  @Override
  public void onFailure(
      Call call, IOException e) {
    Request request = call.request();
    // A missing URL or method is left unset, and the failure is still recorded.
    if (request != null) {
      HttpUrl url = request.url();
      if (url != null) {
        metrics.setUrl(url.u().toString());
      }
      if (request.method() != null) {
        metrics.setHttpMethod(request.method());
      }
    }
    metrics.setRequestStartTimeMicros(startTimeUs);
    metrics.setTimeToResponseCompletedMicros(clock.d());
    // This path sets no response code, so finishAndRecord adds a client error reason before
    // building.
    NetworkUtils.finishAndRecord(metrics);
    delegate.onFailure(call, e);
  }
}
