// Stand-in for the app's rental API server (entry point): an HTTP server on 127.0.0.1 that
// answers the main API (RentalApi), the remote config, Google directions/geocoding, the card
// gateway and the linked files (Extras) from one in-memory Model seeded from seed.json. Calls with
// absolute URLs are served by their path. Tests start it with StubServer.start(0); run alone with
// `java -cp <classes>:<gson.jar> stub.StubServer [port]` (default port 8089).
package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private record Reply(int status, String type, byte[] body) {
        static Reply of(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Model model;
    private final RentalApi api;
    private final Extras extras;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        model = new Model("http://127.0.0.1:" + http.getAddress().getPort());
        api = new RentalApi(model);
        extras = new Extras(model);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return model.base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP code the server made for this phone number (any spelling: 050..., 97250...), or null. */
    public String lastOtp(String phone) {
        synchronized (model) {
            return model.lastOtp.get(phoneKey(phone));
        }
    }

    /** The card gateway declines every deal until a test allows it here. */
    public void setCardGatewayApproves(boolean approves) {
        synchronized (model) {
            model.cardGatewayApproves = approves;
        }
    }

    /** The documents the next identity scan reads, as JSON of their OCR fields: a licence, or a passport and then a
     *  licence. Without any, the scan finds no document. */
    public void setScanDocuments(String... documents) {
        synchronized (model) {
            model.scanDocuments.clear();
            for (String d : documents) model.scanDocuments.add(com.google.gson.JsonParser.parseString(d).getAsJsonObject());
        }
    }

    /** Sets one of the settings onStart/getSettings answers (e.g. Ad_show, youtubeShowClip); returns the value it had. */
    public String setSetting(String key, String value) {
        synchronized (model) {
            return model.settings.put(key, value);
        }
    }

    /** Sets one key of a station as the stations list sends it (JSON text; null leaves the key out); returns the JSON it had, or null. */
    public String setStationKey(int code, String key, String json) {
        synchronized (model) {
            JsonObject st = model.stations.get(code);
            com.google.gson.JsonElement before = json == null ? st.remove(key) : st.get(key);
            if (json != null) st.add(key, com.google.gson.JsonParser.parseString(json));
            return before == null ? null : before.toString();
        }
    }

    /** Sets the remote config answered at .../AndroidProd or .../AndroidTest (JSON text); returns the one it had. */
    public String setRemoteConfig(String name, String json) {
        synchronized (model) {
            com.google.gson.JsonObject all = model.seed.getAsJsonObject("remoteConfig");
            String before = String.valueOf(all.get(name));
            all.add(name, com.google.gson.JsonParser.parseString(json));
            return before;
        }
    }

    /** Test seeding (the API refuses past return times): moves the driver's open rental back so its return time passed minutes ago. */
    public void makeLate(String userId, int minutes) {
        synchronized (model) {
            Model.Agreement a = model.openAgreement(userId);
            long shift = a.plannedEnd - model.now() + minutes * Model.MIN;
            a.start -= shift;
            a.plannedEnd -= shift;
        }
    }

    /** Every request so far, as "METHOD /path key=value&...", in arrival order. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The recorded requests whose line contains the fragment, e.g. "ituran/" or "doorAction". */
    public List<String> calls(String fragment) {
        List<String> out = new ArrayList<>();
        for (String c : calls()) if (c.contains(fragment)) out.add(c);
        return out;
    }

    static String phoneKey(String phone) {
        String d = Model.digits(phone);
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String body = type.contains("json") || type.contains("xml") ? null : new String(in, StandardCharsets.UTF_8);
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("authorization"));
            synchronized (model) {
                calls.add(r.summary());
                model.expireHolds();
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(Req r) throws IOException {
        List<String> s = r.segs;
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        int api = s.indexOf("carshare-app");
        if (api >= 0) return apiCall(r, s.subList(api + 1, s.size()));
        for (String root : new String[]{"onStart", "general"}) {
            if (s.contains(root)) return apiCall(r, s.subList(s.indexOf(root), s.size()));
        }
        if (r.path.endsWith("/maps/api/directions/json")) return Reply.of("application/json", extras.directions(r));
        if (r.path.endsWith("/maps/api/geocode/json")) return Reply.of("application/json", extras.geocode(r));
        if (last.equals("AndroidProd") || last.equals("AndroidTest")) return Reply.of("application/json", extras.remoteConfig(last));
        String gateway = model.settings.getOrDefault("creditGuardUrl", model.settings.getOrDefault("cg_url", ""));
        if (r.method.equals("POST") && !gateway.isEmpty() && r.path.equals(URI.create(gateway).getRawPath())) {
            return Reply.of("application/xml; charset=utf-8", extras.cardGateway(r));
        }
        if (s.size() == 3 && s.get(0).equals("files") && last.matches("\\d+\\.pdf")) {
            byte[] pdf = extras.pdf(s.get(1), last.substring(0, last.length() - 4));
            if (pdf != null) return new Reply(200, "application/pdf", pdf);
        }
        if (s.size() == 2 && s.get(0).equals("static") && last.endsWith(".png")) return new Reply(200, "image/png", Extras.icon(last));
        if (!s.isEmpty() && (s.get(0).equals("scan") || s.get(0).equals("survey") || s.get(0).equals("pages"))) {
            return Reply.of("text/html; charset=utf-8", extras.page(s));
        }
        return new Reply(404, "text/plain", ("No stand-in for " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** The main API: always HTTP 200 with the {err, errdesc, res} envelope. */
    private Reply apiCall(Req r, List<String> path) {
        JsonObject out;
        try {
            out = api.dispatch(r, path);
        } catch (ApiError e) {
            out = RentalApi.env(e.err, e.getMessage(), e.res);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = RentalApi.env(99, "Stand-in server error: " + e, null);
        }
        return Reply.of("application/json; charset=utf-8", out.toString());
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.err.println("[stub server] rental API stand-in listening on " + server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }
}
