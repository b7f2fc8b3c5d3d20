// Stand-in for the app's rental API server (state): the in-memory model seeded from seed.json,
// i.e. settings, stations and cars, drivers, OTP challenges, holds, agreements, future
// reservations, receipts, signed documents and the card tokens the card gateway stand-in issues,
// plus the rules that derive codes, availability and prices from that state.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Model {
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    final String base;
    final ZoneId zone;
    final JsonObject seed;
    final JsonObject rules;
    final SecureRandom rnd = new SecureRandom();
    final Map<String, String> settings = new LinkedHashMap<>();

    final Map<Integer, JsonObject> stations = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();            // phone -> last code sent
    final Map<String, String[]> verifiedPhones = new HashMap<>();   // sign-up otp_uuid_token -> {phone, email}
    final Set<String> aids = new HashSet<>();
    final Map<String, Hold> holds = new LinkedHashMap<>();
    final Map<String, Agreement> agreements = new LinkedHashMap<>();
    final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    final Map<Integer, Receipt> receipts = new LinkedHashMap<>();
    final Map<Integer, Doc> docs = new LinkedHashMap<>();
    final Map<String, JsonObject> scans = new HashMap<>();
    final List<JsonObject> scanDocuments = new ArrayList<>();      // in front of the camera for the next scan
    final Map<String, JsonObject> accidents = new LinkedHashMap<>();
    final Map<String, Card> cardTokens = new HashMap<>();           // tokens the card gateway issued
    final Set<String> cgSessions = new HashSet<>();
    final List<JsonObject> waitingList = new ArrayList<>();
    final List<JsonObject> invitations = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    boolean cardGatewayApproves;
    private int seq = 500000;

    static final class Car {
        JsonObject json;
        int station;
    }

    static final class Driver {
        JsonObject json;
        Card card;
        boolean locked;
        long otpIssuedAt;
        final List<Long> bookings = new ArrayList<>();
        final List<JsonObject> uploads = new ArrayList<>();
        final List<JsonObject> vouchers = new ArrayList<>();
        final List<JsonObject> extraDrivers = new ArrayList<>();

        String id() { return json.get("userId").getAsString(); }
        String str(String k) { return json.has(k) && !json.get(k).isJsonNull() ? json.get(k).getAsString() : ""; }
    }

    static final class Card {
        String token, last4, validDate, idCard;
    }

    static final class Otp {
        String token, code, phone, email, userId;
        long expires;
        int wrong;
    }

    static final class Hold {
        String id, userId, car, voucherId, reservationId;
        long created, leftTime, end;
        double expected;
    }

    static final class Agreement {
        String id, holdId, userId, car, voucherId, customerName, companyNo;
        Integer rating;
        String doorStatus = "closed";
        long start, plannedEnd, end;
        int startKm, receiptNo;
        boolean open = true;
        double amount;
        final Set<String> drivers = new HashSet<>();
    }

    static final class Reservation {
        int number, station;
        String userId, car, group, voucherId;
        long start, end;
        double expected, fine;
        boolean cancelled;
    }

    static final class Receipt {
        int no;
        String userId, agreementId;
        long created, minutes;
        double total;
    }

    static final class Doc {
        int id;
        String userId, type;
        long created;
    }

    Model(String base) {
        this.base = base;
        String text = loadSeed().replace("{base}", base);
        JsonObject raw = JsonParser.parseString(text).getAsJsonObject();
        zone = raw.has("timeZone") ? ZoneId.of(raw.get("timeZone").getAsString()) : ZoneId.systemDefault();
        // "{today+N}" / "{today-N}" in the seed are dates N days from the server's start.
        Matcher days = Pattern.compile("\\{today([+-]\\d+)\\}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (days.find()) days.appendReplacement(sb, iso(now() + Long.parseLong(days.group(1).replace("+", "")) * DAY));
        days.appendTail(sb);
        seed = JsonParser.parseString(sb.toString()).getAsJsonObject();
        rules = seed.getAsJsonObject("rules");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("settings").entrySet()) {
            settings.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement el : seed.getAsJsonArray("stations")) {
            JsonObject st = el.getAsJsonObject().deepCopy();
            JsonArray stCars = (JsonArray) st.remove("cars");
            int code = st.get("code").getAsInt();
            stations.put(code, st);
            for (JsonElement c : stCars) {
                Car car = new Car();
                car.json = c.getAsJsonObject();
                car.station = code;
                car.json.addProperty("parking_station_code", String.valueOf(code));
                car.json.addProperty("parking_station_name", st.get("name").getAsString());
                car.json.addProperty("ParkingStationType", st.get("ParkingStationType").getAsInt());
                car.json.addProperty("EndDateMandatory", st.get("EndDateMandatory").getAsInt());
                car.json.addProperty("car_location_latitude", st.get("latitude").getAsString());
                car.json.addProperty("car_location_longitude", st.get("longitude").getAsString());
                cars.put(car.json.get("license_Id").getAsString(), car);
            }
        }
        for (JsonElement el : seed.getAsJsonArray("users")) {
            JsonObject u = el.getAsJsonObject().deepCopy();
            Driver d = new Driver();
            JsonObject card = (JsonObject) u.remove("card");
            JsonArray vouchers = (JsonArray) u.remove("vouchers");
            JsonElement daysAgo = u.remove("otpIssuedDaysAgo");
            JsonArray rentals = (JsonArray) u.remove("rentals");
            JsonArray extras = (JsonArray) u.remove("extraDrivers");  // additional drivers: {IdNumber, FirstName, LastName, DriverToken, DrivingLicenseExpireDate}
            if (extras != null) extras.forEach(x -> d.extraDrivers.add(x.getAsJsonObject()));
            u.remove("_comment");
            d.json = u;
            d.otpIssuedAt = now() - (daysAgo == null ? 0 : daysAgo.getAsLong() * DAY);
            JsonElement locked = u.remove("locked");
            d.locked = locked != null && locked.getAsBoolean();
            if (card != null) {
                d.card = new Card();
                d.card.token = card.get("token").getAsString();
                d.card.last4 = card.get("last4").getAsString();
                d.card.validDate = card.get("validDate").getAsString();
                d.card.idCard = card.get("idCard").getAsString();
            }
            if (vouchers != null) vouchers.forEach(v -> d.vouchers.add(v.getAsJsonObject()));
            drivers.put(d.id(), d);
            // Past, closed rentals: {"car", "start", "hours"[, "total" of its receipt]}.
            if (rentals != null) for (JsonElement el2 : rentals) {
                JsonObject o = el2.getAsJsonObject();
                Agreement a = new Agreement();
                a.id = String.valueOf(nextId());
                a.userId = d.id();
                a.car = o.get("car").getAsString();
                a.start = parseTime(o.get("start").getAsString());
                a.end = a.plannedEnd = a.start + o.get("hours").getAsLong() * HOUR;
                a.open = false;
                agreements.put(a.id, a);
                if (o.has("total")) {  // with its receipt
                    Receipt rc = new Receipt();
                    rc.no = a.receiptNo = nextId();
                    rc.userId = d.id();
                    rc.agreementId = a.id;
                    rc.created = a.end;
                    rc.minutes = o.get("hours").getAsLong() * 60;
                    rc.total = o.get("total").getAsDouble();
                    receipts.put(rc.no, rc);
                }
            }
            for (String type : new String[]{"DC", "TU"}) {
                int id = u.get(type.equals("DC") ? "DriverLastSignedContractDocDC" : "DriverLastSignedTermsOfUseDocTU").getAsInt();
                if (id == 0) continue;
                Doc doc = new Doc();
                doc.id = id;
                doc.userId = d.id();
                doc.type = type;
                doc.created = d.otpIssuedAt;
                docs.put(id, doc);
            }
        }
    }

    private static String loadSeed() {
        try (InputStream in = Model.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String prop = System.getProperty("stub.seed");
            for (String p : new String[]{prop, "stubs/server/seed.json", "seed.json"}) {
                if (p != null && Files.exists(Path.of(p))) return Files.readString(Path.of(p));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        throw new IllegalStateException("seed.json is neither on the class path nor in stubs/server/");
    }

    // ---- small helpers ----

    long now() { return System.currentTimeMillis(); }

    int nextId() { return ++seq; }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newOtpCode() { return String.format("%06d", rnd.nextInt(1_000_000)); }

    double setting(String key, double dflt) {
        try {
            return Double.parseDouble(settings.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    double rule(String key) { return rules.get(key).getAsDouble(); }

    /** Local ISO time as the app parses it: no zone, ".000" fraction. */
    String iso(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")) + ".000";
    }

    /** Parses the app's date forms: ISO local time (any fraction or literal Z ignored), dd-MM-yyyy HH:mm, or dd/MM/yyyy. */
    long parseTime(String s) {
        if (s == null || s.isBlank()) throw new ApiError(1, "Missing date");
        s = s.trim();
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2})?.*")) {
                String t = s.length() >= 19 && s.charAt(16) == ':' ? s.substring(0, 19) : s.substring(0, 16) + ":00";
                return LocalDateTime.parse(t).atZone(zone).toInstant().toEpochMilli();
            }
            if (s.matches("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}")) {  // the late-return form "dd-MM-yyyy HH:mm"
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")).atZone(zone).toInstant().toEpochMilli();
            }
            if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s).atStartOfDay(zone).toInstant().toEpochMilli();
            if (s.matches("\\d{1,2}[/.]\\d{1,2}[/.]\\d{4}")) {
                String[] p = s.split("[/.]");
                return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]))
                        .atStartOfDay(zone).toInstant().toEpochMilli();
            }
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new ApiError(1, "Unreadable date " + s);
    }

    LocalDate day(String s) { return Instant.ofEpochMilli(parseTime(s)).atZone(zone).toLocalDate(); }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double num(JsonObject o, String k) { return Double.parseDouble(o.get(k).getAsString()); }

    // ---- drivers ----

    Driver driver(String userId) {
        Driver d = userId == null ? null : drivers.get(userId.trim());
        if (d == null) throw new ApiError(11, "Unknown user");
        return d;
    }

    /** A driver named by user id or by DriverToken. */
    Driver driverByIdOrToken(String key) {
        if (key != null && drivers.containsKey(key)) return drivers.get(key);
        for (Driver d : drivers.values()) if (d.str("DriverToken").equals(key)) return d;
        throw new ApiError(11, "Unknown user");
    }

    Driver driverByPhone(String phone) {
        String p = digits(phone);
        for (Driver d : drivers.values()) {
            if (!p.isEmpty() && digits(d.str("CellularPhone")).endsWith(p.length() > 9 ? p.substring(p.length() - 9) : p)) return d;
        }
        return null;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** Registration step: the rental contract (DC, the document the app signs) is required: 701 without it and 703
     *  without a card for an unfinished sign-up, 711 for a driver with a card who has to sign it. */
    int stepCode(Driver d) {
        boolean contract = d.json.get("DriverLastSignedContractDocDC").getAsInt() != 0;
        if (d.card == null) return !contract ? 701 : 703;
        return !contract ? 711 : 0;
    }

    /** 731 when the driving licence has expired, 732 when it expires within the warning period. */
    int licenceCode(Driver d) {
        long exp = parseTime(d.str("DrivingLicenseExpireDate"));
        if (exp < now()) return 731;
        return exp < now() + (long) rule("licenceWarnDays") * DAY ? 732 : 0;
    }

    boolean tokenExpired(Driver d) { return now() - d.otpIssuedAt > (long) rule("tokenValidDays") * DAY; }

    boolean voucherValid(JsonObject v) {
        return v.get("voucherActive").getAsInt() == 1
                && parseTime(v.get("voucherValidDateFrom").getAsString()) <= now()
                && parseTime(v.get("voucherValidDateTo").getAsString()) >= now();
    }

    JsonObject voucher(Driver d, String id) {
        if (id == null || id.isBlank() || id.equals("0")) return null;
        for (JsonObject v : d.vouchers) if (v.get("voucherId").getAsString().equals(id) && voucherValid(v)) return v;
        throw new ApiError(3, "Voucher " + id + " is not valid for this driver");
    }

    JsonObject userJson(Driver d) {
        JsonObject u = d.json.deepCopy();
        Agreement a = openAgreement(d.id());
        boolean late = a != null && a.plannedEnd < now();
        // Delayed: the car of one of the driver's coming reservations is still out in someone's overdue rental.
        boolean delayed = reservations.values().stream().anyMatch(r -> !r.cancelled && r.userId.equals(d.id()) && r.start > now()
                && agreements.values().stream().anyMatch(o -> o.open && o.car.equals(r.car) && o.plannedEnd < now()));
        u.addProperty("validCreditCard", d.card != null ? 1 : 0);
        u.addProperty("ActiveVouchers", String.valueOf(d.vouchers.stream().filter(this::voucherValid).count()));
        u.addProperty("late", late);
        u.addProperty("delayed", delayed);
        u.addProperty("statusCode", stepCode(d));
        u.addProperty("OperationName", rules.get("operationName").getAsString());
        reservations.values().stream()
                .filter(r -> !r.cancelled && r.userId.equals(d.id()) && r.start > now())
                .mapToLong(r -> r.start).min()
                .ifPresent(t -> u.addProperty("NextReservationDate", iso(t).substring(0, 19)));
        return u;
    }

    // ---- cars, availability, prices ----

    Car car(String license) {
        Car c = license == null ? null : cars.get(license.trim());
        if (c == null) throw new ApiError(16, "Unknown car " + license);
        return c;
    }

    JsonObject station(String code) {
        try {
            JsonObject st = stations.get(Integer.parseInt(code.trim()));
            if (st != null) return st;
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(15, "Unknown station " + code);
    }

    /** Drops holds whose time ran out; runs before every request. */
    void expireHolds() {
        holds.values().removeIf(h -> h.leftTime * 1000 < now());
    }

    /** Periods in which the car is taken: holds, open agreements and future reservations. */
    List<long[]> busy(String car, Object except) {
        List<long[]> out = new ArrayList<>();
        for (Hold h : holds.values()) if (h != except && h.car.equals(car)) out.add(new long[]{h.created, Math.max(h.leftTime * 1000, h.end)});
        for (Agreement a : agreements.values()) if (a != except && a.open && a.car.equals(car)) out.add(new long[]{a.start, Math.max(a.plannedEnd, now())});
        for (Reservation r : reservations.values()) if (r != except && !r.cancelled && car.equals(r.car)) out.add(new long[]{r.start, r.end});
        return out;
    }

    boolean free(String car, long from, long to, Object except) {
        for (long[] b : busy(car, except)) if (b[0] < to && from < b[1]) return false;
        return true;
    }

    /** The latest end of a free period starting at from, capped by the longest rental. */
    long freeUntil(String car, long from, Object except) {
        long until = from + (long) (setting("TLV_maxDuration", 9999) * HOUR);
        for (long[] b : busy(car, except)) if (b[0] >= from) until = Math.min(until, b[0]);
        return until;
    }

    /** When the car is back from the busy period that covers t (t itself if it is free then). */
    long freeFrom(String car, long t) {
        boolean moved = true;
        while (moved) {
            moved = false;
            for (long[] b : busy(car, null)) {
                if (b[0] <= t && b[1] > t) {
                    t = b[1];
                    moved = true;
                }
            }
        }
        return t;
    }

    /** Free windows of at least the shortest rental between from and to, merged over the cars given. */
    List<long[]> freeWindows(List<String> carIds, Object except, long from, long to) {
        List<long[]> windows = new ArrayList<>();
        for (String car : carIds) {
            List<long[]> b = busy(car, except);
            b.sort((x, y) -> Long.compare(x[0], y[0]));
            long t = from;
            for (long[] x : b) {
                if (x[0] > t) windows.add(new long[]{t, Math.min(x[0], to)});
                t = Math.max(t, x[1]);
            }
            if (t < to) windows.add(new long[]{t, to});
        }
        windows.sort((x, y) -> Long.compare(x[0], y[0]));
        List<long[]> merged = new ArrayList<>();
        for (long[] w : windows) {
            long[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && w[0] <= last[1]) last[1] = Math.max(last[1], w[1]);
            else merged.add(w);
        }
        long min = (long) (setting("TLV_minDuration", 1) * HOUR);
        merged.removeIf(w -> w[1] - w[0] < min);
        return merged;
    }

    boolean availableNow(Car c) {
        return free(c.json.get("license_Id").getAsString(), now(), now() + (long) (setting("TLV_minDuration", 1) * HOUR), null);
    }

    List<Car> carsAt(int station, String group) {
        List<Car> out = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.station == station && (group == null || group.isBlank() || group.equals(c.json.get("group_name").getAsString())
                    || group.equals(c.json.get("group_code").getAsString()))) out.add(c);
        }
        return out;
    }

    /** Price of a rental from the seed tariff of the car group: started hours plus driven km. */
    double price(String groupCode, long minutes, double km) {
        JsonObject t = seed.getAsJsonObject("tariffs").getAsJsonObject(groupCode);
        if (t == null) t = seed.getAsJsonObject("tariffs").getAsJsonObject("default");
        long hours = Math.max(1, (minutes + 59) / 60);
        return Math.round((hours * t.get("perHour").getAsDouble() + km * t.get("perKm").getAsDouble()) * 100) / 100.0;
    }

    // ---- rentals ----

    Hold holdOf(String userId) {
        for (Hold h : holds.values()) if (h.userId.equals(userId)) return h;
        return null;
    }

    Agreement openAgreement(String userId) {
        for (Agreement a : agreements.values()) if (a.open && a.userId.equals(userId)) return a;
        return null;
    }

    Agreement agreement(String id) {
        Agreement a = id == null ? null : agreements.get(id.trim());
        if (a == null) throw new ApiError(710, "Unknown agreement " + id);
        return a;
    }

    /** Any token that may act on the agreement: the main driver's DriverToken or an added driver's. */
    boolean tokenOnAgreement(Agreement a, String token) {
        Driver d = drivers.get(a.userId);
        return d != null && (d.str("DriverToken").equals(token) || a.drivers.contains(token) || d.id().equals(token));
    }
}
