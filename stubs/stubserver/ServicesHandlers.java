// Stand-in server part for the e-services (/e-services/CODE/rest/...): the common flow (verification
// types, XML to sign, send by EDS / SMS code / mSign, request states, app details and costs, tax and
// KNP trees, payment transactions and the billing page, votes, service info) and the s1xxx-s2xxx
// services. Requests are kept per user in services.json "requests" and move on as they are read.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;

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
}
