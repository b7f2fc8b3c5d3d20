// Stand-in for the app's rental API server (main API): every app.network.BuzzCarApi call that is
// answered with the {err, errdesc, res} envelope, routed by the path after "carshare-app/" (or
// "onStart/", "general/"), computed from the request and the Model's state.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static stub.Model.DAY;
import static stub.Model.HOUR;
import static stub.Model.MIN;

final class RentalApi {
    static final Gson G = new Gson();

    interface Handler {
        JsonObject handle(Req r, List<String> p);
    }

    private final Model m;
    private final List<Object[]> routes = new ArrayList<>();

    RentalApi(Model m) {
        this.m = m;
        register();
    }

    // ---- envelope and JSON helpers ----

    static JsonObject env(int err, String desc, Object res) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("errdesc", desc == null ? "" : desc);
        if (res != null) o.add("res", G.toJsonTree(res));
        return o;
    }

    static JsonObject ok(Object res) { return env(0, "", res); }

    /** A JSON object from key/value pairs; null values are left out, as the real API omits them. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private String describe(int code) {
        switch (code) {
            case 0: return "";
            case 700: return "Not registered";
            case 701: return "The contract has to be signed";
            case 702: return "The rental contract has to be signed";
            case 703: return "Payment details are missing";
            case 711: return "A new contract version has to be signed";
            case 712: return "A new rental contract version has to be signed";
            case 721: return "New versions of both contracts have to be signed";
            case 731: return "The driving licence has expired";
            case 732: return "The driving licence expires soon";
            case 741: return "The user token has to be renewed";
            case 751: return m.settings.getOrDefault("locked_out", "Locked out");
            default: return "Error " + code;
        }
    }

    private JsonObject withCode(int code, Object res) { return env(code, describe(code), res); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String money(double v) { return String.format(java.util.Locale.ROOT, "%.2f", v); }

    private JsonObject location(JsonObject o, String latKey, String lngKey) {
        return obj("latitude", o.get(latKey).getAsString(), "longitude", o.get(lngKey).getAsString());
    }

    // ---- routing ----

    private void on(String method, String pattern, Handler h) {
        routes.add(new Object[]{method, pattern.split("/"), h});
    }

    /** Literal segments must match exactly and win by order: literal routes are registered first. */
    JsonObject dispatch(Req r, List<String> path) {
        for (Object[] route : routes) {
            String[] pat = (String[]) route[1];
            if (!route[0].equals(r.method) || pat.length != path.size()) continue;
            List<String> params = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                if (pat[i].equals("*")) params.add(path.get(i));
                else match = pat[i].equals(path.get(i));
            }
            if (!match) continue;
            if (!path.get(0).equals("onStart")) checkAppToken(r);
            return ((Handler) route[2]).handle(r, params);
        }
        return env(404, "No such endpoint: " + r.method + " " + String.join("/", path), null);
    }

    /** The authorization header carries the app token, raw or with the app's "hi bye " prefix; it may be absent. */
    private void checkAppToken(Req r) {
        String token = m.settings.get("appToken");
        String h = r.authorization;
        if (!blank(h) && !h.equals(token) && !h.equals("hi bye " + token)) throw new ApiError(11, "Unknown app token");
    }

    private void register() {
        on("POST", "onStart/getSettings", this::getSettings);
        on("POST", "general/writeToLog/*/*/*", this::writeLog);
        on("POST", "getAid", (r, p) -> ok(newAid()));
        on("POST", "get_cg", (r, p) -> ok(m.seed.get("cgKey").getAsString()));
        on("POST", "priceListV3", (r, p) -> ok(m.seed.get("priceList")));
        on("POST", "private_Lables", (r, p) -> ok(m.seed.get("privateLabels")));
        on("POST", "getFaq", (r, p) -> ok(m.seed.get("faq")));
        // users
        on("POST", "sendOTP", this::sendOtp);
        on("POST", "validateOTP", this::validateOtp);
        on("POST", "validateOTPUserId", this::validateOtpUserId);
        on("POST", "drivers/renewUserId/*", this::renewUserId);
        on("POST", "login", this::login);
        on("POST", "drivers/create", this::signUp);
        on("PUT", "drivers/base64/putDocument", this::putDocument);
        on("POST", "drivers/friends/friendsReferral", this::referFriend);
        on("POST", "drivers/CardDetails/*", this::getCard);
        on("POST", "drivers/*/CardDetails", this::updateCard);
        on("POST", "drivers/*/getDriverValidVouchers", (r, p) -> vouchers(p, true));
        on("POST", "drivers/*/getAllDriverVouchers", (r, p) -> vouchers(p, false));
        on("POST", "drivers/*/getDriverFutureReservations", this::futureReservations);
        on("POST", "drivers/*/document/*/*", this::document);
        on("POST", "drivers/*", this::getUser);
        on("PUT", "drivers/*", this::updateProfile);
        on("POST", "deleteUserReq", this::deleteUser);
        on("POST", "updatePushToken", this::pushToken);
        on("POST", "TLVgetScanURL", this::scanUrl);
        on("POST", "TLVgetScanResults", this::scanResults);
        on("POST", "signedContract", this::signContract);
        // stations and booking
        on("POST", "rent/buzzStations", this::stations);
        on("POST", "stationCategory", this::stationCategories);
        on("POST", "alternative", this::alternatives);
        on("POST", "parkings/closestReturnDate", this::closestReturnDate);
        on("POST", "parkings/availability", this::availability);
        on("POST", "parkings/*/availableSlots", this::stationSlots);
        on("POST", "addToWaitingList", this::waitingList);
        on("POST", "cars/*", this::bookCar);
        on("POST", "cancelReservations/*", this::cancel);
        // rental
        on("POST", "rentalStatus", this::rentalStatus);
        on("POST", "openContract", this::openContract);
        on("POST", "traffilog/doorAction", this::doorAction);
        on("POST", "ituran/bleAuth", (r, p) -> ok(bleAuth(rentedCar(r), null)));
        on("POST", "ituran/ituranAction", (r, p) -> ok(bleAuth(rentedCar(r), r.need("code"))));
        on("POST", "agreements/*/checkParking", this::checkParking);
        on("POST", "agreements/*/close", this::close);
        on("POST", "agreements/*/closeIturan", this::closeIturan);
        on("POST", "fetchPayment", this::fetchPayment);
        on("GET", "agreements/*/lastReturnDate/*", this::lastReturnDate);
        on("PUT", "agreements/*/returnDate", this::updateReturnDate);
        on("POST", "brineZa", this::lateReturn);
        on("POST", "agreements/*/invoiceCustomerDetails", this::invoiceDetails);
        on("POST", "howazit", this::surveyUrl);
        on("POST", "Survey", this::survey);
        // additional drivers
        on("POST", "getAdditionalDrivers/*", (r, p) -> additionalDrivers(p.get(0), null));
        on("POST", "getAdditionalDriversStatus/*/*", (r, p) -> additionalDrivers(p.get(0), p.get(1)));
        on("POST", "AddAgreementDriver/*", this::addAgreementDriver);
        on("POST", "DeleteAgreementDriver/*", this::deleteAgreementDriver);
        on("POST", "AddAdditionalDriver/*", this::addAdditionalDriver);
        // future reservations
        on("POST", "reservations", this::createReservation);
        on("PUT", "reservations/*/period", this::updateReservation);
        on("POST", "reservations/*/availableSlots", this::reservationSlots);
        // receipts and accidents
        on("POST", "invoices/*/Document/*", this::receiptPdf);
        on("POST", "invoices/*/*/*/*", this::receipts);
        on("POST", "addAccidentData", this::addAccident);
        on("POST", "checkAccidentDate", this::checkAccidentDate);
        on("POST", "accidentFile", this::accidentFile);
    }

    // ---- bootstrap ----

    private JsonObject getSettings(Req r, List<String> p) {
        String code = r.get("code");
        String expected = m.seed.has("initialCode") ? m.seed.get("initialCode").getAsString() : null;
        if (blank(code) || (expected != null && !expected.equals(code))) throw new ApiError(11, "Unknown initial code");
        JsonArray list = new JsonArray();
        m.settings.forEach((k, v) -> list.add(obj("key", k, "value", v, "description", "")));
        return ok(obj("settings", list));
    }

    private JsonObject writeLog(Req r, List<String> p) {
        m.logs.add(String.join(" | ", p.get(0), p.get(1), p.get(2), String.valueOf(r.get("errorDescription")),
                String.valueOf(r.get("deviceModel")), String.valueOf(r.get("appVersion"))));
        return ok(null);
    }

    private String newAid() {
        String aid = m.randomHex(8);
        m.aids.add(aid);
        return aid;
    }

    // ---- users ----

    private Model.Otp newOtp(String phone, String email, String userId) {
        Model.Otp o = new Model.Otp();
        o.token = m.randomHex(16);
        o.code = m.newOtpCode();
        o.phone = phone;
        o.email = email;
        o.userId = userId;
        o.expires = m.now() + (long) m.rule("otpTtlSeconds") * 1000;
        m.otps.put(o.token, o);
        m.lastOtp.put(StubServer.phoneKey(phone), o.code);
        System.err.println("[stub server] OTP for " + phone + ": " + o.code);
        return o;
    }

    /** Checks an OTP answer; the last allowed wrong answer locks out a registered driver (751). */
    private Model.Otp checkOtp(String token, String code) {
        Model.Otp o = m.otps.get(token == null ? "" : token);
        if (o == null) throw new ApiError(2, "Unknown or already used code token");
        if (o.expires < m.now()) {
            m.otps.remove(o.token);
            throw new ApiError(3, "The code has expired, please ask for a new one");
        }
        if (!o.code.equals(code == null ? "" : code.trim())) {
            int left = (int) m.rule("otpAttempts") - ++o.wrong;
            if (left > 0) throw new ApiError(2, "Wrong code, " + left + " attempts left");
            m.otps.remove(o.token);
            Model.Driver d = o.userId == null ? null : m.drivers.get(o.userId);
            if (d != null) {
                d.locked = true;
                throw new ApiError(751, describe(751));
            }
            throw new ApiError(2, "Too many wrong codes, please ask for a new one");
        }
        m.otps.remove(o.token);
        return o;
    }

    private JsonObject verified(Model.Driver d) {
        d.json.addProperty("otp_uuid_token", m.randomHex(16));
        d.otpIssuedAt = m.now();
        return ok(obj("status", "verified", "res", m.userJson(d)));
    }

    private JsonObject sendOtp(Req r, List<String> p) {
        String phone = r.need("phone");
        if (m.driverByPhone(phone) != null) {
            throw new ApiError(800, "This phone number belongs to a registered driver, please contact support");
        }
        return ok(obj("OTPToken", newOtp(phone, r.get("email"), null).token, "status", "sent"));
    }

    private JsonObject validateOtp(Req r, List<String> p) {
        Model.Otp o;
        try {
            o = checkOtp(r.get("OTPToken"), r.get("OTPCode"));
        } catch (ApiError e) { // a refused code still answers with its res status, which the app looks for
            throw new ApiError(e.err, e.getMessage(), obj("status", "failed"));
        }
        if (o.userId != null || r.integer("registeredUser", 0) == 1) {
            Model.Driver d = o.userId != null ? m.drivers.get(o.userId) : m.driverByPhone(o.phone);
            if (d == null) throw new ApiError(700, describe(700));
            return verified(d);
        }
        String token = m.randomHex(16);
        m.verifiedPhones.put(token, new String[]{o.phone, o.email});
        return ok(obj("status", "verified", "res", obj("CellularPhone", o.phone, "DriverMail", o.email, "otp_uuid_token", token)));
    }

    private JsonObject validateOtpUserId(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        Model.Otp o = m.otps.get(String.valueOf(r.get("OTPToken")));
        if (o != null && !d.id().equals(o.userId)) throw new ApiError(2, "This code was not sent to this driver");
        checkOtp(r.get("OTPToken"), r.get("OTPCode"));
        return verified(d);
    }

    private JsonObject renewUserId(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        if (d.locked) throw new ApiError(751, describe(751));
        return ok(obj("OTPToken", newOtp(d.str("CellularPhone"), d.str("DriverMail"), d.id()).token, "status", "sent"));
    }

    private JsonObject login(Req r, List<String> p) {
        String idNumber = Model.digits(r.need("IdNumber"));
        Model.Driver d = null;
        for (Model.Driver x : m.drivers.values()) if (Model.digits(x.str("IdNumber")).equals(idNumber)) d = x;
        if (d == null) throw new ApiError(700, describe(700));
        String licence = r.get("DrivingLicense"), birth = r.get("BirthDate");
        if ((!blank(licence) && !licence.trim().equals(d.str("DrivingLicense")))
                || (!blank(birth) && !m.day(birth).equals(m.day(d.str("BirthDate"))))) {
            throw new ApiError(4, "The details do not match our records");
        }
        String aid = newAid();
        if (d.locked) return withCode(751, obj("aid", aid));
        Model.Otp o = newOtp(d.str("CellularPhone"), d.str("DriverMail"), d.id());
        int code = m.licenceCode(d) != 0 ? m.licenceCode(d) : m.stepCode(d);
        String shown = o.phone.replaceAll("\\d(?=\\d{3})", "*");
        return withCode(code, obj("aid", aid, "OTPPhone", shown, "OTPToken", o.token));
    }

    private static final String[] PROFILE = {"IdNumber", "FirstName", "LastName", "AddressStreetAndNumber", "AddressCity",
        "AddressCountryCode", "CellularPhone", "DriverMail", "DrivingLicense", "LicenseIssueYear", "PassportCountryCode",
        "PassportExpireDate", "foreign", "uuid_token", "aid"};

    private JsonObject signUp(Req r, List<String> p) {
        String token = r.need("otp_uuid_token");
        String[] verified = m.verifiedPhones.get(token);
        if (verified == null) throw new ApiError(11, "The phone number was not verified");
        String phone = blank(r.get("CellularPhone")) ? verified[0] : r.get("CellularPhone");
        if (!StubServer.phoneKey(phone).equals(StubServer.phoneKey(verified[0]))) {
            throw new ApiError(5, "The phone number differs from the verified one");
        }
        String idNumber = Model.digits(r.need("IdNumber"));
        for (Model.Driver x : m.drivers.values()) {
            if (Model.digits(x.str("IdNumber")).equals(idNumber)) throw new ApiError(800, "This ID is already registered, please contact support");
        }
        long licence = m.parseTime(r.need("DrivingLicenseExpireDate"));
        if (licence < m.now()) throw new ApiError(731, describe(731));
        Model.Driver d = new Model.Driver();
        d.json = new JsonObject();
        for (String k : PROFILE) if (r.get(k) != null) d.json.addProperty(k, r.get(k).trim());
        d.json.addProperty("IdNumber", idNumber);
        d.json.addProperty("CellularPhone", phone);
        if (blank(r.get("DriverMail")) && verified[1] != null) d.json.addProperty("DriverMail", verified[1]);
        d.json.addProperty("userId", String.valueOf(m.nextId()));
        d.json.addProperty("DriverToken", m.randomHex(16));
        d.json.addProperty("CrmGuid", UUID.randomUUID().toString());
        d.json.addProperty("BirthDate", m.iso(m.parseTime(r.need("BirthDate"))));
        d.json.addProperty("DrivingLicenseExpireDate", m.iso(licence));
        d.json.addProperty("DrivingLicenseYear", r.get("LicenseIssueYear"));
        d.json.addProperty("otp_uuid_token", token);
        d.json.addProperty("AllowCommercialMail", r.integer("AllowCommercialMail", 0));
        d.json.addProperty("AllowInvoiceMail", r.integer("AllowInvoiceMail", 0));
        d.json.addProperty("DriverLastSignedContractDocDC", 0);
        d.json.addProperty("DriverLastSignedTermsOfUseDocTU", 0);
        d.otpIssuedAt = m.now();
        // A driver who joins on a friend's invitation gets the friend_value credit as a cash voucher.
        if (m.invitations.stream().anyMatch(i -> StubServer.phoneKey(i.get("FriendCellularPhone").getAsString()).equals(StubServer.phoneKey(phone)))) {
            JsonObject v = m.seed.getAsJsonObject("referralVoucher").deepCopy();
            v.addProperty("voucherId", String.valueOf(m.nextId()));
            v.addProperty("voucherValue", m.settings.get("friend_value"));
            d.vouchers.add(v);
        }
        m.verifiedPhones.remove(token);
        m.drivers.put(d.id(), d);
        return withCode(m.stepCode(d), m.userJson(d));
    }

    private JsonObject getUser(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        if (d.locked) return withCode(751, m.userJson(d));
        if (m.tokenExpired(d)) return withCode(741, m.userJson(d));
        int code = m.licenceCode(d) != 0 ? m.licenceCode(d) : m.stepCode(d);
        return withCode(code, m.userJson(d));
    }

    private JsonObject updateProfile(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        String mail = r.get("DriverMail"), phone = r.get("CellularPhone");
        if (!blank(mail) && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(1, "Invalid e-mail address");
        if (!blank(phone) && m.driverByPhone(phone) != null && m.driverByPhone(phone) != d) {
            throw new ApiError(1, "This phone number belongs to another driver");
        }
        for (String k : new String[]{"FirstName", "LastName", "AddressStreetAndNumber", "AddressCity", "DriverMail", "CellularPhone"}) {
            if (!blank(r.get(k))) d.json.addProperty(k, r.get(k).trim());
        }
        return withCode(m.stepCode(d), m.userJson(d));
    }

    private static int base64Length(String data) {
        String b = data.contains(",") && data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data;
        try {
            return Base64.getMimeDecoder().decode(b).length;
        } catch (IllegalArgumentException e) {
            throw new ApiError(1, "The file is not valid base64");
        }
    }

    private JsonObject putDocument(Req r, List<String> p) {
        // The app sends the driver's user id (its auth token) under driverIdNumber.
        String idNumber = r.get("driverIdNumber");
        Model.Driver d = null;
        for (Model.Driver x : m.drivers.values()) {
            if (x.id().equals(idNumber) && x.str("DriverToken").equals(r.get("driverToken"))) d = x;
            // An additional driver has no user id in the app: it sends only the token AddAdditionalDriver gave.
            if (idNumber == null) for (JsonObject e : x.extraDrivers) if (e.get("DriverToken").getAsString().equals(r.get("driverToken"))) {
                x.uploads.add(obj("DocumentType", r.need("DocumentType"), "bytes", base64Length(r.need("DocumentUrl")), "at", m.iso(m.now()), "driverToken", r.get("driverToken")));
                return ok(e.deepCopy());
            }
        }
        if (d == null) throw new ApiError(11, "Unknown driver");
        d.uploads.add(obj("DocumentType", r.need("DocumentType"), "bytes", base64Length(r.need("DocumentUrl")), "at", m.iso(m.now())));
        return withCode(m.stepCode(d), m.userJson(d));
    }

    private JsonObject deleteUser(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        if (m.openAgreement(d.id()) != null) throw new ApiError(6, "A driver cannot be deleted during a rental");
        m.holds.values().removeIf(h -> h.userId.equals(d.id()));
        m.reservations.values().forEach(x -> x.cancelled |= x.userId.equals(d.id()));
        m.drivers.remove(d.id());
        return ok(null);
    }

    private JsonObject pushToken(Req r, List<String> p) {
        String token = r.need("pushToken");
        if (blank(r.get("userId"))) {
            m.logs.add("push token of an install without a user: " + token);
        } else {
            m.driver(r.get("userId")).json.addProperty("PushToken", token);
        }
        return ok(null);
    }

    private JsonObject referFriend(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        String phone = r.need("FriendCellularPhone");
        if (m.driverByPhone(phone) != null) throw new ApiError(8, "Your friend is already a driver");
        m.invitations.add(obj("userId", d.id(), "FriendName", r.get("FriendName"), "FriendCellularPhone", phone, "at", m.iso(m.now())));
        return ok(null);
    }

    private JsonObject scanUrl(Req r, List<String> p) {
        String token = m.randomHex(12);
        m.scans.put(token, obj("scanType", r.need("scanType"), "passport", r.get("israeliLicense")));
        return ok(obj("data", m.base + "/scan/" + token));
    }

    /** The scanner stand-in reads the documents put in front of the camera (StubServer.setScanDocuments): the first,
     *  and a foreign driver's licence after the passport; with none, it answers as a scan that found no document. */
    private JsonObject scanResults(Req r, List<String> p) {
        JsonObject scan = m.scans.remove(String.valueOf(r.get("token")));
        if (scan == null) throw new ApiError(12, "Unknown or already used scan");
        if (m.scanDocuments.isEmpty()) {
            return ok(obj("success", "false", "uuid_token", m.randomHex(16),
                    "data", obj("errorCode", "1", "errorMessage", "No document was found", "success", "false")));
        }
        JsonObject results = obj("face", obj("score", 0.93, "success", "true"), "liveness", obj("success", "true"));
        results.add("ocr", m.scanDocuments.get(0));
        if (m.scanDocuments.size() > 1) results.add("ocr2", m.scanDocuments.get(1));
        m.scanDocuments.clear();
        return ok(obj("success", "true", "uuid_token", m.randomHex(16),
                "data", obj("errorCode", "0", "errorMessage", "", "success", "true", "results", results)));
    }

    private JsonObject signContract(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        base64Length(r.need("img"));
        int type = r.integer("contractType", -1);
        if (type < 0 || type > 3) throw new ApiError(1, "Unknown contract type");
        Model.Doc doc = new Model.Doc();
        doc.id = m.nextId();
        doc.userId = d.id();
        // The app signs its rental contract as type 1 and reads it back as DC (drawer "rental").
        doc.type = type == 1 ? "DC" : type == 0 ? "TU" : type == 3 ? "PR" : "DONE";
        doc.created = m.now();
        m.docs.put(doc.id, doc);
        if (type == 1) d.json.addProperty("DriverLastSignedContractDocDC", doc.id);
        if (type == 0) d.json.addProperty("DriverLastSignedTermsOfUseDocTU", doc.id);
        JsonObject o = env(0, "", null);
        o.addProperty("id", doc.id);
        return o;
    }

    private JsonObject document(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        Model.Doc doc = m.docs.get(Integer.valueOf(p.get(2).matches("\\d+") ? p.get(2) : "-1"));
        if (doc == null || !doc.userId.equals(d.id()) || !doc.type.equals(p.get(1))) throw new ApiError(14, "No such document");
        return ok(obj("path", m.base + "/files/doc/" + doc.id + ".pdf"));
    }

    // ---- stations ----

    private JsonObject carJson(Model.Car c) {
        JsonObject o = c.json.deepCopy();
        o.addProperty("availability_status", m.availableNow(c) ? "1" : "0");
        return o;
    }

    private JsonObject stations(Req r, List<String> p) {
        double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : m.stations.values()) {
            JsonObject o = st.deepCopy();
            JsonArray list = new JsonArray();
            for (Model.Car c : m.carsAt(st.get("code").getAsInt(), null)) if (m.availableNow(c)) list.add(carJson(c));
            o.add("cars", list);
            o.addProperty("distance", Math.round(Model.meters(lat, lng, Model.num(st, "latitude"), Model.num(st, "longitude"))));
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        return ok(out);
    }

    private JsonObject stationCategories(Req r, List<String> p) {
        JsonObject st = m.station(r.need("ParkingStationCode"));
        Set<String> seen = new LinkedHashSet<>();
        JsonArray out = new JsonArray();
        for (Model.Car c : m.carsAt(st.get("code").getAsInt(), null)) {
            if (seen.add(c.json.get("group_code").getAsString())) out.add(carJson(c));
        }
        return ok(out);
    }

    private JsonObject alternatives(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        Model.Reservation next = m.reservations.values().stream()
                .filter(x -> !x.cancelled && x.userId.equals(d.id()) && x.start > m.now())
                .min(Comparator.comparingLong(x -> x.start)).orElse(null);
        JsonArray alts = new JsonArray();
        if (next == null) return ok(obj("alternatives", alts));
        JsonObject home = m.stations.get(next.station);
        m.stations.forEach((code, st) -> {
            if (code == next.station) return;
            boolean free = m.carsAt(code, next.group).stream()
                    .anyMatch(c -> m.free(c.json.get("license_Id").getAsString(), next.start, next.end, null));
            if (free) {
                alts.add(obj("code", code, "distance", (int) Model.meters(Model.num(home, "latitude"), Model.num(home, "longitude"),
                        Model.num(st, "latitude"), Model.num(st, "longitude"))));
            }
        });
        return ok(obj("alternatives", alts, "reservationEndDate", m.iso(next.end), "reservation_id", String.valueOf(next.number)));
    }

    private JsonObject closestReturnDate(Req r, List<String> p) {
        JsonObject st = m.station(r.need("ParkingStationCode"));
        long best = Long.MAX_VALUE;
        for (Model.Car c : m.carsAt(st.get("code").getAsInt(), null)) best = Math.min(best, m.freeFrom(c.json.get("license_Id").getAsString(), m.now()));
        if (best == Long.MAX_VALUE) throw new ApiError(17, "There are no cars at this station");
        return ok(obj("ClosestReturnDate", m.iso(best)));
    }

    private JsonObject availability(Req r, List<String> p) {
        m.driver(r.get("userId"));
        long from = m.parseTime(r.need("ReserveStartDate")), to = m.parseTime(r.need("ReserveEndDate"));
        if (to <= from) throw new ApiError(1, "The end is before the start");
        String code = r.get("ParkingStationCode"), city = r.get("CityCode"), group = r.get("CarGroupName");
        long minEnd = from + (long) (m.setting("TLV_minDuration", 1) * HOUR);
        JsonArray found = new JsonArray();
        long optionalReturn = 0;
        for (JsonObject st : m.stations.values()) {
            if (!blank(code) ? !code.trim().equals(st.get("code").getAsString()) : !blank(city) && !city.equals(st.get("CityCode").getAsString())) continue;
            Set<String> groups = new LinkedHashSet<>();
            for (Model.Car c : m.carsAt(st.get("code").getAsInt(), group)) {
                String id = c.json.get("license_Id").getAsString();
                if (m.free(id, from, minEnd, null)) {
                    groups.add(c.json.get("group_name").getAsString());
                    optionalReturn = Math.max(optionalReturn, Math.min(to, m.freeUntil(id, from, null)));
                }
            }
            if (!groups.isEmpty()) found.add(obj("CarGroupName", groups, "MainCode", st.get("code").getAsInt()));
        }
        return ok(obj("ParkingStations", found, "OptionalReturnDate", optionalReturn == 0 ? null : m.iso(optionalReturn)));
    }

    private JsonArray slots(List<long[]> windows) {
        JsonArray out = new JsonArray();
        for (long[] w : windows) out.add(obj("StartDate", m.iso(w[0]), "EndDate", m.iso(w[1])));
        return out;
    }

    private long horizon() { return m.now() + (long) (m.setting("TLV_maxFutureStart", 999) * DAY); }

    private JsonObject stationSlots(Req r, List<String> p) {
        JsonObject st = m.station(p.get(0));
        List<String> ids = new ArrayList<>();
        for (Model.Car c : m.carsAt(st.get("code").getAsInt(), r.get("CarGroupName"))) ids.add(c.json.get("license_Id").getAsString());
        if (ids.isEmpty()) throw new ApiError(17, "No car of this group at this station");
        return ok(obj("AvailableSlots", slots(m.freeWindows(ids, null, m.now(), horizon()))));
    }

    private JsonObject reservationSlots(Req r, List<String> p) {
        Model.Reservation res = reservation(p.get(0), null);
        return ok(obj("AvailableSlots", slots(m.freeWindows(List.of(res.car), res, m.now(), horizon()))));
    }

    private JsonObject waitingList(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        List<String> codes = r.all("stationsCode");
        if (codes.isEmpty()) throw new ApiError(1, "Missing field stationsCode");
        for (String code : codes) {
            m.station(code);
            m.waitingList.add(obj("userId", d.id(), "station", code, "pushToken", r.get("pushToken"), "at", m.iso(m.now())));
        }
        return ok(null);
    }

    // ---- immediate booking ----

    private void checkMayRent(Model.Driver d) {
        if (d.locked) throw new ApiError(751, describe(751));
        if (m.licenceCode(d) == 731) throw new ApiError(731, describe(731));
        if (d.card == null) throw new ApiError(703, describe(703));
    }

    private JsonObject bookCar(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Car c = m.car(p.get(0));
        String car = c.json.get("license_Id").getAsString();
        checkMayRent(d);
        if (m.holdOf(d.id()) != null || m.openAgreement(d.id()) != null) throw new ApiError(18, "You already have a booked or rented car");
        Model.Reservation future = blank(r.get("reservation_id")) ? null : reservation(r.get("reservation_id"), d);
        if (future != null && !future.group.equals(c.json.get("group_name").getAsString())) throw new ApiError(17, "This car is not of the reserved group");
        long now = m.now();
        long end = blank(r.get("ReserveEndDate")) ? 0 : m.parseTime(r.get("ReserveEndDate"));
        if (end != 0 && end <= now) throw new ApiError(1, "The end of the booking has passed");
        if (!m.free(car, now, Math.max(end, now + (long) (m.setting("TLV_minDuration", 1) * HOUR)), future)) {
            throw new ApiError(17, "This car is not available");
        }
        java.time.LocalDate today = java.time.LocalDate.now(m.zone);
        long todays = d.bookings.stream().filter(t -> java.time.Instant.ofEpochMilli(t).atZone(m.zone).toLocalDate().equals(today)).count();
        int max = (int) m.setting("MaxReservationsPerDay", 4);
        if (todays >= max) throw new ApiError(19, "You reached the most bookings allowed in one day");
        JsonObject voucher = m.voucher(d, r.get("VoucherId"));
        if (future != null) future.cancelled = true;
        Model.Hold h = new Model.Hold();
        h.id = String.valueOf(m.nextId());
        h.userId = d.id();
        h.car = car;
        h.created = now;
        h.leftTime = now / 1000 + (long) (m.setting("reserveCarTotalTime", 15) * 60);
        h.end = end;
        h.voucherId = voucher == null ? null : voucher.get("voucherId").getAsString();
        h.reservationId = future == null ? null : String.valueOf(future.number);
        long optionalReturn = end != 0 ? end : m.freeUntil(car, now, null);
        h.expected = m.price(c.json.get("group_code").getAsString(),
                end != 0 ? (end - now) / MIN : (long) (m.setting("TLV_minDuration", 1) * 60), 0);
        m.holds.put(h.id, h);
        d.bookings.add(now);
        return ok(obj("OrderId", h.id, "LeftTime", h.leftTime, "statusCode", 0, "TotalReservations", todays + 1,
                "ExpectedAmount", money(h.expected), "Price", h.expected, "OptionalReturnDate", m.iso(optionalReturn),
                "MaxReservationsPerDay", max));
    }

    private JsonObject cancel(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Hold h = m.holds.get(p.get(0));
        if (h != null && h.userId.equals(d.id())) {
            m.holds.remove(h.id);
            return ok(null);
        }
        Model.Reservation res = reservation(p.get(0), d);
        if (res.start <= m.now()) throw new ApiError(21, "This reservation has already started");
        res.cancelled = true;
        boolean fine = res.start - m.now() < m.setting("TLV_fineCancelRange", 0) * HOUR;
        res.fine = fine ? m.rule("cancelFine") : 0;
        return env(0, fine ? "Cancelled with a fine of " + money(res.fine) : "", null);
    }

    // ---- rental lifecycle ----

    private JsonObject rentalStatus(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Agreement a = m.openAgreement(d.id());
        if (a != null) {
            Model.Car c = m.car(a.car);
            JsonObject home = m.stations.get(c.station);
            boolean late = a.plannedEnd < m.now();
            JsonObject spot = obj("latitude", Model.num(home, "latitude"), "longitude", Model.num(home, "longitude"));
            return ok(obj("status", 2, "data", obj("doorStatus", a.doorStatus, "startDate", String.valueOf(a.start / 1000),
                    "agreementId", a.id, "car", carJson(c), "parkingSpot", spot, "is_attach", 1, "dalkan", home.get("dalkan").getAsInt(),
                    "agreement_status", obj("endTime", m.iso(a.plannedEnd), "startingKM", a.startKm,
                            "statusCode", late ? 2 : 1, "statusDesc", late ? "late" : "open"))));
        }
        Model.Hold h = m.holdOf(d.id());
        if (h != null) {
            return ok(obj("status", 1, "data", obj("reservationId", h.id, "leftTime", String.valueOf(h.leftTime), "car", carJson(m.car(h.car)))));
        }
        return ok(obj("status", 0));
    }

    private JsonObject openContract(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        String id = r.need("ReservationId");
        for (Model.Agreement a : m.agreements.values()) {
            if (a.open && id.equals(a.holdId) && a.userId.equals(d.id())) {
                return env(307, "The rental has already started", obj("AgreementId", a.id, "timeStampRental", a.start / 1000));
            }
        }
        Model.Hold h = m.holds.get(id);
        if (h == null || !h.userId.equals(d.id())) throw new ApiError(302, "The booking has expired or does not exist");
        if (!d.str("otp_uuid_token").equals(r.get("otp_uuid_token"))) throw new ApiError(705, "The identity check has to be repeated before the rental");
        checkMayRent(d);
        m.holds.remove(h.id);
        Model.Agreement a = new Model.Agreement();
        a.id = String.valueOf(m.nextId());
        a.holdId = h.id;
        a.userId = d.id();
        a.car = h.car;
        a.voucherId = h.voucherId;
        a.start = m.now();
        a.plannedEnd = h.end != 0 ? h.end : m.freeUntil(h.car, a.start, null);
        a.startKm = (int) m.car(h.car).json.get("current_km").getAsDouble();
        m.agreements.put(a.id, a);
        return ok(obj("AgreementId", a.id, "timeStampRental", a.start / 1000));
    }

    /** The car of the caller's open rental named by license_plate (doors, BLE). */
    private Model.Car rentedCar(Req r) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Car c = m.car(r.need("license_plate"));
        Model.Agreement a = m.openAgreement(d.id());
        if (a == null || !a.car.equals(c.json.get("license_Id").getAsString())) throw new ApiError(22, "You have no open rental of this car");
        if (r.get("code") != null) a.doorStatus = "ble " + r.get("code");
        return c;
    }

    private JsonObject bleAuth(Model.Car c, String code) {
        if (!"I".equals(c.json.get("telematics").getAsString())) throw new ApiError(23, "This car has no Bluetooth unit");
        if (code != null && !code.trim().matches("\\d+")) throw new ApiError(1, "Field code is not a number");
        byte[] pkg = new byte[32];
        m.rnd.nextBytes(pkg);
        return obj("authPackage", Base64.getEncoder().encodeToString(pkg),
                "bluetooth_uuid", c.json.get("bluetooth_uuid").getAsString(), // the unit's MAC address (the app connects to it)
                "hw_type", c.json.has("hw_type") ? c.json.get("hw_type").getAsInt() : 1);
    }

    private JsonObject doorAction(Req r, List<String> p) {
        Model.Car c = rentedCar(r);
        m.openAgreement(r.get("userId")).doorStatus = String.valueOf(r.integer("action_type", -1));
        return ok(location(c.json, "car_location_latitude", "car_location_longitude"));
    }

    /** The station within the parking radius of a point, or err 600. */
    private JsonObject stationAt(double lat, double lng) {
        for (JsonObject st : m.stations.values()) {
            if (Model.meters(lat, lng, Model.num(st, "latitude"), Model.num(st, "longitude")) <= m.rule("parkingRadius")) return st;
        }
        throw new ApiError(600, "The car is not parked at a station");
    }

    private Model.Agreement openOf(String agreementId, Model.Driver d) {
        Model.Agreement a = m.agreement(agreementId);
        if (d != null && !a.userId.equals(d.id())) throw new ApiError(710, "This rental is not yours");
        if (!a.open) throw new ApiError(710, "This rental is already closed");
        return a;
    }

    private JsonObject checkParking(Req r, List<String> p) {
        Model.Agreement a = openOf(p.get(0), null);
        // Without a reading from the car's Bluetooth unit the app sends no car position: the unit's last report is used.
        JsonObject car = m.car(a.car).json;
        double lat = r.get("carLatitude") != null ? r.dbl("carLatitude") : Model.num(car, "car_location_latitude");
        double lng = r.get("carLongitude") != null ? r.dbl("carLongitude") : Model.num(car, "car_location_longitude");
        stationAt(lat, lng);
        if (Model.meters(lat, lng, r.dbl("userLatitude"), r.dbl("userLongitude")) > m.setting("distanceFromCar", 100)) {
            throw new ApiError(601, "You are too far from the car");
        }
        return ok(null);
    }

    private JsonObject close(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Agreement a = openOf(p.get(0), d);
        Model.Car c = m.car(a.car);
        JsonObject st = blank(r.get("stationCode")) ? m.stations.get(c.station) : m.station(r.get("stationCode"));
        if (r.integer("ignorelocation", 1) == 0 && Model.meters(r.dbl("latitudeCell"), r.dbl("longitudeCell"),
                Model.num(st, "latitude"), Model.num(st, "longitude")) > m.rule("parkingRadius")) {
            throw new ApiError(600, "You are not at the return station");
        }
        return finish(d, a, c, st, r, Model.num(st, "latitude"), Model.num(st, "longitude"), 0);
    }

    private JsonObject closeIturan(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        Model.Agreement a = openOf(p.get(0), d);
        Model.Car c = m.car(a.car);
        double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        JsonObject st = stationAt(lat, lng);
        if (r.integer("ignoreLocation", 1) == 0
                && Model.meters(lat, lng, r.dbl("latitudeCell"), r.dbl("longitudeCell")) > m.setting("distanceFromCar", 100)) {
            throw new ApiError(601, "You are too far from the car");
        }
        // A driver who went on without Bluetooth sends no readings; the car's last telematics readings stand.
        double km = blank(r.get("km")) ? Model.num(c.json, "current_km") : r.dbl("km");
        if (!blank(r.get("fuel")))
            c.json.addProperty("fuel_level", r.need("fuel"));
        c.json.addProperty("current_km", km);
        return finish(d, a, c, st, r, lat, lng, Math.max(0, km - a.startKm));
    }

    /** Prices and closes the rental, parks the car at the station and writes the receipt. */
    private JsonObject finish(Model.Driver d, Model.Agreement a, Model.Car c, JsonObject st, Req r, double lat, double lng, double km) {
        String voucherId = blank(r.get("voucher")) ? a.voucherId : r.get("voucher");
        JsonObject voucher = m.voucher(d, voucherId);
        String coupon = r.get("couponCode");
        JsonObject coupons = m.seed.getAsJsonObject("coupons");
        if (!blank(coupon) && !coupons.has(coupon.trim())) throw new ApiError(3, "Unknown coupon " + coupon);
        long minutes = (m.now() - a.start) / MIN;
        double amount = m.price(c.json.get("group_code").getAsString(), minutes, km);
        if (voucher != null) {
            amount = "value".equals(voucher.get("voucherType").getAsString())
                    ? Math.max(0, amount - voucher.get("voucherValue").getAsDouble()) : 0;
            voucher.addProperty("voucherActive", 0);
        }
        if (!blank(coupon)) amount = amount * (100 - coupons.get(coupon.trim()).getAsDouble()) / 100;
        amount = Math.round(amount * 100) / 100.0;
        a.open = false;
        a.end = m.now();
        a.amount = amount;
        c.station = st.get("code").getAsInt();
        c.json.addProperty("parking_station_code", st.get("code").getAsString());
        c.json.addProperty("parking_station_name", st.get("name").getAsString());
        c.json.addProperty("car_location_latitude", String.valueOf(lat));
        c.json.addProperty("car_location_longitude", String.valueOf(lng));
        Model.Receipt rc = new Model.Receipt();
        rc.no = m.nextId();
        rc.userId = d.id();
        rc.agreementId = a.id;
        rc.created = a.end;
        rc.minutes = minutes;
        rc.total = amount;
        m.receipts.put(rc.no, rc);
        a.receiptNo = rc.no;
        return ok(obj("longitude", String.valueOf(lng), "latitude", String.valueOf(lat), "Amount", amount,
                "CouponUsed", String.valueOf(!blank(coupon)), "VoucherUsed", String.valueOf(voucher != null)));
    }

    private JsonObject fetchPayment(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        Model.Agreement a = m.agreement(r.get("agreement_id"));
        if (!a.userId.equals(d.id())) throw new ApiError(710, "This rental is not yours");
        double amount = a.open ? m.price(m.car(a.car).json.get("group_code").getAsString(), (m.now() - a.start) / MIN, 0) : a.amount;
        return ok(obj("payments", obj("amount", money(amount), "currency", m.rules.get("currency").getAsString())));
    }

    private JsonObject lastReturnDate(Req r, List<String> p) {
        Model.Agreement a = m.agreement(p.get(0));
        if (!m.tokenOnAgreement(a, p.get(1))) throw new ApiError(11, "Unknown driver token");
        return ok(obj("LastReturnDate", m.iso(m.freeUntil(a.car, m.now(), a)), "Status", a.open ? "open" : "closed"));
    }

    private JsonObject newReturn(Model.Agreement a, long t) {
        if (t <= m.now()) throw new ApiError(26, "The return date has to be in the future");
        a.plannedEnd = t;
        Model.Car c = m.car(a.car);
        JsonObject res = location(c.json, "car_location_latitude", "car_location_longitude");
        res.addProperty("ExpectedAmount", money(m.price(c.json.get("group_code").getAsString(), (t - a.start) / MIN, 0)));
        return ok(res);
    }

    private JsonObject updateReturnDate(Req r, List<String> p) {
        Model.Agreement a = openOf(p.get(0), null);
        if (!m.tokenOnAgreement(a, r.get("driverToken"))) throw new ApiError(11, "Unknown driver token");
        long t = m.parseTime(r.need("returnDate"));
        long latest = m.freeUntil(a.car, m.now(), a);
        if (t > latest) throw new ApiError(27, "The car is booked after " + m.iso(latest));
        return newReturn(a, t);
    }

    /** A driver reports being late: the rental is extended to the new return time. */
    private JsonObject lateReturn(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        Model.Agreement a = m.openAgreement(d.id());
        if (a == null) throw new ApiError(710, "You have no open rental");
        return newReturn(a, m.parseTime(r.need("new_return_date")));
    }

    private JsonObject invoiceDetails(Req r, List<String> p) {
        Model.Agreement a = m.agreement(p.get(0));
        if (!m.tokenOnAgreement(a, r.get("driverToken"))) throw new ApiError(11, "Unknown driver token");
        a.customerName = r.need("customerName");
        a.companyNo = r.get("privateCompanyNo");
        return ok(null);
    }

    private JsonObject surveyUrl(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("user_id"));
        Model.Agreement a = m.agreement(r.get("contractId"));
        if (!a.userId.equals(d.id())) throw new ApiError(710, "This rental is not yours");
        return ok(obj("Url", m.base + "/survey/" + a.id));
    }

    private JsonObject survey(Req r, List<String> p) {
        Model.Agreement a = m.agreement(String.valueOf(r.integer("AgreementID", -1)));
        int rating = r.integer("Rating", 0);
        if (rating < 1 || rating > 5) throw new ApiError(1, "The rating has to be 1 to 5");
        a.rating = rating;
        m.feedback.add(obj("AgreementID", a.id, "Rating", rating, "at", m.iso(m.now())));
        return ok(null);
    }

    // ---- additional drivers ----

    private JsonObject additionalDrivers(String driverId, String agreementId) {
        Model.Driver d = m.driver(driverId);
        Model.Agreement a = agreementId == null ? null : m.agreement(agreementId);
        if (a != null && !a.userId.equals(d.id())) throw new ApiError(710, "This rental is not yours");
        JsonArray out = new JsonArray();
        for (JsonObject x : d.extraDrivers) {
            String token = x.get("DriverToken").getAsString(), licence = x.get("DrivingLicenseExpireDate").getAsString();
            // The licence date in the form the app sent it (dd/MM/yyyy), the first of the two it reads.
            out.add(obj("AdditionalDriverToken", token, "AdditionalFirstName", x.get("FirstName"), "AdditionalLastName", x.get("LastName"),
                    "AdditionalDrivingLicenseExpireDate", licence.substring(8, 10) + "/" + licence.substring(5, 7) + "/" + licence.substring(0, 4),
                    "inAgreement", a != null && a.drivers.contains(token)));
        }
        return ok(out);
    }

    private JsonObject extraDriver(Model.Driver d, String token) {
        for (JsonObject x : d.extraDrivers) if (x.get("DriverToken").getAsString().equals(token)) return x;
        throw new ApiError(28, "Unknown additional driver");
    }

    private JsonObject addAgreementDriver(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("mainDriverID"));
        Model.Agreement a = openOf(p.get(0), d);
        JsonObject x = extraDriver(d, r.need("additionalDriverToken"));
        if (m.parseTime(x.get("DrivingLicenseExpireDate").getAsString()) < m.now()) throw new ApiError(731, describe(731));
        a.drivers.add(x.get("DriverToken").getAsString());
        return ok(null);
    }

    private JsonObject deleteAgreementDriver(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        JsonObject x = extraDriver(d, r.need("AdditionalDriverToken"));
        d.extraDrivers.remove(x);
        m.agreements.values().forEach(a -> a.drivers.remove(x.get("DriverToken").getAsString()));
        return ok(null);
    }

    private static final String[] EXTRA = {"IdType", "FirstName", "LastName", "AddressStreetAndNumber", "AddressCity",
        "AddressCountryCode", "CellularPhone", "DrivingLicense", "DrivingLicenseCountry", "PassportCountryCode",
        "PassportExpireDate", "BirthDate", "LicenseIssueYear"};

    /** Answers in the flat AdditionalDriverResponse shape {DriverToken, err, errDesc, statusCode}. */
    private JsonObject addAdditionalDriver(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        String idNumber = Model.digits(r.need("IdNumber"));
        if (Model.digits(d.str("IdNumber")).equals(idNumber)) throw new ApiError(28, "A driver cannot be their own additional driver");
        long licence = m.parseTime(r.need("DrivingLicenseExpireDate"));
        if (licence < m.now()) throw new ApiError(731, describe(731));
        // A driver added before (e.g. scanned again after the licence expired) keeps the token and gets the new details.
        JsonObject x = d.extraDrivers.stream().filter(e -> Model.digits(e.get("IdNumber").getAsString()).equals(idNumber)).findFirst().orElse(null);
        if (x == null) d.extraDrivers.add(x = obj("DriverToken", m.randomHex(12)));
        for (String k : EXTRA) if (r.get(k) != null) x.addProperty(k, r.get(k));
        x.addProperty("IdNumber", idNumber);
        x.addProperty("DrivingLicenseExpireDate", m.iso(licence));
        return obj("DriverToken", x.get("DriverToken").getAsString(), "err", 0, "errDesc", "", "statusCode", 0);
    }

    // ---- future reservations ----

    private Model.Reservation reservation(String number, Model.Driver owner) {
        Model.Reservation res = number != null && number.trim().matches("\\d+") ? m.reservations.get(Integer.parseInt(number.trim())) : null;
        if (res == null || res.cancelled || (owner != null && !res.userId.equals(owner.id()))) throw new ApiError(21, "Unknown reservation " + number);
        return res;
    }

    private void checkPeriod(long start, long end) {
        long now = m.now();
        double hours = (end - start) / (double) HOUR;
        if (end <= start) throw new ApiError(1, "The end is before the start");
        if (start < now + m.setting("TLV_minFutureStart", 0) * HOUR - MIN) throw new ApiError(29, "The reservation starts too soon");
        if (start > now + m.setting("TLV_maxFutureStart", 999) * DAY) throw new ApiError(29, "The reservation starts too far ahead");
        if (hours < m.setting("TLV_minDuration", 1) || hours > m.setting("TLV_maxDuration", 9999)) throw new ApiError(29, "The reservation is too short or too long");
    }

    /** Gives the reservation a free car of its group at its station for its period, or err 30. */
    private void assignCar(Model.Reservation res) {
        for (Model.Car c : m.carsAt(res.station, res.group)) {
            String id = c.json.get("license_Id").getAsString();
            if (m.free(id, res.start, res.end, res)) {
                res.car = id;
                res.group = c.json.get("group_name").getAsString();
                res.expected = m.price(c.json.get("group_code").getAsString(), (res.end - res.start) / MIN, 0);
                return;
            }
        }
        throw new ApiError(30, "No car of this group is free at that time");
    }

    private JsonObject reservationAnswer(Model.Reservation res) {
        JsonObject st = m.stations.get(res.station);
        JsonObject o = location(st, "latitude", "longitude");
        o.addProperty("ExpectedAmount", money(res.expected));
        return ok(o);
    }

    private JsonObject createReservation(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        checkMayRent(d);
        Model.Reservation res = new Model.Reservation();
        res.station = m.station(r.need("ParkingStationCode")).get("code").getAsInt();
        res.group = r.need("CarGroupName");
        res.start = m.parseTime(r.need("StartDate"));
        res.end = m.parseTime(r.need("EndDate"));
        checkPeriod(res.start, res.end);
        JsonObject voucher = m.voucher(d, r.get("VoucherId"));
        res.voucherId = voucher == null ? null : voucher.get("voucherId").getAsString();
        res.userId = d.id();
        assignCar(res);
        res.number = m.nextId();
        m.reservations.put(res.number, res);
        return reservationAnswer(res);
    }

    private JsonObject updateReservation(Req r, List<String> p) {
        Model.Reservation res = reservation(p.get(0), m.driver(r.get("userId")));
        long start = m.parseTime(r.need("StartDate")), end = m.parseTime(r.need("EndDate"));
        checkPeriod(start, end);
        long oldStart = res.start, oldEnd = res.end;
        res.start = start;
        res.end = end;
        try {
            assignCar(res);
        } catch (ApiError e) {
            res.start = oldStart;
            res.end = oldEnd;
            throw e;
        }
        return reservationAnswer(res);
    }

    private JsonObject futureReservations(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        JsonArray out = new JsonArray();
        m.reservations.values().stream()
                .filter(x -> !x.cancelled && x.userId.equals(d.id()) && x.end > m.now())
                .sorted(Comparator.comparingLong(x -> x.start))
                .forEach(x -> {
                    JsonObject car = m.car(x.car).json;
                    out.add(obj("exitParkingCode", x.station, "ExpectedAmount", money(x.expected),
                            "parkingStationType", m.stations.get(x.station).get("ParkingStationType").getAsInt(),
                            "reservationStartDate", m.iso(x.start), "reservationEndDate", m.iso(x.end),
                            "reservationNumber", x.number, "carNumber", x.car, "carGroupName", x.group,
                            "carSavingTime", m.settings.getOrDefault("reserveCarTotalTime", ""),
                            "digitalCarCategoryHeb", car.get("DigitalCarCategoryHeb").getAsString(),
                            "digitalCarCategoryEng", car.get("DigitalCarCategoryEng").getAsString(),
                            "digitalCarCategory", car.get("DigitalCarCategory").getAsInt()));
                });
        return ok(out);
    }

    // ---- vouchers and card ----

    private JsonObject vouchers(List<String> p, boolean validOnly) {
        Model.Driver d = m.driverByIdOrToken(p.get(0));
        JsonArray out = new JsonArray();
        for (JsonObject v : d.vouchers) if (!validOnly || m.voucherValid(v)) out.add(v);
        return ok(obj("vouchers", out));
    }

    private JsonObject getCard(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        if (d.card == null) throw new ApiError(703, describe(703));
        return ok(obj("CreditCardLastDigits", d.card.last4, "ValidDate", d.card.validDate, "IdCard", d.card.idCard));
    }

    /** Stores a card the card gateway stand-in issued a token for; ValidDate comes as M/YY as typed. */
    private JsonObject updateCard(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(0));
        String token = r.need("CreditCardToken");
        Model.Card issued = m.cardTokens.get(token);
        if (issued == null && (d.card == null || !token.equals(d.card.token))) throw new ApiError(32, "The card gateway does not know this card");
        String[] mmyy = r.need("ValidDate").split("/");
        java.time.YearMonth ym;
        try {
            int year = Integer.parseInt(mmyy[1].trim());
            ym = java.time.YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(mmyy[0].trim()));
        } catch (RuntimeException e) {
            throw new ApiError(1, "Unreadable card expiry");
        }
        if (ym.isBefore(java.time.YearMonth.now(m.zone))) throw new ApiError(31, "The card has expired");
        Model.Card card = new Model.Card();
        card.token = token;
        card.last4 = issued != null ? issued.last4 : d.card.last4;
        card.validDate = ym.atEndOfMonth().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        card.idCard = blank(r.get("IdCard")) ? d.str("IdNumber") : r.get("IdCard");
        d.card = card;
        JsonObject o = env(0, "", null);
        o.addProperty("id", m.nextId());
        return o;
    }

    // ---- receipts and accidents ----

    private JsonObject receipts(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(3));
        long from = m.parseTime(p.get(0)), to = m.parseTime(p.get(1));
        JsonArray out = new JsonArray();
        m.receipts.values().stream()
                .filter(x -> x.userId.equals(d.id()) && x.created >= from && x.created <= to)
                .sorted(Comparator.comparingLong((Model.Receipt x) -> x.created).reversed())
                .forEach(x -> out.add(obj("RentalPeriodMinutes", String.valueOf(x.minutes), "CreateDate", m.iso(x.created),
                        "No", x.no, "TotalInNIS", money(x.total))));
        return ok(out);
    }

    private JsonObject receiptPdf(Req r, List<String> p) {
        Model.Driver d = m.driver(p.get(1));
        Model.Receipt rc = p.get(0).matches("\\d+") ? m.receipts.get(Integer.parseInt(p.get(0))) : null;
        if (rc == null || !rc.userId.equals(d.id())) throw new ApiError(14, "No such receipt");
        // a signed link, as the storage's links carry their own query
        return ok(obj("path", m.base + "/files/receipt/" + rc.no + ".pdf?token=" + d.id() + "&sig=" + rc.no));
    }

    private JsonObject addAccident(Req r, List<String> p) {
        Model.Driver d = m.driver(r.get("userId"));
        String id = r.need("uniqueFromApp");
        m.parseTime(r.need("accidentDate"));
        if (m.accidents.containsKey(id)) throw new ApiError(31, "This report was already received");
        JsonObject report = new JsonObject();
        r.params.forEach((k, v) -> report.addProperty(k, v.get(0)));
        report.addProperty("userId", d.id());
        report.add("files", new JsonArray());
        m.accidents.put(id, report);
        return ok(obj("statusCode", 0, "success", true));
    }

    private JsonObject checkAccidentDate(Req r, List<String> p) {
        Model.Driver d = m.driverByIdOrToken(r.get("driverTokenReport"));
        long t = m.parseTime(r.need("accidentDate"));
        for (Model.Agreement a : m.agreements.values()) {
            if (a.userId.equals(d.id()) && a.start - HOUR <= t && t <= (a.open ? m.now() : a.end) + HOUR) return ok(obj("statusCode", 0, "success", true));
        }
        throw new ApiError(32, "You had no rental at that time", obj("statusCode", 32, "success", false));
    }

    private JsonObject accidentFile(Req r, List<String> p) {
        JsonObject report = m.accidents.get(r.need("uniqueFromApp"));
        if (report == null) throw new ApiError(33, "Unknown accident report");
        JsonArray files = report.getAsJsonArray("files");
        files.add(obj("nameOfFile", r.need("nameOfFile"), "bytes", base64Length(r.need("DocumentUrl"))));
        return ok(obj("statusCode", files.size(), "success", true));
    }
}
