// Stand-in for the app's rental API server (request side): one parsed HTTP request, with the
// form body and query string merged into one multi-valued map and the path split into decoded
// segments.
package stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    final List<String> segs = new ArrayList<>();
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final String authorization;

    Req(String method, String rawPath, String rawQuery, String body, String authorization) {
        this.method = method;
        this.authorization = authorization;
        this.path = rawPath;
        // Inner empty segments are kept (writeToLog sends "" as its user id); a trailing slash is not.
        for (String s : rawPath.length() > 1 ? rawPath.substring(1).split("/") : new String[0]) {
            segs.add(decode(s.replace("+", "%2B")));
        }
        parseForm(rawQuery);
        parseForm(body);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The value of a form/query key, or null when the key was not sent. */
    String get(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> all(String key) {
        return params.getOrDefault(key, Collections.emptyList());
    }

    /** A value the request must carry: missing or blank is a request error (err 1). */
    String need(String key) {
        String v = get(key);
        if (v == null || v.isBlank()) throw new ApiError(1, "Missing field " + key);
        return v.trim();
    }

    int integer(String key, int dflt) {
        String v = get(key);
        try {
            return v == null || v.isBlank() ? dflt : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1, "Field " + key + " is not a number");
        }
    }

    double dbl(String key) {
        try {
            return Double.parseDouble(need(key));
        } catch (NumberFormatException e) {
            throw new ApiError(1, "Field " + key + " is not a number");
        }
    }

    /** Short form of the request for the call record: values cut to 40 characters. */
    String summary() {
        StringBuilder sb = new StringBuilder(method).append(' ').append(path);
        String sep = " ";
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sep).append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "…" : v);
                sep = "&";
            }
        }
        return sb.toString();
    }
}
