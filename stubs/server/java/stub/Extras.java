// Stand-in for the services beside the app's rental API server, answered on the same port: the
// remote config of config/ConfigRepository (SettingsApi), the Google directions and geocoding
// calls of BuzzCarApi, the card gateway behind creditGuardApi (XML, declines unless a test allows
// it), and the files the API links to (PDF documents and receipts, station icons, scan and survey
// pages).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.RentalApi.obj;

final class Extras {
    private final Model m;

    Extras(Model m) {
        this.m = m;
    }

    // ---- remote config (GET .../AndroidProd or .../AndroidTest) ----

    String remoteConfig(String name) {
        JsonObject all = m.seed.getAsJsonObject("remoteConfig");
        if (!all.has(name)) return obj("status", 1, "message", "No config named " + name).toString();
        return obj("status", 0, "message", "", "config", all.get(name)).toString();
    }

    // ---- Google directions and geocoding ----

    private static double[] point(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject latLng(double[] p) { return obj("lat", p[0], "lng", p[1]); }

    private static JsonObject textValue(String text, long value) { return obj("text", text, "value", value); }

    /** A walk along the latitude first and then the longitude, with distance and time from the mode's speed. */
    String directions(Req r) {
        double[] from = point(r.get("origin")), to = point(r.get("destination"));
        // Only "lat,lng" pairs are read. Google also geocodes place names and place IDs, which
        // here give NOT_FOUND with no routes.
        if (from == null || to == null) return obj("geocoded_waypoints", new JsonArray(), "routes", new JsonArray(), "status", "NOT_FOUND").toString();
        // A request without a mode is walked here, whereas Google's Directions API defaults to
        // driving.
        String mode = r.get("mode") == null ? "walking" : r.get("mode");
        // Speeds are fixed metres per second, with no traffic. For example, a 1300 m walking leg
        // gives 1300 / 1.3 = 1000 s, shown as "17 mins".
        double speed = mode.equals("driving") ? 10 : mode.equals("bicycling") ? 4 : 1.3;
        double[] corner = {to[0], from[1]};
        JsonArray steps = new JsonArray();
        long meters = 0, seconds = 0;
        double[][] legs = {from, corner, to};
        // The route is an L along the latitude and then the longitude, not along roads. The first
        // leg ends at the corner (destination latitude, origin longitude).
        for (int i = 0; i < 2; i++) {
            long d = Math.round(Model.meters(legs[i][0], legs[i][1], legs[i + 1][0], legs[i + 1][1]));
            long t = Math.round(d / speed);
            meters += d;
            seconds += t;
            steps.add(obj("distance", textValue(km(d), d), "duration", textValue(mins(t), t),
                    "start_location", latLng(legs[i]), "end_location", latLng(legs[i + 1]),
                    "html_instructions", i == 0 ? "Head " + (to[0] >= from[0] ? "north" : "south") : "Turn towards the destination",
                    "polyline", obj("points", polyline(legs[i], legs[i + 1])), "travel_mode", mode.toUpperCase(Locale.ROOT),
                    "maneuver", i == 0 ? "straight" : "turn"));
        }
        JsonObject leg = obj("distance", textValue(km(meters), meters), "duration", textValue(mins(seconds), seconds),
                "start_location", latLng(from), "end_location", latLng(to), "start_address", "", "end_address", "",
                "steps", steps, "traffic_speed_entry", new JsonArray(), "via_waypoint", new JsonArray());
        JsonObject bounds = obj("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}),
                "southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        JsonArray legsArr = new JsonArray();
        legsArr.add(leg);
        JsonObject route = obj("bounds", bounds, "copyrights", "stand-in route", "legs", legsArr,
                "overview_polyline", obj("points", polyline(from, corner, to)), "summary", "", "warnings", new JsonArray(),
                "waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonArray waypoints = new JsonArray();
        waypoints.add(obj("geocoder_status", "OK"));
        waypoints.add(obj("geocoder_status", "OK"));
        return obj("geocoded_waypoints", waypoints, "routes", routes, "status", "OK").toString();
    }

    private static String km(long meters) { return meters < 1000 ? meters + " m" : String.format(Locale.ROOT, "%.1f km", meters / 1000.0); }

    private static String mins(long seconds) { return Math.max(1, Math.round(seconds / 60.0)) + " mins"; }

    /** Google's encoded polyline format. */
    static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Answers from the station addresses in the seed: a station matches when its address, name or city holds the query. */
    String geocode(Req r) {
        String q = String.valueOf(r.get("address")).replace("עיר", " ").replaceAll("(?i)\\bisrael\\b", " ").trim().toLowerCase(Locale.ROOT);
        boolean hebrew = "iw".equals(r.get("language")) || "he".equals(r.get("language"));
        JsonArray results = new JsonArray();
        for (JsonObject st : m.stations.values()) {
            List<String> names = new ArrayList<>();
            for (String k : new String[]{"address_he", "address_en", "name", "cityNameHe", "cityNameEn"}) {
                names.add(st.get(k).getAsString().toLowerCase(Locale.ROOT));
            }
            // Only stations in the seed can be found. An address that contains, or is contained
            // in, none of a station's names gives ZERO_RESULTS, while Google's geocoder resolves
            // any address.
            boolean match = !q.isEmpty() && names.stream().anyMatch(n -> !n.isEmpty() && (n.contains(q) || q.contains(n)));
            if (!match) continue;
            JsonArray parts = new JsonArray();
            parts.add(obj("long_name", st.get(hebrew ? "address_he" : "address_en").getAsString(), "types", List.of("route")));
            parts.add(obj("long_name", st.get(hebrew ? "cityNameHe" : "cityNameEn").getAsString(), "types", List.of("locality", "political")));
            parts.add(obj("long_name", "Israel", "types", List.of("country", "political")));
            results.add(obj("address_components", parts,
                    "formatted_address", st.get(hebrew ? "address_he" : "address_en").getAsString(),
                    "geometry", obj("location", obj("lat", Model.num(st, "latitude"), "lng", Model.num(st, "longitude"))),
                    "place_id", "station-" + st.get("code").getAsString()));
        }
        return obj("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK").toString();
    }

    // ---- card gateway (form fields user/password or sessionId, plus int_in XML) ----

    private static String tag(String xml, String name) {
        Matcher mt = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        return mt.find() ? mt.group(1).trim() : "";
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private String reply(String command, String result, String message, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ashrait><response><command>" + command + "</command><dateTime>"
                + m.iso(m.now()) + "</dateTime><requestId/><tranId>" + m.nextId() + "</tranId><result>" + result
                + "</result><message>" + esc(message) + "</message><userMessage>" + esc(message)
                + "</userMessage><additionalInfo/><version>2000</version><language>Eng</language>" + inner + "</response></ashrait>";
    }

    String cardGateway(Req r) {
        String in = r.get("int_in");
        String command = tag(in, "command");
        if (command.equals("getSessionId")) {
            if (r.get("user") == null || r.get("user").isBlank()) return reply(command, "405", "Missing merchant user", "");
            String session = m.randomHex(16);
            m.cgSessions.add(session);
            return reply(command, "000", "Permitted transaction", "<getSessionId><sessionId>" + session + "</sessionId><sessionExpiration>"
                    + m.iso(m.now() + 20 * Model.MIN) + "</sessionExpiration><sessionReUse>0</sessionReUse></getSessionId>");
        }
        if (!command.equals("doDeal")) return reply(command, "405", "Unknown command", "");
        if (!m.cgSessions.contains(String.valueOf(r.get("sessionId")))) return reply(command, "405", "Unknown session", "");
        String cardNo = tag(in, "cardNo"), exp = tag(in, "cardExpiration"), total = tag(in, "total");
        boolean wallet = cardNo.equals("GOOGLEPAY");
        String mask = wallet ? cardNo : cardNo.length() > 4 ? "******" + cardNo.substring(cardNo.length() - 4) : cardNo;
        // Every deal is declined while cardGatewayApproves is off, whatever the card. Only after a
        // test turns it on are the Luhn, wallet-token and expiry checks reached.
        if (!m.cardGatewayApproves) {
            return reply(command, "004", "Declined, not paid",
                    "<doDeal><status>004</status><statusText>Declined</statusText><cardMask>" + mask + "</cardMask><total>" + total + "</total></doDeal>");
        }
        if (!wallet && !luhn(cardNo)) return reply(command, "036", "Invalid card number", "<doDeal><status>036</status></doDeal>");
        if (wallet && tag(in, "walletToken").isEmpty()) return reply(command, "036", "Missing wallet token", "<doDeal><status>036</status></doDeal>");
        if (!wallet && !notExpired(exp)) return reply(command, "036", "Expired card", "<doDeal><status>036</status></doDeal>");
        Model.Card card = new Model.Card();
        card.token = String.valueOf(1_000_000_000L + m.rnd.nextInt(1_000_000_000)) + m.nextId();
        card.last4 = wallet ? "0000" : cardNo.substring(cardNo.length() - 4);
        card.validDate = exp;
        card.idCard = tag(in, "id");
        m.cardTokens.put(card.token, card);
        String brand = cardNo.startsWith("4") ? "Visa" : cardNo.startsWith("5") ? "MasterCard" : cardNo.startsWith("3") ? "Amex" : "PrivateLabel";
        return reply(command, "000", "Permitted transaction", "<doDeal><status>000</status><statusText>Approved</statusText>"
                + "<cardId>" + card.token + "</cardId><cardMask>" + mask + "</cardMask><cardExpiration>" + exp + "</cardExpiration>"
                + "<total>" + total + "</total><authNumber>" + String.format("%07d", m.rnd.nextInt(10_000_000)) + "</authNumber>"
                + "<creditCompany>Isracard</creditCompany><cardAcquirer>Isracard</cardAcquirer><transactionCode>Phone</transactionCode>"
                + "<cgUid>" + java.util.UUID.randomUUID() + "</cgUid><terminalNumber>" + tag(in, "terminalNumber") + "</terminalNumber>"
                + "<cardBrand>" + brand + "</cardBrand><currency>" + tag(in, "currency") + "</currency></doDeal>");
    }

    private static boolean luhn(String n) {
        if (!n.matches("\\d{8,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private boolean notExpired(String mmyy) {
        if (!mmyy.matches("\\d{4}")) return false;
        java.time.YearMonth ym = java.time.YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2)));
        return !ym.isBefore(java.time.YearMonth.now(m.zone));
    }

    // ---- files ----

    /** The PDF a document or receipt link of the API points at, or null when there is no such file. */
    byte[] pdf(String kind, String id) {
        if (kind.equals("receipt")) {
            Model.Receipt rc = m.receipts.get(Integer.parseInt(id));
            if (rc == null) return null;
            Model.Agreement a = m.agreements.get(rc.agreementId);
            Model.Driver d = m.drivers.get(rc.userId);
            return pdf("Receipt " + rc.no, "Agreement " + rc.agreementId + ", car " + a.car,
                    "Customer: " + (a.customerName != null ? a.customerName + " " + (a.companyNo == null ? "" : a.companyNo)
                            : d == null ? rc.userId : d.str("FirstName") + " " + d.str("LastName")),
                    "Date: " + m.iso(rc.created), "Minutes: " + rc.minutes,
                    "Total: " + String.format(Locale.ROOT, "%.2f", rc.total) + " " + m.rules.get("currency").getAsString());
        }
        Model.Doc doc = m.docs.get(Integer.parseInt(id));
        if (doc == null) return null;
        return pdf("Signed document " + doc.type + " " + doc.id, "Driver " + doc.userId, "Signed " + m.iso(doc.created));
    }

    /** A one-page PDF with the lines given, in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A round map marker; "gray" in the name gives the grey one used for stations without cars. */
    static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(name.contains("gray") ? Color.GRAY : new Color(0xF5, 0xB8, 0x00));
        g.fillOval(4, 4, 40, 40);
        g.setColor(Color.WHITE);
        g.fillOval(16, 16, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Small HTML pages: the scanner page ends on a link carrying &token=, which the app's WebView reads. */
    String page(List<String> segs) {
        String body;
        if (segs.get(0).equals("scan") && segs.size() == 2 && !segs.get(1).equals("done")) {
            String done = m.base + "/scan/done?x=1&token=" + segs.get(1);
            body = "<meta http-equiv=\"refresh\" content=\"1;url=" + done + "\"><p>Stand-in identity scan.</p><a href=\"" + done + "\">Done</a>";
        } else if (segs.get(0).equals("survey")) {
            body = "<p>Stand-in survey for rental " + esc(segs.size() > 1 ? segs.get(1) : "") + ".</p>";
        } else {
            body = "<p>Stand-in page: " + esc(String.join("/", segs)) + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }
}
