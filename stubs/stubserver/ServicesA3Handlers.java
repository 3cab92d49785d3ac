// Stand-in server part for the common flow of the e-services, part A3: the budget payments (P20.45-P20.47),
// the already-paid check and the rating of licence lookups. Data in stubs/data/servicesA3.json.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServicesA3Handlers {
    private static final String PAY = "/e-services/(P20\\.4[5-7]p?)/rest", CHECK = "/e-services/(P2\\.08|P2\\.10)/rest";

    public static void register() {
        route("GET", PAY + "/dictionary/static-cost-data", q -> { q.needUser(); return obj("data", a3().getAsJsonObject("payCosts").get(q.arg(1))); });
        route("GET", PAY + "/service-provider/name", q -> { q.needUser(); return a3().getAsJsonObject("providers").get(q.arg(1)); });
        route("GET", "/e-services/SR.03/rest/like/(SR03\\d+)/(\\d{12})", ServicesA3Handlers::lookupLike);
        route("GET", CHECK + "/app/static-check-cost-data", ServicesA3Handlers::checkCost);
        route("GET", CHECK + "/dictionary/linear/BANK_CODES", q -> obj("items", a3().get("banks")));
        route("POST", CHECK + "/app/check-payment", ServicesA3Handlers::checkPayment);
        route("POST", CHECK + "/app/check-pay", ServicesA3Handlers::checkPay);
    }

    /** A licence lookup (SR.03) may be rated by the user who made it; its rating screen sends nothing back. */
    private static Object lookupLike(Req q) {
        if (!str(q.needUser(), "iin").equals(q.arg(2))) throw new Fail(403, "forbidden");
        return obj("voteState", "AVAILABLE");
    }

    // ---- already-paid checks: payments made at a bank, each usable for one request

    private static Object checkCost(Req q) {
        JsonObject o = a3().getAsJsonObject("checkCosts").getAsJsonObject(q.arg(1)).deepCopy();
        o.addProperty("amount", String.valueOf(Math.round(ServicesHandlers.cost(q.needUser(), q.arg(1)))));
        return o;
    }

    private static JsonArray checks(String iin) {
        JsonObject all = a3().getAsJsonObject("paidChecks");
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
        if (c.get("amount").getAsFloat() < ServicesHandlers.cost(u, q.arg(1))) throw new Fail(400, "Сумма платежа меньше стоимости услуги");
        b.remove("selectedCheck");
        JsonObject r = ServicesHandlers.newRequest(str(u, "iin"), q.arg(1), b, "IN_PROCESSING", c.get("amount").getAsFloat());
        c.addProperty("usedBy", str(r, "requestNumber"));
        return obj("responseInfo", obj("success", true, "message", str(r, "requestNumber")));
    }

    static JsonObject a3() { return data("servicesA3").getAsJsonObject(); }
}
