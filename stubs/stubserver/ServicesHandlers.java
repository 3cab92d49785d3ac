// Stand-in server part for the e-services (/e-services/CODE/rest/...): the common flow (verification
// types, XML to sign, send by EDS / SMS code / mSign, request states, app details and costs, tax and
// KNP trees, payment transactions and the billing page, votes, service info), the s1xxx-s2xxx services,
// the address register's rooms (P22.02), the civil-service testing (P25.01), the marriage continuation
// (P2.30), the budget payments (P20.45-P20.47) and the already-paid checks. Requests are kept per user
// in services.json "requests" and move on as they are read.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ServicesHandlers {
    private static final String S = "/e-services/([^/]+)/rest";
    /** This part's own services: their /app/send and dictionaries. Other parts answer their own and may use hierarchical() for TAX_STRUCTURES. */
    private static final String MINE = "/e-services/(K10\\.0[1-4]|P1\\.(?:10|21|27)|P2\\.0[3-7]|P2\\.30|P20\\.(?:30|4[5-7]p?|50)|P21\\.0[1-4]|P22\\.02|P25\\.01)/rest";
    private static final Map<String, JsonObject> XMLS = new ConcurrentHashMap<>();    // nonce -> {code, iin, params}
    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);

    public static void register() {
        route("GET", S + "/app/verification-types", ServicesHandlers::verificationTypes);
        route("POST", S + "/app/xml", ServicesHandlers::xml);
        route("POST", S + "/app/send-eds", ServicesHandlers::sendEds);
        route("POST", S + "/app/send-eds-esc", q -> send(q, q.json()));
        route("POST", S + "/(app/gen-otp|otp/generate)", ServicesHandlers::genOtp);
        route("POST", S + "/app/send-otp", ServicesHandlers::sendOtpCode);
        route("GET", S + "/app/current-user-phones", ServicesHandlers::phones);
        route("POST", S + "/app/send-msign", ServicesHandlers::sendMSign);
        route("GET", S + "/request-states/(\\w+)", ServicesHandlers::state);
        route("POST", S + "/app/app-details", q -> obj("appType", cost(q.needUser(), q.arg(1)) > 0 ? "PAYABLE" : "FREE", "birthRecords", 1));
        route("GET", S + "/(app|dictionary)/static-cost-data", ServicesHandlers::staticCost);
        route("GET", MINE + "/dictionary/hierarchical", ServicesHandlers::hierarchical);
        route("GET", S + "/dictionary-knp/hierarchical/(\\d+)", q -> children("knp", Integer.parseInt(q.arg(2))));
        route("GET", MINE + "/dictionary/linear/(\\w+)", ServicesHandlers::linear);
        route("POST", "/e-services/(P1.21)/rest/app/send", ServicesHandlers::entrepreneur);
        route("GET", MINE + "/zags/marriage-with-authorized-user/(\\d{12})", ServicesHandlers::marriage);
        route("POST", MINE + "/zags/parenthood", ServicesHandlers::parenthood);
        route("POST", MINE + "/zags/change-fio-record", ServicesHandlers::changeFioRecord);
        route("GET", MINE + "/gp/penalties/(\\d{12})", ServicesHandlers::penalties);
        route("GET", MINE + "/payment-center/cities", q -> svc().getAsJsonObject("landTax").get("cities"));
        route("GET", MINE + "/payment-center/city/(\\w+)", q -> svc().getAsJsonObject("landTax").getAsJsonObject("centers").get(q.arg(2)));
        route("POST", MINE + "/payment-center/get-receipts", ServicesHandlers::landTaxReceipts);
        route("GET", MINE + "/telecom/receipt-by-phone/(\\d+)", ServicesHandlers::telecomReceipt);
        route("GET", MINE + "/rn/real-estate/payment-info/([\\w-]+)", ServicesHandlers::realEstateOrder);
        route("POST", S + "/app/(pay|pay-send)", ServicesHandlers::pay);
        route("POST", "/e-services/(P1.27)/rest/app/send", ServicesHandlers::taxArrears);
        route("POST", MINE + "/app/(send)", ServicesHandlers::pay);
        route("GET", "/billing/pay/(\\w+)", ServicesHandlers::payPage);
        route("POST", "/billing/pay/(\\w+)", ServicesHandlers::confirmPay);
        route("GET", S + "/like/(\\w+)/(\\d+)", ServicesHandlers::likeStatus);
        route("POST", S + "/like/vote", ServicesHandlers::vote);
        route("GET", "/e-services/([^/]+)/result/(\\w+)\\.pdf", ServicesHandlers::pdf);
        route("GET", "/service-info/(\\w+)/([^/]+)", ServicesHandlers::serviceInfo);
        route("GET", S + "/gbdfl/persons/(\\d{12})", ServicesHandlers::person);
        route("GET", S + "/dictionary/past-years", ServicesHandlers::pastYears);
        route("GET", MINE + "/app/(tax-types|payment-purposes)", q -> svc().get(q.arg(2)));
    }

    static JsonObject svc() { return data("services").getAsJsonObject(); }

    /** The user's requests (created on first use). */
    static JsonArray requests(String iin) {
        JsonObject all = svc().getAsJsonObject("requests");
        if (!all.has(iin)) all.add(iin, new JsonArray());
        return all.getAsJsonArray(iin);
    }

    static JsonObject request(String iin, String number) {
        for (JsonElement r : requests(iin)) if (number.equals(str(r.getAsJsonObject(), "requestNumber"))) return r.getAsJsonObject();
        throw new Fail(404, "no request " + number);
    }

    /** The fee of a service for this user (0 = free); a paid service is free once paid (PaidChecks). */
    static float cost(JsonObject user, String code) {
        JsonElement c = svc().getAsJsonObject("costs").get(code);
        return c == null ? 0 : c.getAsFloat();
    }

    // ---- signing

    private static Object verificationTypes(Req q) {
        JsonObject u = q.needUser();
        if (!str(u, "iin").equals(q.query.get("uin")) && !("P3.14".equals(q.arg(1)) && personRecord(q.query.get("uin")) != null)) throw new Fail(403, "forbidden");
        JsonObject types = svc().getAsJsonObject("verificationTypes");
        return obj("verificationTypes", types.has(q.arg(1)) ? types.get(q.arg(1)) : types.get("default"));
    }

    /** The request XML to sign: it holds the code, the IIN, the form's parameters and a nonce. */
    private static Object xml(Req q) {
        JsonObject u = q.needUser(), params = q.json();
        String nonce = hex(16);
        XMLS.put(nonce, obj("code", q.arg(1), "iin", str(u, "iin"), "params", params));
        return obj("xml", "<request><service>" + q.arg(1) + "</service><iin>" + str(u, "iin") + "</iin><data><![CDATA[" + params
                + "]]></data><nonce>" + nonce + "</nonce></request>");
    }

    private static Object sendEds(Req q) throws Exception {
        JsonObject u = q.needUser(), b = q.json();
        String xml = str(b, "xml");
        Document d = signedBy(xml, str(u, "iin"));
        JsonObject issued = XMLS.remove(String.valueOf(text(d, "nonce")));
        if (issued == null || !q.arg(1).equals(str(issued, "code")) || !str(u, "iin").equals(str(issued, "iin"))) throw new Fail(400, "The XML was not issued for this request");
        JsonObject params = issued.getAsJsonObject("params");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (!e.getKey().equals("xml")) params.add(e.getKey(), e.getValue());
        return send(q, params);
    }

    private static Object genOtp(Req q) {
        JsonObject u = q.needUser();
        sendOtp("svc:" + str(u, "iin") + ":" + q.arg(1), str(u, "phone"), str(u, "iin"));
        return null;
    }

    private static Object sendOtpCode(Req q) {
        JsonObject u = q.needUser();
        switch (checkOtp("svc:" + str(u, "iin") + ":" + q.arg(1), q.query.get("code"))) {
            case OK: return send(q, q.json());
            case WRONG: throw new Fail(400, "Wrong code");
            case EXPIRED: throw new Fail(400, "The code has expired");
            default: throw new Fail(400, "The code is blocked");
        }
    }

    /** The user's phones with mobile EDS (mSign) and their certificates. */
    private static Object phones(Req q) {
        JsonObject u = q.needUser();
        JsonArray phones = new JsonArray();
        JsonElement m = svc().getAsJsonObject("msign").get(str(u, "iin"));
        if (m != null) for (JsonElement p : m.getAsJsonArray()) {
            JsonObject c = p.getAsJsonObject();
            phones.add(obj("phone_number", str(c, "phone"), "certificates", new Object[]{obj("subject", obj("certificateSerialNumber", c.get("serial"),
                    "common_name", str(u, "lastname") + " " + str(u, "firstname"), "surname", str(u, "lastname"), "given_name", str(u, "patronymic"),
                    "serial_number", "IIN" + str(u, "iin"), "country_name", "KZ", "locality_name", str(c, "city"), "state_or_province_name", str(c, "city")))}));
        }
        return obj("phones", phones);
    }

    private static Object sendMSign(Req q) {
        JsonObject u = q.needUser();
        JsonElement m = svc().getAsJsonObject("msign").get(str(u, "iin"));
        if (m != null) for (JsonElement p : m.getAsJsonArray())
            if (str(p.getAsJsonObject(), "phone").equals(q.query.get("phoneNumber")) && str(p.getAsJsonObject(), "serial").equals(q.query.get("serialNumber")))
                return send(q, q.json());
        throw new Fail(400, "No such mobile certificate");
    }

    /** Stores a signed request: IN_PROCESSING, or WAITING_FOR_PAYMENT with a transaction when the service has a fee. */
    static JsonObject send(Req q, JsonObject params) {
        JsonObject u = q.needUser();
        String code = q.arg(1), iin = str(u, "iin");
        JsonElement check = svc().getAsJsonObject("checks").get(code);
        if (check != null && !params.has(str(check.getAsJsonObject(), "field"))) throw new Fail(400, str(check.getAsJsonObject(), "message"));
        float cost = params.has("requestNumber") ? 0 : cost(u, code);
        JsonObject r;
        if (params.has("requestNumber")) {   // signed after payment (signAfterPay)
            r = request(iin, str(params, "requestNumber"));
            r.addProperty("status", "IN_PROCESSING");
            r.addProperty("reads", 0);
        } else {
            r = newRequest(iin, code, params, cost > 0 ? "WAITING_FOR_PAYMENT" : "IN_PROCESSING", cost);
        }
        return cost > 0 ? obj("requestNumber", str(r, "requestNumber"), "transaction", transaction(r)) : obj("requestNumber", str(r, "requestNumber"));
    }

    static JsonObject newRequest(String iin, String code, JsonObject params, String status, float amount) {
        JsonObject r = obj("requestNumber", String.format("%012d", NUMBERS.incrementAndGet()), "code", code, "iin", iin, "params", params,
                "status", status, "amount", amount, "reads", 0, "created", System.currentTimeMillis());
        requests(iin).add(r);
        return r;
    }

    static JsonObject transaction(JsonObject r) {
        if (!r.has("transactionNumber")) r.addProperty("transactionNumber", hex(8));
        return obj("requestNumber", str(r, "requestNumber"), "transactionNumber", str(r, "transactionNumber"),
                "transactionCompletingUrl", start() + "/billing/pay/" + str(r, "transactionNumber"));
    }

    // ---- states and results

    /** A request read twice in processing is decided: approved with a PDF result. */
    private static Object state(Req q) {
        JsonObject u = q.needUser(), r = request(str(u, "iin"), q.arg(2));
        if (!q.arg(1).equals(str(r, "code"))) throw new Fail(404, "no request " + q.arg(2) + " for " + q.arg(1));
        int reads = r.get("reads").getAsInt() + 1;
        r.addProperty("reads", reads);
        if ("IN_PROCESSING".equals(str(r, "status")) && reads > 1) {
            r.addProperty("status", "APPROVED");
            r.addProperty("updated", System.currentTimeMillis());
        }
        return state(u, r);
    }

    static JsonObject state(JsonObject u, JsonObject r) {
        String status = str(r, "status"), code = str(r, "code");
        JsonObject c, name;   // the service's names, as the catalogue holds them
        try { c = catalogued(code); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        name = c == null ? obj("ru", code, "kk", code) : c.getAsJsonObject("name");
        JsonObject o = obj("status", status, "declarantIdentificationNumber", str(u, "iin"), "declarantName", str(u, "lastname") + " " + str(u, "firstname"),
                "applicationCode", code, "nameRu", str(name, "ru"), "nameKz", str(name, "kk"), "completed", status.equals("APPROVED"), "updatedDate", r.has("updated") ? r.get("updated").getAsLong() : r.get("created").getAsLong());
        if (status.equals("APPROVED") || status.equals("PAID"))
            o.add("resultsForDownload", GSON.toJsonTree(new Object[]{obj("url", start() + "/e-services/" + code + "/result/" + str(r, "requestNumber") + ".pdf",
                    "nameRu", "Результат", "nameKk", "Нәтиже", "nameEn", "Result")}));
        return o;
    }

    /** A one-page PDF naming the request. */
    private static Object pdf(Req q) {
        String t = "Request " + q.arg(2) + " (" + q.arg(1) + ")";
        String stream = "BT /F1 14 Tf 50 780 Td (" + t + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Reply(200, "application/pdf", sb.toString());
    }

    private static Object likeStatus(Req q) {
        JsonObject r = request(q.arg(3), q.arg(2));
        return obj("voteState", r.has("vote") ? "VOTED" : "APPROVED".equals(str(r, "status")) || "PAID".equals(str(r, "status")) ? "AVAILABLE" : "DENIED");
    }

    private static Object vote(Req q) {
        JsonObject u = q.needUser(), b = q.json(), r = request(str(u, "iin"), str(b, "requestNumber"));
        if (r.has("vote")) return obj("voteState", "VOTED");
        r.add("vote", b);
        return obj("voteState", "VOTED");
    }

    // ---- costs, dictionaries, payment

    private static Object staticCost(Req q) {
        float c = cost(q.needUser(), q.arg(1));
        return obj("costInTenge", c, "amount", c, "data", c);
    }

    static Object hierarchical(Req q) {
        String type = q.query.get("type");
        String parent = q.query.getOrDefault("parentId", "");
        if (!"TAX_STRUCTURES".equals(type)) return obj("items", children(type, parent.isEmpty() ? 0 : Integer.parseInt(parent)));
        return obj("items", children("taxStructures", Integer.parseInt(q.query.get("parentId"))));
    }

    /** A linear dictionary; attribute=filterByRegion&value=V keeps the items of region V. */
    private static Object linear(Req q) {
        JsonArray all = svc().getAsJsonObject("linear").getAsJsonArray(q.arg(2)), out = new JsonArray();
        for (JsonElement e : all) if (!"filterByRegion".equals(q.query.get("attribute")) || q.query.get("value").equals(str(e.getAsJsonObject(), "region"))) out.add(e);
        return obj("items", out);
    }

    static JsonArray children(String tree, int parentId) {
        JsonArray out = new JsonArray();
        JsonElement all = svc().get(tree);
        if (all != null) for (JsonElement e : all.getAsJsonArray())
            if (e.getAsJsonObject().get("parentId").getAsInt() == parentId) out.add(e);
        return out;
    }

    /** The last LIMIT years (5 by default), this year first. */
    private static Object pastYears(Req q) {
        JsonArray years = new JsonArray();
        int now = java.time.LocalDate.now().getYear();
        for (int i = 0; i < Integer.parseInt(q.query.getOrDefault("limit", "5")); i++) years.add(now - i);
        return years;
    }

    /** A payment of a form (PaymentUtils, ButtonSignService.startTransaction): a request waiting for payment and its transaction. */
    private static Object pay(Req q) {
        JsonObject u = q.needUser(), b = q.body.trim().startsWith("{") ? q.json() : GSON.toJsonTree(q.form).getAsJsonObject();
        float amount = cost(u, q.arg(1));
        for (String k : new String[]{"amount", "sum", "paymentAmount", "penaltyAmount", "arrear"}) if (b.has(k)) amount = b.get(k).getAsFloat();
        if (amount <= 0) throw new Fail(400, "Nothing to pay");
        return transaction(newRequest(str(u, "iin"), q.arg(1), b, "WAITING_FOR_PAYMENT", amount));
    }

    static JsonObject byTransaction(String tx) {
        for (Map.Entry<String, JsonElement> e : svc().getAsJsonObject("requests").entrySet())
            for (JsonElement r : e.getValue().getAsJsonArray()) if (tx.equals(str(r.getAsJsonObject(), "transactionNumber"))) return r.getAsJsonObject();
        throw new Fail(404, "no transaction " + tx);
    }

    /** The billing page: the amount and a button that confirms the payment. */
    private static Object payPage(Req q) {
        JsonObject r = byTransaction(q.arg(1));
        boolean paid = !"WAITING_FOR_PAYMENT".equals(str(r, "status"));
        return new Reply(200, "text/html; charset=UTF-8", "<html><body><h1>" + str(r, "code") + "</h1><p>" + str(r, "requestNumber") + ": " + r.get("amount")
                + " KZT</p>" + (paid ? "<p>PAID</p>" : "<form method=\"post\"><button name=\"confirm\" value=\"1\">Pay</button></form>") + "</body></html>");
    }

    private static Object confirmPay(Req q) {
        JsonObject r = byTransaction(q.arg(1));
        if (!"1".equals(q.form.get("confirm"))) throw new Fail(400, "not confirmed");
        if ("WAITING_FOR_PAYMENT".equals(str(r, "status"))) {
            r.addProperty("status", "PAID");
            r.addProperty("updated", System.currentTimeMillis());
        }
        return payPage(q);
    }

    // ---- s1xxx-s2xxx services

    /** P1.21: the individual entrepreneur registered for the requested IIN (or err.code.007: none found), kept as the user's finished request so that it may be rated. */
    private static Object entrepreneur(Req q) {
        JsonObject u = q.needUser(), r = q.json();
        JsonElement e = svc().getAsJsonObject("entrepreneurs").get(str(r, "requestedIin"));
        if (e == null) return obj("errorCode", "err.code.007", "errorMessage", "not registered as an entrepreneur");
        JsonObject b = e.getAsJsonObject().deepCopy();
        b.addProperty("regDate", millis(str(b, "regDate")));
        return obj("requestNumber", str(newRequest(str(u, "iin"), q.arg(1), r, "APPROVED", 0), "requestNumber"), "businessData", b);
    }

    /** P1.27: the tax arrears of the taxpayer by tax office and budget code; an amount paid (PAID, by bcc and payType) is taken off. */
    private static Object taxArrears(Req q) {
        JsonObject u = q.needUser();
        JsonElement a = svc().getAsJsonObject("taxArrears").get(str(q.json(), "declarantUin"));
        if (a == null) return obj("errorCode", "ERR.001", "errorMessage", "no taxpayer");
        JsonArray orgs = a.getAsJsonArray().deepCopy();
        for (JsonElement o : orgs) {
            float total = 0;
            for (JsonElement b : o.getAsJsonObject().getAsJsonArray("bccArrearsInfos")) {
                JsonObject x = b.getAsJsonObject();
                for (String[] t : new String[][]{{"TAX", "taxArrear"}, {"POENA", "poenaArrear"}, {"FINE", "fineArrear"}}) {
                    for (JsonElement r : requests(str(u, "iin"))) {
                        JsonObject p = r.getAsJsonObject().getAsJsonObject("params");
                        if ("P1.27".equals(str(r.getAsJsonObject(), "code")) && "PAID".equals(str(r.getAsJsonObject(), "status")) && str(x, "bcc").equals(str(p, "bcc")) && t[0].equals(str(p, "payType"))) x.addProperty(t[1], 0);
                    }
                    total += x.get(t[1]).getAsFloat();
                }
            }
            o.getAsJsonObject().addProperty("totalArrear", total);
        }
        return obj("requestNumber", String.format("%012d", NUMBERS.incrementAndGet()), "businessData", obj("taxOrgInfos", orgs));
    }

    /** P2.05: the marriage record of the user and the spouse's IIN, or nothing. */
    private static Object marriage(Req q) {
        String me = str(q.needUser(), "iin");
        for (JsonElement e : svc().getAsJsonArray("marriageRecords")) {
            JsonObject m = e.getAsJsonObject();
            String man = str(m.getAsJsonObject("man"), "iin"), woman = str(m.getAsJsonObject("woman"), "iin");
            if (!(me.equals(man) && q.arg(2).equals(woman) || me.equals(woman) && q.arg(2).equals(man))) continue;
            m = m.deepCopy();
            m.addProperty("regDate", millis(str(m, "regDate")));
            return m;
        }
        return null;
    }

    /** P2.06: the birth record of a child of the user, found by the child's IIN or name and birth date (dd-MM-yyyy); 404 if none. */
    private static Object parenthood(Req q) {
        String me = str(q.needUser(), "iin");
        JsonObject b = q.json();
        for (JsonElement e : svc().getAsJsonArray("birthRecords")) {
            JsonObject r = e.getAsJsonObject(), c = personRecord(str(r, "child"));
            if (!me.equals(str(r, "father")) && !me.equals(str(r, "mother"))) continue;
            if (b.has("iin") ? !str(c, "iin").equals(str(b, "iin")) : !(str(c, "lastName").equalsIgnoreCase(str(b, "lastName")) && str(c, "firstName").equalsIgnoreCase(str(b, "firstName"))
                    && java.time.LocalDate.parse(str(c, "birthDate")).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")).equals(str(b, "dateOfBirth")))) continue;
            JsonObject o = obj("actNumber", str(r, "actNumber"), "registerDate", millis(str(r, "registerDate")), "zags", r.get("zags"));
            for (String k : new String[]{"child", "father", "mother"}) {
                JsonObject p = personRecord(str(r, k)).deepCopy();
                p.addProperty("birthDate", millis(str(p, "birthDate")));
                o.add(k, p);
            }
            return o;
        }
        throw new Fail(404, "no birth record");
    }

    /** P2.07: the name-change record of the IIN searched (by IIN) in the registry office data. */
    private static Object changeFioRecord(Req q) {
        q.needUser();
        JsonElement r = svc().getAsJsonObject("changeFioRecords").get(str(q.json(), "iin"));
        if (r == null) return obj();
        JsonObject o = r.getAsJsonObject().deepCopy();
        o.addProperty("registerDate", millis(str(o, "registerDate")));
        return o;
    }

    /** P21.01: the unpaid administrative penalties of an IIN (a penalty paid in full drops out). */
    private static Object penalties(Req q) {
        q.needUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : svc().getAsJsonArray("penalties")) {
            JsonObject p = e.getAsJsonObject();
            if (!q.arg(2).equals(str(p, "iin")) || paidFor("P21.01", "id", str(p, "originalId"))) continue;
            p = p.deepCopy();
            p.addProperty("commissionDate", millis(str(p, "commissionDate")));
            p.addProperty("protocolDate", p.get("commissionDate").getAsLong());
            p.addProperty("birthDate", millis(str(personRecord(q.arg(2)), "birthDate")));
            out.add(p);
        }
        return out;
    }

    /** Whether a PAID request of CODE carries VALUE under the parameter KEY. */
    static boolean paidFor(String code, String key, String value) {
        for (Map.Entry<String, JsonElement> e : svc().getAsJsonObject("requests").entrySet())
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject r = x.getAsJsonObject();
                if (code.equals(str(r, "code")) && "PAID".equals(str(r, "status")) && value.equals(str(r.getAsJsonObject("params"), key))) return true;
            }
        return false;
    }

    /** K10.01: the account's receipts at a payment centre; a paid invoice owes nothing. */
    private static Object landTaxReceipts(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        JsonElement a = svc().getAsJsonObject("landTax").getAsJsonObject("accounts").get(str(b, "paymentCenterType") + ":" + str(b, "customerId"));
        if (a == null) throw new Fail(404, "no account " + str(b, "customerId"));
        JsonObject o = a.getAsJsonObject().deepCopy();
        o.addProperty("customerId", str(b, "customerId"));
        o.addProperty("paymentCenterType", str(b, "paymentCenterType"));
        for (JsonElement r : o.getAsJsonArray("receipts"))
            for (JsonElement x : requests(str(u, "iin")))
                if ("PAID".equals(str(x.getAsJsonObject(), "status")) && str(r.getAsJsonObject(), "invoiceId").equals(str(x.getAsJsonObject().getAsJsonObject("params"), "invoiceId")))
                    r.getAsJsonObject().addProperty("debt", 0);
        return o;
    }

    /** K10.03: the landline's receipt (by the last ten digits of the number); paid amounts are taken off. */
    private static Object telecomReceipt(Req q) {
        q.needUser();
        String phone = q.arg(2).length() > 10 ? q.arg(2).substring(q.arg(2).length() - 10) : q.arg(2);
        JsonElement r = svc().getAsJsonObject("telecomReceipts").get(phone);
        if (r == null) throw new Fail(404, "no receipt for " + phone);
        JsonObject o = r.getAsJsonObject().deepCopy();
        float due = o.get("amountForPaying").getAsFloat();
        for (Map.Entry<String, JsonElement> e : svc().getAsJsonObject("requests").entrySet())
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject p = x.getAsJsonObject().getAsJsonObject("params");
                if ("K10.03".equals(str(x.getAsJsonObject(), "code")) && "PAID".equals(str(x.getAsJsonObject(), "status")) && str(p, "phoneNumber") != null && str(p, "phoneNumber").endsWith(phone))
                    due -= x.getAsJsonObject().get("amount").getAsFloat();
            }
        o.addProperty("amountForPaying", Math.max(0, due));
        o.addProperty("phoneNumber", phone);
        return o;
    }

    /** P20.50: a real-estate registration order of the user; nothing is left to pay once a payment of it is PAID. */
    private static Object realEstateOrder(Req q) {
        JsonObject u = q.needUser();
        for (JsonElement e : svc().getAsJsonArray("realEstateOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!q.arg(2).equals(str(o, "orderNumber")) || !str(u, "iin").equals(str(o, "iin"))) continue;
            o = o.deepCopy();
            o.addProperty("orderDate", millis(str(o, "orderDate")));
            for (JsonElement r : requests(str(u, "iin")))
                if (q.arg(2).equals(str(r.getAsJsonObject().getAsJsonObject("params"), "orderNumber")) && "PAID".equals(str(r.getAsJsonObject(), "status"))) o.addProperty("amountPay", 0);
            return o;
        }
        throw new Fail(404, "no order " + q.arg(2));
    }

    // ---- people (GBD FL): the data set's users and the citizen register, persons.json

    /** The user's registered address (the profile's first), as the registry answers it. */
    static JsonObject registryAddress(JsonObject u) {
        JsonObject a = u.getAsJsonObject("profile").getAsJsonArray("addressList").get(0).getAsJsonObject();
        return obj("country", obj("code", str(a, "countryCode"), "name", str(a.getAsJsonObject("countryName"), "ruText")),
                "region", obj("code", str(a, "regionCode"), "name", str(a.getAsJsonObject("regionName"), "ruText")),
                "district", obj("code", str(a, "districtsCode"), "name", str(a.getAsJsonObject("districtsName"), "ruText")),
                "city", str(a, "city"), "street", str(a, "street"), "building", str(a, "building"), "housing", str(a, "corpus"), "flat", str(a, "flat"));
    }

    static JsonObject personRecord(String iin) {
        JsonObject u = user(iin);
        if (u != null) return obj("iin", iin, "lastName", str(u, "lastname"), "firstName", str(u, "firstname"), "middleName", str(u, "patronymic"), "birthDate", str(u, "birthDate"));
        for (JsonElement p : data("persons").getAsJsonArray()) if (iin.equals(str(p.getAsJsonObject(), "iin"))) return p.getAsJsonObject();
        return null;
    }

    /** A guest ("passthrough") may look a person up in the services open without sign-in. */
    private static Object person(Req q) throws Exception {
        if (!"passthrough".equals(q.header("code")) || !"true".equals(str(catalogued(q.arg(1)), "activate"))) q.needUser();
        JsonObject p = personRecord(q.arg(2));
        if (p == null) throw new Fail(404, "person not found");
        String iin = str(p, "iin");
        int age = java.time.Period.between(java.time.LocalDate.parse(str(p, "birthDate")), java.time.LocalDate.now()).getYears();
        return obj("iin", iin, "name", obj("firstName", str(p, "firstName"), "lastName", str(p, "lastName"), "middleName", str(p, "middleName")),
                "dateOfBirth", millis(str(p, "birthDate")), "gender", (iin.charAt(6) - '0') % 2 == 1 ? "MALE" : "FEMALE", "currentAge", age,
                "capable", age >= 18, "hasActualDocuments", true, "status", "NORMAL");
    }

    // ---- service passport (CMS): the catalogue's name in the language asked, the fee, the authority and its term

    /** The app's catalogue entry of a service (res/raw/json_production.json, whose names the CMS holds), or null. */
    static JsonObject catalogued(String code) throws java.io.IOException {
        for (JsonElement g : JsonParser.parseString(java.nio.file.Files.readString(java.nio.file.Path.of("src/main/res/raw/json_production.json"))).getAsJsonArray())
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("subCategories"))
                for (JsonElement c : s.getAsJsonObject().getAsJsonArray("content"))
                    for (Map.Entry<String, JsonElement> list : c.getAsJsonObject().entrySet())
                        for (JsonElement e : list.getValue().getAsJsonArray()) if (code.equals(str(e.getAsJsonObject(), "serverId"))) return e.getAsJsonObject();
        return null;
    }

    private static Object serviceInfo(Req q) throws Exception {
        String lang = q.arg(1), code = q.arg(2);
        JsonObject info = svc().getAsJsonObject("info"), t = info.getAsJsonObject("texts").getAsJsonObject(lang), c = catalogued(code), a = null;
        if (c == null || t == null) throw new Fail(404, "no passport for " + code + " in " + lang);
        for (JsonElement e : info.getAsJsonArray("authorities")) if (a == null && code.matches(str(e.getAsJsonObject(), "codes"))) a = e.getAsJsonObject();
        String name = str(c.getAsJsonObject("name"), lang);
        float fee = cost(null, code);
        return obj("code", code, "status", "PUBLISHED", "title", name, "fullTitle", name, "mobileDescription", String.format(str(t, "about"), name),
                "priceText", fee > 0 ? String.format(str(t, "fee"), Math.round(fee)) : str(t, "free"), "receiptDurationText", String.format(str(t, "days"), a.get("days").getAsInt()),
                "serviceResultText", str(t, "result"), "publicationDate", str(info, "publicationDate"), "authority", obj("title", str(a, lang)), "url", "https://egov.kz/services/" + code);
    }

    // ---- the address register's rooms, land plots and address
    // history (P22.02, on top of the units, streets and buildings of RegistryHandlers), the civil-service
    // testing records (P25.01, /adgs/*) and the marriage registration continuation (P2.30: its dictionaries,
    // the signing service that signs with the user's key held there, and the send), from stubs/data/services.json.
    private static final String AR = "/e-services/P22.02/rest/ar", ADGS = "/e-services/P25.01/rest", P230 = "/e-services/P2.30/rest";
    private static final Map<String, File> KEYS = new ConcurrentHashMap<>();   // IIN -> the user's key at the signing service

    /** The address register's rooms, plots and address history (P22.02), the civil-service testing (P25.01) and the marriage registration continuation (P2.30). */
    public static void registerAddressTestingAndMarriage() {
        JsonArray rcas = new JsonArray();
        for (String kind : new String[]{"rooms", "lands"}) for (JsonElement e : ar().getAsJsonArray(kind)) rcas.add(e.getAsJsonObject().get("rca"));
        route("GET", AR + "/get-room-types", q -> ar().get("roomTypes"));
        route("GET", AR + "/find-geo", ServicesHandlers::geonims);
        route("POST", AR + "/find-addressable-room-object", ServicesHandlers::room);
        route("POST", AR + "/find-addressable-lang-object", ServicesHandlers::land);
        route("GET", AR + "/get-address-text/(" + String.join("|", GSON.fromJson(rcas, String[].class)) + ")", ServicesHandlers::partText);
        route("GET", AR + "/find-address-history/(\\d+)", q -> ar().getAsJsonObject("history").has(q.arg(1)) ? history(q.arg(1)) : new JsonArray());
        route("GET", ADGS + "/adgs/branches", q -> adgs().get("branches"));
        route("GET", ADGS + "/adgs/programs", q -> adgs().get("programs"));
        route("GET", ADGS + "/adgs/olk-programs", q -> adgs().getAsJsonObject("olkPrograms").has(q.query.get("typeCode")) ? adgs().getAsJsonObject("olkPrograms").get(q.query.get("typeCode")) : new JsonArray());
        route("GET", ADGS + "/adgs/free-places2", q -> places(q.query.get("branch-code")));
        route("GET", ADGS + "/adgs/register-status", ServicesHandlers::registerStatus);
        route("POST", ADGS + "/app/send", ServicesHandlers::registerForTest);
        route("GET", ADGS + "/request-states/(\\w+)", ServicesHandlers::registration);
        route("POST", ADGS + "/process/send/(\\w+)/([\\w-]+)", ServicesHandlers::cancelRegistration);
        route("GET", P230 + "/current-user", ServicesHandlers::currentUser);
        route("GET", P230 + "/dictionary/(?:linear|hierarchical)/(ZAGS_COUNTRY|ZAGS_EDUCATION|ZAGS_PROFIT|PAY_TARGETS|ZAGS_DISTRICTS)", q -> obj("items", p230().getAsJsonObject("dictionaries").get(q.arg(1))));
        route("POST", "/SigningTools/rest/sign-service/sign-by-user/(\\d{12})", ServicesHandlers::signByUser);
        route("POST", P230 + "/app/send-eds", ServicesHandlers::continueMarriage);
    }

    static JsonObject ar() { return svc().getAsJsonObject("ar"); }

    static JsonObject adgs() { return svc().getAsJsonObject("adgs"); }

    static JsonObject p230() { return svc().getAsJsonObject("p230"); }

    // ---- P22.02 address register: RegistryHandlers' units, streets and buildings; here streets within streets, rooms, plots and history

    private static JsonArray where(String kind, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : RegistryHandlers.db().getAsJsonObject("ar").getAsJsonArray(kind)) if (value.equals(str(e.getAsJsonObject(), key))) found.add(e);
        return found;
    }

    /** The streets of a unit; with parent-geonim-id only those inside that street (none in the data set ends the choice there). */
    private static Object geonims(Req q) {
        String parent = q.query.get("parent-geonim-id");
        JsonArray found = new JsonArray();
        for (JsonElement e : where("geonims", "unit", q.query.get("at-unit-id"))) if (parent == null || parent.equals(str(e.getAsJsonObject(), "parent"))) found.add(e);
        return found;
    }

    private static JsonObject building(JsonObject b) {
        for (JsonElement e : where("buildings", "unit", s(b, "atUnitId")))
            if (s(b, "geonimId").equals(str(e.getAsJsonObject(), "geonim")) && s(b, "number").equals(str(e.getAsJsonObject(), "number"))) return e.getAsJsonObject();
        return null;
    }

    /** The room of the type and number in the building at the address; none (204) if not registered. */
    private static Object room(Req q) {
        JsonObject b = q.json(), building = building(b);
        if (building != null) for (JsonElement e : ar().getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            if (str(building, "rca").equals(str(r, "building")) && s(b, "roomCode").equals(str(r, "roomCode")) && s(b, "roomNumber").equals(str(r, "roomNumber")))
                return obj("id", r.get("id"), "rca", str(r, "rca"));
        }
        return null;
    }

    /** The plot with the number at the address (and the cadastral number, when given). */
    private static Object land(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : ar().getAsJsonArray("lands")) {
            JsonObject l = e.getAsJsonObject();
            if (s(b, "atUnitId").equals(str(l, "unit")) && s(b, "geonimId").equals(str(l, "geonim")) && s(b, "number").equals(str(l, "number"))
                    && (s(b, "cadastreNumber").isEmpty() || s(b, "cadastreNumber").equals(str(l, "cadastreNumber")))) return obj("id", l.get("id"), "rca", str(l, "rca"));
        }
        return null;
    }

    /** A room's or plot's address in each language: the units from the top, the street, the number and the room. */
    private static Object partText(Req q) {
        JsonObject part = null, out = new JsonObject();
        for (String kind : new String[]{"rooms", "lands"}) for (JsonElement e : ar().getAsJsonArray(kind)) if (q.arg(1).equals(str(e.getAsJsonObject(), "rca"))) part = e.getAsJsonObject();
        JsonObject at = part.has("building") ? where("buildings", "rca", str(part, "building")).get(0).getAsJsonObject() : part;
        String[][] langs = {{"ru", ", кв. "}, {"kk", ", пәтер "}, {"en", ", flat "}};
        for (String[] lang : langs) {
            String text = name(where("geonims", "id", str(at, "geonim")).get(0), lang[0]) + ", " + str(at, "number") + (part.has("roomNumber") ? lang[1] + str(part, "roomNumber") : "");
            for (JsonArray u = where("units", "id", str(at, "unit")); u.size() > 0; u = where("units", "id", str(u.get(0).getAsJsonObject(), "parent")))
                text = name(u.get(0), lang[0]) + ", " + text;
            out.addProperty(lang[0], text);
        }
        return out;
    }

    private static String name(JsonElement e, String lang) { return str(e.getAsJsonObject().getAsJsonObject("translateProperties").getAsJsonObject("name"), lang); }

    private static JsonArray history(String rca) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ar().getAsJsonObject("history").getAsJsonArray(rca)) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("beginTime", millis(str(h, "beginTime")));
            out.add(h);
        }
        return out;
    }

    // ---- P25.01 testing: a branch's sittings on the next three working days, each with its places left

    /** The P25.01 registrations of all users still standing (not rejected). */
    private static JsonArray registrations() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : svc().getAsJsonObject("requests").entrySet())
            for (JsonElement r : e.getValue().getAsJsonArray())
                if ("P25.01".equals(str(r.getAsJsonObject(), "code")) && !"REJECTED".equals(str(r.getAsJsonObject(), "status"))) out.add(r);
        return out;
    }

    private static int left(String branch, long seconds) {
        int left = adgs().get("places").getAsInt();
        for (JsonElement r : registrations()) {
            JsonObject p = r.getAsJsonObject().getAsJsonObject("params");
            if (branch.equals(str(p.getAsJsonObject("branch"), "code")) && p.get("day").getAsLong() == seconds * 1000) left--;
        }
        return left;
    }

    private static JsonArray places(String branch) {
        JsonArray days = new JsonArray();
        LocalDate d = LocalDate.now();
        boolean known = false;
        for (JsonElement b : adgs().getAsJsonArray("branches")) known |= str(b.getAsJsonObject(), "code").equals(branch);
        while (known && days.size() < 3) {
            d = d.plusDays(1);
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            JsonArray schedule = new JsonArray();
            for (JsonElement h : adgs().getAsJsonArray("hours")) {
                long t = d.atTime(h.getAsInt(), 0).atZone(ZoneId.systemDefault()).toEpochSecond();
                int left = left(branch, t);
                if (left > 0) schedule.add(obj("availableTime", t, "count", left));
            }
            days.add(obj("date", d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), "schedule", schedule));
        }
        return days;
    }

    /** The standing registration of the person for a programme or category code, or null. */
    private static JsonObject registered(String iin, String code) {
        for (JsonElement r : registrations()) {
            JsonObject p = r.getAsJsonObject().getAsJsonObject("params");
            if (iin.equals(str(r.getAsJsonObject(), "iin")) && (code.equals(str(p.getAsJsonObject("program"), "code")) || code.equals(str(p.getAsJsonObject("olkProgram"), "code")))) return r.getAsJsonObject();
        }
        return null;
    }

    private static Object registerStatus(Req q) {
        JsonObject u = q.needUser(), r = registered(q.query.get("iin"), q.query.get("codeNpa"));
        if (!str(u, "iin").equals(q.query.get("iin"))) throw new Fail(403, "forbidden");
        return r == null ? obj("allowed", true) : obj("allowed", false, "requestNumber", str(r, "requestNumber"),
                "descriptionRu", "Вы уже записаны на тестирование", "descriptionKz", "Сіз тестілеуге жазылғансыз");
    }

    /** Registers the user for a sitting that has a place left, once per programme. */
    private static Object registerForTest(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        String branch = str(b.getAsJsonObject("branch"), "code");
        if (!str(u, "iin").equals(s(b, "declarantUin"))) throw new Fail(403, "forbidden");
        if (registered(str(u, "iin"), str(b.getAsJsonObject("program"), "code")) != null) throw new Fail(409, "Вы уже записаны на тестирование");
        boolean free = false;
        for (JsonElement d : places(branch)) for (JsonElement t : d.getAsJsonObject().getAsJsonArray("schedule")) free |= t.getAsJsonObject().get("availableTime").getAsLong() * 1000 == b.get("day").getAsLong();
        if (!free) throw new Fail(400, "Нет свободных мест на это время");
        return obj("requestNumber", str(newRequest(str(u, "iin"), "P25.01", b, "IN_PROCESSING", 0), "requestNumber"));
    }

    /** The common request state (decided on its second reading); an approved registration carries its process at the testing centre, which can cancel it. */
    private static Object registration(Req q) {
        JsonObject u = q.needUser(), r = request(str(u, "iin"), q.arg(1));
        r.addProperty("reads", r.get("reads").getAsInt() + 1);
        if ("IN_PROCESSING".equals(str(r, "status")) && r.get("reads").getAsInt() > 1) r.addProperty("status", "APPROVED");
        JsonObject o = state(u, r);
        if ("APPROVED".equals(str(r, "status"))) o.add("approvalProcessInfos", GSON.toJsonTree(new Object[]{obj("requestNumber", "ADGS-" + q.arg(1), "status", "APPROVED")}));
        return o;
    }

    /** Cancels an approved registration: it is rejected and its place at the sitting is free again. */
    private static Object cancelRegistration(Req q) {
        JsonObject u = q.needUser(), r = request(str(u, "iin"), q.arg(1));
        if (!"APPROVED".equals(str(r, "status")) || !q.arg(2).equals("ADGS-" + q.arg(1)) || !"REJECTED".equals(str(q.json(), "actionCode"))) throw new Fail(400, "Запись нельзя отменить");
        r.addProperty("status", "REJECTED");
        r.addProperty("updated", System.currentTimeMillis());
        return obj("success", true, "code", "OK");
    }

    // ---- P2.30 marriage registration: the applicant's registry data, the signing service, the continued application

    private static Object currentUser(Req q) {
        JsonObject u = q.needUser(), a = u.getAsJsonObject("profile").getAsJsonArray("addressList").get(0).getAsJsonObject();
        int age = Period.between(LocalDate.parse(str(u, "birthDate")), LocalDate.now()).getYears();
        JsonObject registry = registryAddress(u);
        registry.addProperty("yearsOfResidence", Period.between(LocalDate.parse(str(a, "registrationDate")), LocalDate.now()).getYears());
        return obj("uin", str(u, "iin"), "availability", obj("available", age >= 18, "message", age >= 18 ? null : "Брак регистрируется с 18 лет"),
                "info", obj("person", obj("uin", str(u, "iin"), "name", obj("lastName", str(u, "lastname"), "firstName", str(u, "firstname"), "middleName", str(u, "patronymic")),
                        "registryAddress", registry)));
    }

    /** Signs the XML with the user's own key kept by the signing service (made on first use). */
    private static Object signByUser(Req q) throws Exception {
        JsonObject u = q.needUser();
        if (!q.arg(1).equals(str(u, "iin"))) throw new Fail(403, "forbidden");
        File key = KEYS.computeIfAbsent(q.arg(1), iin -> {
            try {
                File f = File.createTempFile("signing-" + iin, ".p12");
                f.deleteOnExit();
                return KeyFiles.create(iin, iin, f);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return obj("signedXml", kz.fentabex.egov.mgov.utils.GlobalUtils.signXML(str(q.json(), "xml"), key.getPath(), q.arg(1)));
    }

    /** The signed continuation of the user's application (in the data set) goes on as that request: in processing, in the inbox too. */
    private static Object continueMarriage(Req q) throws Exception {
        JsonObject u = q.needUser();
        Document d = signedBy(str(q.json(), "xml"), str(u, "iin"));
        if (!"P2.30".equals(text(d, "service")) || !str(u, "iin").equals(text(d, "iin"))) throw new Fail(400, "The XML was not issued for this request");
        JsonObject params = JsonParser.parseString(text(d, "data")).getAsJsonObject();
        JsonElement apps = p230().getAsJsonObject("applications").get(str(u, "iin"));
        if (apps != null) for (JsonElement a : apps.getAsJsonArray()) {
            if (!str(a.getAsJsonObject(), "requestNumber").equals(str(params, "requestNumber"))) continue;
            for (JsonElement r : requests(str(u, "iin")))
                if (str(params, "requestNumber").equals(str(r.getAsJsonObject(), "requestNumber"))) throw new Fail(409, "The application has been continued already");
            JsonObject app = a.getAsJsonObject().deepCopy();
            app.add("continuation", params);
            requests(str(u, "iin")).add(obj("requestNumber", str(params, "requestNumber"), "code", "P2.30", "iin", str(u, "iin"), "params", app,
                    "status", "IN_PROCESSING", "amount", 0, "reads", 0, "created", System.currentTimeMillis()));
            InboxHandlers.moveOn(InboxHandlers.find(InboxHandlers.list(q, 0), "number", str(params, "requestNumber")), "IN_PROGRESS", "Өңделуде", "В обработке", "In processing");
            return obj("requestNumber", str(params, "requestNumber"));
        }
        throw new Fail(404, "no application " + str(params, "requestNumber"));
    }

    private static String s(JsonObject o, String key) { return str(o, key) == null ? "" : str(o, key).trim(); }

    // ---- the budget payments (P20.45-P20.47),
    // the already-paid check and the rating of licence lookups. Data in stubs/data/services.json.
    private static final String PAY = "/e-services/(P20\\.4[5-7]p?)/rest", CHECK = "/e-services/(P2\\.08|P2\\.10)/rest";

    /** The budget payments (P20.45-P20.47), the already-paid checks (P2.08, P2.10) and the rating of licence lookups (SR.03). */
    public static void registerBudgetPaymentsChecksAndRating() {
        route("GET", PAY + "/dictionary/static-cost-data", q -> { q.needUser(); return obj("data", svc().getAsJsonObject("payCosts").get(q.arg(1))); });
        route("GET", PAY + "/service-provider/name", q -> { q.needUser(); return svc().getAsJsonObject("providers").get(q.arg(1)); });
        route("GET", "/e-services/SR.03/rest/like/(SR03\\d+)/(\\d{12})", ServicesHandlers::lookupLike);
        route("GET", CHECK + "/app/static-check-cost-data", ServicesHandlers::checkCost);
        route("GET", CHECK + "/dictionary/linear/BANK_CODES", q -> obj("items", svc().get("banks")));
        route("POST", CHECK + "/app/check-payment", ServicesHandlers::checkPayment);
        route("POST", CHECK + "/app/check-pay", ServicesHandlers::checkPay);
    }

    /** A licence lookup (SR.03) may be rated by the user who made it; its rating screen sends nothing back. */
    private static Object lookupLike(Req q) {
        if (!str(q.needUser(), "iin").equals(q.arg(2))) throw new Fail(403, "forbidden");
        return obj("voteState", "AVAILABLE");
    }

    // ---- already-paid checks: payments made at a bank, each usable for one request

    private static Object checkCost(Req q) {
        JsonObject o = svc().getAsJsonObject("checkCosts").getAsJsonObject(q.arg(1)).deepCopy();
        o.addProperty("amount", String.valueOf(Math.round(cost(q.needUser(), q.arg(1)))));
        return o;
    }

    private static JsonArray checks(String iin) {
        JsonObject all = svc().getAsJsonObject("paidChecks");
        if (!all.has(iin)) all.add(iin, new JsonArray());
        return all.getAsJsonArray(iin);
    }

    /** The user's unused payments with this bank, tax office, day, amount, KNP and KBK. */
    private static Object checkPayment(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        String day = java.time.Instant.ofEpochMilli(b.get("payDateTime").getAsLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
        JsonArray found = new JsonArray();
        for (JsonElement e : checks(str(u, "iin"))) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("usedBy") || !day.equals(str(c, "payDate")) || c.get("amount").getAsFloat() != b.get("amount").getAsFloat()) continue;
            boolean same = true;
            for (String k : new String[]{"bankBik", "kno", "knp", "kbk"}) same &= str(c, k).equals(str(b, k));
            if (same) found.add(obj("payerIdn", str(u, "iin"), "bankBik", str(c, "bankBik"), "payDateTime", millis(day), "kbk", str(c, "kbk"), "kno", str(c, "kno"),
                    "knp", str(c, "knp"), "amount", c.get("amount"), "reference", str(c, "reference"), "status", "NOT_USED"));
        }
        return found.size() == 0 ? obj("responseInfoType", obj("success", false, "message", "Платёж не найден"))
                : obj("responseInfoType", obj("success", true), "responseCheckPayments", obj("responseCheckPayment", found));
    }

    /** Sends the request on the found payment: the payment is used up and the request goes into processing. */
    private static Object checkPay(Req q) {
        JsonObject u = q.needUser(), b = q.json(), sel = b.getAsJsonObject("selectedCheck"), c = null;
        for (JsonElement e : checks(str(u, "iin"))) if (sel != null && str(e.getAsJsonObject(), "reference").equals(str(sel, "reference"))) c = e.getAsJsonObject();
        if (c == null) throw new Fail(400, "Платёж не найден");
        if (c.has("usedBy")) throw new Fail(400, "Платёж уже использован");
        if (c.get("amount").getAsFloat() < cost(u, q.arg(1))) throw new Fail(400, "Сумма платежа меньше стоимости услуги");
        b.remove("selectedCheck");
        JsonObject r = newRequest(str(u, "iin"), q.arg(1), b, "IN_PROCESSING", c.get("amount").getAsFloat());
        c.addProperty("usedBy", str(r, "requestNumber"));
        return obj("responseInfo", obj("success", true, "message", str(r, "requestNumber")));
    }
}
