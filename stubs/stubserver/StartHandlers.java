// Stand-in server part for the start and sign-in jobs: server version, sign-in (password, SMS code,
// EDS), ticket prolongation, the citizen record (CDB), profile and avatar, phone PIN, agreement,
// login statistics and the password/account endpoints.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the sign-in and account HTTP endpoints: register() binds each path to a handler, and each
 * handler reads the request's form, query or JSON body and either returns a JSON object or throws
 * Fail with an HTTP status. Most handlers check that the caller's IIN, taken from the "code"
 * header, a ticket or the needUser() record, matches the IIN in the request, and answer 401 or 403
 * when it does not. The handlers read and change the shared user records in place, for example the
 * mbc block, the password and pinConfirmedPhone. Several endpoints depend on an earlier call.
 * loginXml stores a nonce in LOGIN_XML, and eds removes it, so each signed XML signs in only once.
 * otpSend and generatePin send codes that otpValidate and validatePin check under the same
 * "login:" or "pin:" key, and a validated PIN lets registerOrUpdate mark an unsigned phone as
 * confirmed.
 */
public class StartHandlers {
    private static final Map<String, String> LOGIN_XML = new ConcurrentHashMap<>();   // nonce -> IIN
    private static final List<JsonObject> STATISTICS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> IDP = Map.of("100", "SUCCESS", "109", "USER_NOT_REGISTER", "115", "MBC_NOT_REGISTERED",
            "116", "MBC_DISABLED", "117", "MBC_NOT_CONFIRMED", "118", "BAD_REQUEST", "119", "OTP_VALIDATION_ERROR", "120", "OTP_EXPIRED_CODE", "121", "OTP_BLOCKED");

    public static void register() {
        route("GET", "/esb-core/mobileversion", q -> obj("version", str(settings(), "version"), "id", settings().get("versionId")));
        route("POST", "/mobilev2sso/login/password", StartHandlers::password);
        route("GET", "/mobilev2sso/login/xmlgen", StartHandlers::loginXml);
        route("POST", "/mobilev2sso/login/eds", StartHandlers::eds);
        route("POST", "/mobilev2sso/login/otp/send", StartHandlers::otpSend);
        route("POST", "/mobilev2sso/login/otp/validate", StartHandlers::otpValidate);
        route("GET", "/cdb-adapter/mobilecitizen/getinfobyiin/(\\d+)", StartHandlers::citizen);
        route("POST", "/cdb-adapter/mobilecitizen/(register|update)", StartHandlers::registerOrUpdate);
        route("GET", "/pc-v2-adapter", StartHandlers::profile);
        route("GET", "/pc-v2-adapter/avatar", StartHandlers::avatar);
        route("GET", "/e-services/user/rest/current-user", StartHandlers::currentUser);
        route("GET", "/agreement/(\\w+)", StartHandlers::agreement);
        route("POST", "/login-statistic", StartHandlers::statistics);
        route("POST", "/security/otp/generate-pin", StartHandlers::generatePin);
        route("POST", "/security/otp/validate-pin", StartHandlers::validatePin);
        route("POST", "/forgot-password/changeUserPassword", StartHandlers::changePassword);
        route("POST", "/forgot-password/registerNewUser", StartHandlers::registerNewUser);
        route("GET", "/remindPassword", StartHandlers::remindPassword);
    }

    // ---- sign-in

    private static JsonObject login(int code, String message, JsonObject user, String lvl) {
        JsonObject o = obj("code", code, "message", message);
        if (user != null) {
            String iin = str(user, "iin");
            o.addProperty("iinbin", iin);
            o.addProperty("phone", str(user, "phone"));
            o.addProperty("lvl", lvl);
            o.addProperty("ticket", newTicket(iin));
        }
        return o;
    }

    /** SSOService keep-alive: form ticket + username, "code" header of that user. */
    private static Object prolong(Req q) {
        String iin = q.form.get("username");
        if (iin == null || !iin.equals(ticketIin(q.form.get("ticket"))) || !iin.equals(q.codeIin())) throw new Fail(401, "ticket expired");
        return obj("code", 100, "message", "OK", "iinbin", iin, "ticket", q.form.get("ticket"));
    }

    private static Object password(Req q) {
        if (q.form.containsKey("ticket")) return prolong(q);
        String iin = q.form.get("username");
        if (iin == null || !iin.equals(q.codeIin())) throw new Fail(401, "code header does not match the user");
        JsonObject u = user(iin);
        if (u == null || !Objects.equals(str(u, "password"), q.form.get("password"))) return login(104, "Invalid IIN or password", null, null);
        return login(100, "OK", u, "5");
    }

    /** The XML that the user signs for EDS sign-in; it names the IIN from the "code" header. */
    private static Object loginXml(Req q) {
        String iin = q.codeIin();
        if (iin == null) throw new Fail(401, "unknown user");
        String nonce = hex(16);
        LOGIN_XML.put(nonce, iin);
        return obj("xml", "<login><iin>" + iin + "</iin><timeTicket>" + System.currentTimeMillis() + "</timeTicket><nonce>" + nonce + "</nonce></login>");
    }

    /** The signed login XML, sent as the body, as a form field or as a JSON field. */
    private static String signedXml(Req q) {
        String b = q.body.trim();
        if (b.startsWith("<")) return b;
        Iterable<?> values = b.startsWith("{") ? q.json().entrySet() : q.form.values();
        for (Object v : values) {
            String s = v instanceof Map.Entry ? ((JsonElement) ((Map.Entry<?, ?>) v).getValue()).getAsString() : (String) v;
            if (s.trim().startsWith("<")) return s;
        }
        return null;
    }

    private static Object eds(Req q) throws Exception {
        if (q.form.containsKey("ticket")) return prolong(q);
        String xml = signedXml(q);
        X509Certificate cert = xml == null ? null : verifySigned(xml);
        if (cert == null) return login(400, "The signature is not valid", null, null);
        String iin = certIin(cert), nonce = text(parseXml(xml), "nonce");
        if (iin == null || nonce == null || !iin.equals(LOGIN_XML.remove(nonce))) return login(400, "The signed XML was not issued for this certificate", null, null);
        JsonObject u = user(iin);
        if (u == null) return login(403, "User not found", null, null);
        return login(100, "OK", u, "7");
    }

    private static JsonObject idp(String code) { return obj("code", code, "message", IDP.get(code)); }

    private static Object otpSend(Req q) {
        String iin = q.form.get("username"), phone = q.form.get("phone");
        JsonObject u = user(iin), mbc = u == null ? null : u.getAsJsonObject("mbc");
        if (u == null) return idp("109");
        if (mbc == null) return idp("115");
        if (!mbc.get("isEnabled").getAsBoolean()) return idp("116");
        if (!mbc.getAsJsonObject("confirmationInfo").get("isConfirmed").getAsBoolean()) return idp("117");
        if (!Objects.equals(phone, str(mbc, "msisdn"))) return idp("118");
        sendOtp("login:" + iin + ":" + phone, phone, iin);
        return idp("100");
    }

    private static Object otpValidate(Req q) {
        String iin = q.form.get("username");
        switch (checkOtp("login:" + iin + ":" + q.form.get("phone"), q.form.get("code"))) {
            case OK:
                JsonObject o = idp("100");
                o.addProperty("iinbin", iin);
                o.addProperty("lvl", "5");
                o.addProperty("ticket", newTicket(iin));
                return o;
            case WRONG: return idp("119");
            case EXPIRED: return idp("120");
            default: return idp("121");
        }
    }

    // ---- citizen record (CDB), profile, avatar

    private static Object citizen(Req q) {
        JsonObject u = q.needUser(), mbc = u.getAsJsonObject("mbc");
        if (!q.arg(1).equals(str(u, "iin"))) throw new Fail(403, "forbidden");
        if (mbc == null) return null;   // 204: not registered
        JsonObject o = mbc.deepCopy();
        o.addProperty("iin", str(u, "iin"));
        o.addProperty("isExists", true);
        return o;
    }

    private static Object registerOrUpdate(Req q) throws Exception {
        JsonObject u = q.needUser(), b = q.json(), mbc = u.getAsJsonObject("mbc");
        String iin = str(u, "iin"), xml = str(b, "requestXml");
        if (!iin.equals(str(b, "iin")) || xml == null) throw new Fail(403, "forbidden");
        boolean signed = xml.contains("Signature");
        Document d = signed ? signedBy(xml, iin) : parseXml(xml);
        String phone = text(d, "phone") != null ? text(d, "phone") : str(b, "msisdn");
        if (phone == null || !phone.matches("7\\d{10}")) return obj("error", true, "errorCode", 500, "errorMessage", "Error phone number");
        if (mbc == null && q.arg(1).equals("update")) return obj("error", true, "errorCode", 404, "errorMessage", "The citizen is not registered");
        if (mbc == null) {
            u.add("mbc", mbc = obj("isEnabled", true, "confirmationInfo", obj("isConfirmed", false, "dateOfConfirmation", 0)));
        }
        JsonObject conf = mbc.getAsJsonObject("confirmationInfo");
        boolean kept = phone.equals(str(mbc, "msisdn")) && conf.get("isConfirmed").getAsBoolean();
        if (!kept && (signed || phone.equals(str(u, "pinConfirmedPhone"))))
            mbc.add("confirmationInfo", obj("isConfirmed", true, "dateOfConfirmation", System.currentTimeMillis()));
        else if (!kept)
            mbc.add("confirmationInfo", obj("isConfirmed", false, "dateOfConfirmation", 0));
        mbc.addProperty("msisdn", phone);
        if (text(d, "codeword") != null) mbc.addProperty("codeword", text(d, "codeword"));
        if (d.getElementsByTagNameNS("*", "deviceInfo").getLength() > 0) {
            String installed = text(d, "dateOfInstallation");
            mbc.add("deviceInfo", obj("appId", text(d, "appId"), "imei", text(d, "imei"), "operatingSystem", text(d, "operatingSystem"),
                    "osVersion", text(d, "osVersion"), "dateOfInstallation", installed != null && installed.matches("\\d{4}-\\d\\d-\\d\\d") ? millis(installed) : 0,
                    "smsChannel", "true".equals(text(d, "smsChannel")), "pushChannel", "true".equals(text(d, "pushChannel"))));
        }
        return obj("error", false, "errorCode", 100, "errorMessage", "OK", "iin", iin, "msisdn", phone);
    }

    private static JsonObject responseInfo(String iin) { return obj("code", 100, "iinbin", iin, "message", "OK"); }

    /** Birth date (yyyy-MM-dd) from the IIN: YYMMDD and the century digit. */
    static String birthDate(String iin) {
        int c = iin.charAt(6) - '0';
        return (c <= 2 ? "18" : c <= 4 ? "19" : "20") + iin.substring(0, 2) + "-" + iin.substring(2, 4) + "-" + iin.substring(4, 6);
    }

    private static Object profile(Req q) {
        JsonObject u = q.needUser();
        String iin = str(u, "iin"), birth = str(u, "birthDate") != null ? str(u, "birthDate") : birthDate(iin);
        String gender = (iin.charAt(6) - '0') % 2 == 1 ? "MALE" : "FEMALE";
        JsonObject p = u.has("profile") ? u.getAsJsonObject("profile").deepCopy() : new JsonObject();
        p.addProperty("iin", iin);
        p.addProperty("lastname", str(u, "lastname"));
        p.addProperty("firstname", str(u, "firstname"));
        p.addProperty("patronymic", str(u, "patronymic"));
        p.addProperty("birthDate", millis(birth));
        p.addProperty("birthDateStr", new SimpleDateFormat("dd.MM.yyyy").format(new Date(millis(birth))));
        p.addProperty("genderCode", gender);
        p.add("genderName", settings().getAsJsonObject("genders").get(gender));
        p.addProperty("currentDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        JsonArray contacts = new JsonArray();
        if (str(u, "phone") != null) contacts.add(obj("id", 1, "type", "MOBILE", "value", str(u, "phone"), "enabled", true));
        if (str(u, "email") != null) contacts.add(obj("id", 2, "type", "EMAIL", "value", str(u, "email"), "enabled", true));
        p.add("contactList", contacts);
        for (String list : new String[]{"addressList", "documentList"})
            for (JsonElement e : p.has(list) ? p.getAsJsonArray(list) : new JsonArray())
                for (String k : new String[]{"beginDate", "endDate"})
                    if (e.getAsJsonObject().has(k)) e.getAsJsonObject().addProperty(k, millis(str(e.getAsJsonObject(), k)));
        return obj("responseInfo", responseInfo(iin), "profile", p);
    }

    /** The user's stored avatar, or a round picture in a colour made from the IIN. */
    private static Object avatar(Req q) throws Exception {
        JsonObject u = q.needUser();
        String iin = str(u, "iin"), image = str(u, "avatar");
        if (image == null) {
            int colour = 0xff000000 | (iin.hashCode() & 0x7f7f7f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++) img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 1024 ? colour : 0xffe0e0e0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = Base64.getEncoder().encodeToString(out.toByteArray());
        }
        return obj("responseInfo", responseInfo(iin), "imageBase64", image);
    }

    private static Object currentUser(Req q) {
        JsonObject u = q.needUser();
        String iin = str(u, "iin"), birth = str(u, "birthDate") != null ? str(u, "birthDate") : birthDate(iin);
        String full = (str(u, "lastname") + " " + str(u, "firstname") + " " + (str(u, "patronymic") != null ? str(u, "patronymic") : "")).trim();
        return obj("info", obj("person", obj("iin", iin, "fullName", full, "middleName", str(u, "patronymic"), "dateOfBirth", millis(birth))));
    }

    // ---- agreement, statistics

    private static Object agreement(Req q) {
        String text = str(settings().getAsJsonObject("agreement"), q.arg(1));
        if (text == null) throw new Fail(404, "no agreement in " + q.arg(1));
        return obj("text", text, "html", "<p>" + text.replace("\n", "</p><p>") + "</p>");
    }

    private static Object statistics(Req q) {
        JsonObject b = q.json();
        if (str(b, "type") == null || str(b, "xin") == null || str(b, "result") == null) return obj("statusCode", "400", "statusMessage", "type, xin and result are required");
        STATISTICS.add(b);
        return obj("statusCode", "200", "statusMessage", "Saved, " + STATISTICS.size() + " records");
    }

    // ---- phone confirmation PIN

    private static Object generatePin(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        String iin = str(u, "iin"), msisdn = str(b, "msisdn");
        if (!iin.equals(str(b, "iin"))) throw new Fail(403, "forbidden");
        if (msisdn == null || !msisdn.matches("77\\d{9}")) throw new Fail(404, "No mobile operator for " + msisdn);
        sendOtp("pin:" + iin + ":" + msisdn, msisdn, iin);
        b.addProperty("serviceRequestId", hex(6));
        return b;
    }

    private static Object validatePin(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        String iin = str(u, "iin"), msisdn = str(b, "msisdn");
        if (!iin.equals(str(b, "iin"))) throw new Fail(403, "forbidden");
        OtpCheck check = checkOtp("pin:" + iin + ":" + msisdn, str(b, "pin"));
        if (check != OtpCheck.OK) throw new Fail(400, "PIN " + check.name().toLowerCase());
        u.addProperty("pinConfirmedPhone", msisdn);
        b.remove("pin");
        return b;
    }

    // ---- password, new account

    private static JsonObject passwordError(String code, String kk, String ru, String en) {
        return obj("error", obj("code", code, "message", obj("kkText", kk, "ruText", ru, "enText", en)));
    }

    private static Object changePassword(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        if (!str(u, "iin").equals(str(b, "userName"))) throw new Fail(403, "forbidden");
        if (!str(u, "password").equals(str(b, "oldPassword")))
            return passwordError("WRONG_PASSWORD", "Ағымдағы құпиясөз қате", "Неверный текущий пароль", "The current password is wrong");
        String np = str(b, "newPassword");
        if (np == null || np.length() < 8)
            return passwordError("WEAK_PASSWORD", "Құпиясөз кемінде 8 таңба болуы керек", "Пароль должен быть не короче 8 символов", "The password must have at least 8 characters");
        u.addProperty("password", np);
        return null;   // 204
    }

    static boolean validIin(String iin) {
        if (iin == null || !iin.matches("\\d{12}")) return false;
        int[] w = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 2};
        for (int pass = 0; pass < 2; pass++) {
            int s = 0;
            for (int i = 0; i < 11; i++) s += (iin.charAt(i) - '0') * w[pass * 11 + i];
            if (s % 11 != 10) return s % 11 == iin.charAt(11) - '0';
        }
        return false;
    }

    private static Object registerNewUser(Req q) {
        JsonObject b = q.json();
        String iin = str(b, "iin"), password = str(b, "password"), email = str(b, "email");
        if (!validIin(iin)) throw new Fail(400, "Invalid IIN");
        if (password == null || password.length() < 8) throw new Fail(400, "The password must have at least 8 characters");
        if (user(iin) != null) throw new Fail(409, "The user is already registered");
        users().add(obj("iin", iin, "password", password, "email", email, "birthDate", birthDate(iin)));
        return obj("iin", iin, "email", email);
    }

    private static Object remindPassword(Req q) {
        JsonObject u = user(q.query.get("userName"));
        String email = str(u, "email");
        if (email == null) throw new Fail(404, "User not found");
        sendMail(email, "Your password: " + str(u, "password"));
        Matcher m = Pattern.compile("^(.).*(@.*)$").matcher(email);
        return obj("email", m.matches() ? m.group(1) + "***" + m.group(2) : email, "message", "The password has been sent");
    }
}
