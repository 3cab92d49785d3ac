// Stand-in for the e-government servers (m.egov.kz, my.egov.kz, idp.egov.kz): a local HTTP server on
// 127.0.0.1 that answers the app's endpoints from the data set in stubs/data (or -Dstubserver.data).
// Each part registers its endpoints in its own class through route(), in the order of start().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

public class Server {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static final Map<String, JsonElement> DATA = new ConcurrentHashMap<>();
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final Map<String, Otp> PENDING = new ConcurrentHashMap<>();
    private static final Map<String, String> OTPS = new ConcurrentHashMap<>();
    private static volatile String lastOtp;
    private static final Map<String, String> MAILS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String base;

    public interface Handler { Object handle(Req q) throws Exception; }

    public enum OtpCheck { OK, WRONG, EXPIRED, BLOCKED }

    private static class Otp { String code; long until; int tries; }

    /** Starts the server once on a free port and returns "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (base != null) return base;
        try {
            load();
            // the first route that matches answers (serve), so the order of these calls decides
            StartHandlers.register();
            HomeSettingsHandlers.register();
            DossierHandlers.register();
            InboxHandlers.register();
            ServicesHandlers.registerAddressTestingAndMarriage();
            ServicesHandlers.registerBudgetPaymentsChecksAndRating();
            LookupHandlers.registerBirthLicenceAndResidence();
            LookupHandlers.registerFosterFamilyAndTripAbroad();
            LookupHandlers.register();
            RegistryHandlers.register();
            ServicesHandlers.register();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Server::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
            server.start();
            return base = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reloads the data set and forgets sessions and codes, so that tests start from the same state. */
    public static synchronized void reset() throws IOException {
        load();
        TICKETS.clear(); PENDING.clear(); OTPS.clear(); MAILS.clear();
    }

    private static synchronized void load() throws IOException {
        File dir = new File(System.getProperty("stubserver.data", "stubs/data"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new FileNotFoundException(dir.getAbsolutePath());
        Map<String, JsonElement> map = new HashMap<>();
        for (File f : files) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                map.put(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseReader(r));
            }
        }
        DATA.clear();
        DATA.putAll(map);
    }

    /** Adds an endpoint: method ("*" for any) and a regex over the path (no trailing slash). */
    public static void route(String method, String pathRegex, Handler handler) {
        ROUTES.add(new Object[]{method, Pattern.compile(pathRegex), handler});
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply r = null;
        try {
            Req q = new Req(ex);
            for (Object[] route : ROUTES) {
                Matcher m = ((Pattern) route[1]).matcher(q.path);
                if ((route[0].equals("*") || route[0].equals(q.method)) && m.matches()) {
                    q.m = m;
                    Object o = ((Handler) route[2]).handle(q);
                    r = o instanceof Reply ? (Reply) o : o == null ? new Reply(204, null) : new Reply(200, o);
                    break;
                }
            }
            if (r == null) {
                System.err.println("stubserver: no handler for " + q.method + " " + q.path);
                r = new Reply(404, obj("code", 404, "message", "not found: " + q.path));
            }
        } catch (Fail f) {
            r = new Reply(f.status, obj("code", f.status, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, obj("code", 500, "message", String.valueOf(e)));
        }
        byte[] body = r.body == null ? new byte[0] : r.body.getBytes(r.type.startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        if (r.body != null) ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** A request: method, path (no trailing slash), query, form fields, headers, body, path groups. */
    public static class Req {
        public final String method, path, body;
        public final Headers headers;
        public final Map<String, String> query, form;
        public Matcher m;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            headers = ex.getRequestHeaders();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            query = parse(ex.getRequestURI().getRawQuery());
            String b = body.trim();
            form = b.startsWith("{") || b.startsWith("<") || b.startsWith("[") || String.valueOf(header("Content-Type")).startsWith("multipart/") ? Collections.emptyMap() : parse(b);
        }

        public String arg(int group) { return m.group(group); }

        public String header(String name) { return headers.getFirst(name); }

        public JsonObject json() { return JsonParser.parseString(body).getAsJsonObject(); }

        /** The ticket from ?ticket= or the X-Egov-Mobile-Sso header. */
        public String ticket() {
            String t = query.get("ticket");
            return t != null && !t.isEmpty() ? t : header("X-Egov-Mobile-Sso");
        }

        /** The IIN that the "code" header carries; null for guests ("passthrough"). */
        public String codeIin() { return decodeIin(header("code")); }

        /** The signed-in user whose ticket and code header this call carries, or null. */
        public JsonObject user() {
            String iin = TICKETS.get(String.valueOf(ticket()));
            return iin != null && iin.equals(codeIin()) ? Server.user(iin) : null;
        }

        public JsonObject needUser() {
            JsonObject u = user();
            if (u == null) throw new Fail(401, "unauthorized");
            return u;
        }
    }

    public static class Reply {
        final int status;
        final String type, body;

        public Reply(int status, Object json) { this(status, "application/json; charset=UTF-8", json == null ? null : json instanceof String ? (String) json : GSON.toJson(json)); }

        /** An image's bytes go as the chars of body, one each (ISO-8859-1). */
        public Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Thrown by a handler to answer with an HTTP error status and {code, message}. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) { super(message); this.status = status; }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- data set

    /** The parsed stubs/data/NAME.json (kept in memory; handlers may change it). */
    public static JsonElement data(String name) {
        if (DATA.isEmpty()) {
            try {
                load();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return DATA.get(name);
    }

    public static JsonObject settings() { return data("settings").getAsJsonObject(); }

    public static JsonArray users() { return data("users").getAsJsonArray(); }

    public static JsonObject user(String iin) {
        for (JsonElement u : users())
            if (iin != null && iin.equals(str(u.getAsJsonObject(), "iin"))) return u.getAsJsonObject();
        return null;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object from key, value pairs (null values are left out when written). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Milliseconds of a yyyy-MM-dd date at local midnight. */
    public static long millis(String date) { return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    public static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    // ---- sessions

    public static String newTicket(String iin) {
        String t = hex(16);
        TICKETS.put(t, iin);
        return t;
    }

    public static String ticketIin(String ticket) { return ticket == null ? null : TICKETS.get(ticket); }

    /** The IIN in a "code" header: reverses SecurityUtils.encryptIin (AES/ECB, Base64); null for "passthrough". */
    public static String decodeIin(String code) {
        if (code == null || code.equals("passthrough")) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kz.fentabex.egov.mgov.utils.SecurityUtils.IIN_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(code)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- one-time codes and mail

    /** Makes a 6-digit code for KEY, valid 5 minutes, and "sends" it to each address (phone, IIN). */
    public static String sendOtp(String key, String... to) {
        Otp o = new Otp();
        o.code = String.format("%06d", RANDOM.nextInt(1000000));
        o.until = System.currentTimeMillis() + 5 * 60 * 1000;
        PENDING.put(key, o);
        for (String t : to) if (t != null) OTPS.put(t, o.code);
        System.out.println("SMS to " + to[0] + ": your one-time code is " + (lastOtp = o.code));   // the phone's screen, in the start command's transcript
        return o.code;
    }

    /** Checks a code for KEY; three wrong tries block it. A code is used once. */
    public static OtpCheck checkOtp(String key, String code) {
        Otp o = PENDING.get(key);
        if (o == null || o.until < System.currentTimeMillis()) return OtpCheck.EXPIRED;
        if (o.tries >= 3) return OtpCheck.BLOCKED;
        if (!o.code.equals(code)) return ++o.tries >= 3 ? OtpCheck.BLOCKED : OtpCheck.WRONG;
        PENDING.remove(key);
        return OtpCheck.OK;
    }

    /** The last one-time code sent to a phone number or IIN (for tests). */
    public static String lastOtp(String phoneOrIin) { return OTPS.get(phoneOrIin); }

    /** The last one-time code sent to anyone (the start command's {sms}). */
    public static String lastOtp() { return lastOtp; }

    public static void sendMail(String to, String text) { MAILS.put(to, text); }

    /** The last mail text sent to an address (for tests). */
    public static String lastMail(String address) { return MAILS.get(address); }

    // ---- signed XML

    public static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** Text of the first element with this local name, or null. */
    public static String text(Document d, String localName) {
        org.w3c.dom.Node n = d.getElementsByTagNameNS("*", localName).item(0);
        return n == null ? null : n.getTextContent();
    }

    /** Verifies the XML-DSig signature of a document; the signer's valid certificate, or null. */
    public static X509Certificate verifySigned(String xml) {
        try {
            org.apache.xml.security.Init.init();
            Element se = (Element) parseXml(xml).getElementsByTagNameNS(org.apache.xml.security.utils.Constants.SignatureSpecNS, "Signature").item(0);
            if (se == null) return null;
            org.apache.xml.security.signature.XMLSignature sig = new org.apache.xml.security.signature.XMLSignature(se, "");
            X509Certificate cert = sig.getKeyInfo().getX509Certificate();
            if (cert == null || !sig.checkSignatureValue(cert)) return null;
            cert.checkValidity();
            return cert;
        } catch (Exception e) {
            System.err.println("stubserver: signature not valid: " + e);
            return null;
        }
    }

    /** The document, parsed, once its signature is valid and its signer is IIN; else a 400. */
    public static Document signedBy(String xml, String iin) throws Exception {
        X509Certificate cert = xml == null ? null : verifySigned(xml);
        if (cert == null || !iin.equals(certIin(cert))) throw new Fail(400, "The signature is not valid");
        return parseXml(xml);
    }

    /** The IIN in a certificate subject's SERIALNUMBER ("IIN" + 12 digits), or null. */
    public static String certIin(X509Certificate cert) {
        String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253, Map.of("2.5.4.5", "SERIALNUMBER"));
        Matcher m = Pattern.compile("SERIALNUMBER=IIN(\\d{12})").matcher(dn);
        return m.find() ? m.group(1) : null;
    }
}
