// Stand-in server part for the personal dossier (/pc-v2-adapter): section subscriptions and their
// synchronisation, each section's records, avatar upload and removal, recommended services, the
// timeline and shutting the dossier down. Records and subscriptions: stubs/data/dossier.json by IIN.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class DossierHandlers {
    /** Section endpoint path -> section code. */
    static final Map<String, String> SECTIONS = Map.ofEntries(Map.entry("health-insurance", "PP_HEALTH_INSURANCE"), Map.entry("addresses", "PP_ADDRESS"),
            Map.entry("documents", "PP_DOCUMENT"), Map.entry("legal-entity-participants", "PP_LEGAL_PARTICIPANT"), Map.entry("marriage", "PP_MARRIAGE"),
            Map.entry("social-statuses", "PP_SOCIAL_STATUS"), Map.entry("realties", "PP_REALTY"), Map.entry("driver-licenses", "PP_DRIVER_LICENSE"),
            Map.entry("licenses", "PP_LICENSE"), Map.entry("transports", "PP_TRANSPORT"), Map.entry("debtor-register", "PP_DEBTOR_REGISTER"),
            Map.entry("clinic-attachment", "PP_CLINIC_ATTACHMENT"), Map.entry("individual-entrepreneur", "PP_INDIVIDUAL_ENTREPRENEUR"),
            Map.entry("accommodation-queue", "PP_ACCOMMODATION_QUEUE"), Map.entry("children-info", "PP_PRESCHOOL_QUEUE"), Map.entry("preschool-queue", "PP_PRESCHOOL_QUEUE"),
            Map.entry("processing-user-cards", "PP_PROCESSING_KZ"), Map.entry("msign", "PP_MSIGN"), Map.entry("administrative-penalty", "PP_ADMINISTRATIVE_PENALTY"),
            Map.entry("government-employee", "PP_GOVERNMENT_EMPLOYEE"), Map.entry("retirement-savings", "PP_RETIREMENT_SAVINGS"), Map.entry("penalties", "PP_TRANSPORT_PENALTY"));
    static final String[] CODES = {"PP_HEALTH_INSURANCE", "PP_ADDRESS", "PP_DOCUMENT", "PP_LEGAL_PARTICIPANT", "PP_MARRIAGE", "PP_SOCIAL_STATUS", "PP_REALTY",
            "PP_DRIVER_LICENSE", "PP_LICENSE", "PP_TRANSPORT", "PP_TRANSPORT_PENALTY", "PP_DEBTOR_REGISTER", "PP_CLINIC_ATTACHMENT", "PP_INDIVIDUAL_ENTREPRENEUR",
            "PP_ACCOMMODATION_QUEUE", "PP_PRESCHOOL_QUEUE", "PP_PROCESSING_KZ", "PP_MSIGN", "PP_ADMINISTRATIVE_PENALTY", "PP_GOVERNMENT_EMPLOYEE", "PP_RETIREMENT_SAVINGS"};
    static final String V2 = "/pc-v2-adapter";

    public static void register() {
        route("GET", V2 + "/subscriptions-info", DossierHandlers::subscriptions);
        route("*", V2 + "/(subscribe|unsubscribe)/(\\w+)", DossierHandlers::subscribe);
        route("GET", V2 + "/synchronize-section/(\\w+)", q -> sync(q, q.arg(1)));
        route("GET", V2 + "/synchronize-all", q -> sync(q, null));
        route("POST", V2 + "/avatar", DossierHandlers::setAvatar);
        route("DELETE", V2 + "/avatar", q -> { q.needUser().remove("avatar"); return ok(q); });
        route("*", V2 + "/disable-person-profile", q -> { dossier(q).add("subscriptions", new JsonObject()); return ok(q); });
        route("GET", V2 + "/recommender", DossierHandlers::recommender);
        route("GET", V2 + "/timeline", DossierHandlers::timeline);
        route("GET", "/nss/rest-v2/settings/property", DossierHandlers::property);
        route("GET", "/nss/rest-v2/settings/contact/mail", q -> obj("responseInfo", info(q), "contact", obj("id", 2, "type", "EMAIL", "value", str(q.needUser(), "email"), "enabled", true)));
        route("DELETE", V2 + "/(accommodation-queue|preschool-queue|children)/(\\d+)", DossierHandlers::delete);
        route("GET", V2 + "/([a-z-]+)", DossierHandlers::section);
    }

    static JsonObject info(Req q) { return obj("code", 100, "iinbin", str(q.needUser(), "iin"), "message", "OK"); }

    static JsonObject ok(Req q) { return info(q); }

    /** The signed-in user's dossier: subscriptions {code: status}, records {path: body}, sync times; made on first use. */
    static JsonObject dossier(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject all = data("dossier").getAsJsonObject();
        if (!all.has(iin)) all.add(iin, new JsonObject());
        JsonObject d = all.getAsJsonObject(iin);
        for (String k : new String[]{"subscriptions", "records", "synced"}) if (!d.has(k)) d.add(k, new JsonObject());
        return d;
    }

    static String status(JsonObject d, String code) {
        JsonElement s = d.getAsJsonObject("subscriptions").get(code);
        return s == null ? "SUBSCRIPTION_NOT_FOUND" : s.getAsString();
    }

    private static Object subscriptions(Req q) {
        JsonObject d = dossier(q);
        JsonArray list = new JsonArray();
        for (String code : CODES) {
            JsonElement t = d.getAsJsonObject("synced").get(code);
            String s = status(d, code);
            list.add(obj("code", code, "sectionStatus", s, "subscriptionStatus", s.equals("SUCCESS") ? "SUBSCRIBED" : "NOT_SUBSCRIBED", "lastUpdateDate", t == null ? 0 : t.getAsLong()));
        }
        return obj("responseInfo", info(q), "subscriptionInfoList", list);
    }

    private static Object subscribe(Req q) {
        JsonObject d = dossier(q);
        String code = q.arg(2);
        if (code.equals("PP_RECOMMENDER")) d.addProperty("recommender", q.arg(1).equals("subscribe"));
        else if (!status(d, code).equals("NO_PERMISSION") && !status(d, code).equals("SECTION_OFF"))
            d.getAsJsonObject("subscriptions").addProperty(code, q.arg(1).equals("subscribe") ? "SUCCESS" : "SUBSCRIPTION_NOT_FOUND");
        return ok(q);
    }

    /** Synchronises one section, or all: a section not yet subscribed is subscribed by synchronize-all. */
    private static Object sync(Req q, String code) {
        JsonObject d = dossier(q);
        for (String c : code == null ? CODES : new String[]{code}) {
            if (code == null && status(d, c).equals("SUBSCRIPTION_NOT_FOUND")) d.getAsJsonObject("subscriptions").addProperty(c, "SUCCESS");
            if (status(d, c).equals("SUCCESS")) d.getAsJsonObject("synced").addProperty(c, System.currentTimeMillis());
        }
        return ok(q);
    }

    /** A section's records with responseInfo and updateInfo; a section without records has only those two. */
    private static Object section(Req q) {
        String code = SECTIONS.get(q.arg(1));
        if (code == null) throw new Fail(404, "no section " + q.arg(1));
        JsonObject d = dossier(q);
        JsonElement rec = d.getAsJsonObject("records").get(q.arg(1));
        JsonObject body = rec == null ? new JsonObject() : rec.getAsJsonObject().deepCopy();
        JsonElement t = d.getAsJsonObject("synced").get(code);
        body.add("responseInfo", info(q));
        body.add("updateInfo", obj("status", status(d, code).equals("SUCCESS") ? "SUCCESS" : "ERROR", "lastUpdateDate", t == null ? 0 : t.getAsLong()));
        return body;
    }

    /** Removes a housing queue, kindergarten queue or child record by its id. */
    private static Object delete(Req q) {
        JsonObject rec = dossier(q).getAsJsonObject("records");
        String[] where = Map.of("accommodation-queue", "accommodation-queue accommodationQueues accommodationQueueList",
                "preschool-queue", "preschool-queue preschoolQueues preschoolQueueList", "children", "children-info children childList").get(q.arg(1)).split(" ");
        JsonArray list = rec.has(where[0]) ? rec.getAsJsonObject(where[0]).getAsJsonObject(where[1]).getAsJsonArray(where[2]) : new JsonArray();
        for (int i = 0; i < list.size(); i++)
            if (str(list.get(i).getAsJsonObject(), "id").equals(q.arg(2))) {
                list.remove(i);
                return ok(q);
            }
        return obj("code", 102, "iinbin", str(q.needUser(), "iin"), "message", "not found");
    }

    private static Object setAvatar(Req q) {
        JsonObject u = q.needUser();
        String image = str(q.json(), "image");
        if (image == null || image.isEmpty()) return obj("code", 400, "message", "no image");
        u.addProperty("avatar", image.replaceAll("\\s", ""));
        return ok(q);
    }

    /** Recommended services with the user's usage counts, when the recommender is on. */
    private static Object recommender(Req q) {
        JsonObject d = dossier(q);
        JsonElement r = d.get("recommender");
        JsonArray services = d.has("services") ? d.getAsJsonArray("services") : new JsonArray();
        JsonObject list = obj("code", "mgov", "title", obj("ruText", "Рекомендуемые услуги", "kkText", "Ұсынылған қызметтер", "enText", "Recommended services"), "serviceList", services);
        if (r != null && !r.getAsBoolean()) return obj("responseInfo", obj("code", 101, "iinbin", str(q.needUser(), "iin"), "message", "no subscription"));
        JsonArray lists = new JsonArray();
        lists.add(list);
        JsonElement t = d.getAsJsonObject("synced").get("RECOMMENDER");
        return obj("responseInfo", info(q), "updateInfo", obj("status", "SUCCESS", "lastUpdateDate", t == null ? 0 : t.getAsLong()), "recommenders", obj("recommenderList", lists));
    }

    private static Object property(Req q) {
        String key = q.query.get("key");
        if (!"RECOMMENDER".equals(key)) throw new Fail(404, "no property " + key);
        JsonElement r = dossier(q).get("recommender");
        return obj("responseInfo", info(q), "property", obj("id", "1", "key", key, "value", r == null || r.getAsBoolean() ? "YES" : "NO"));
    }

    /** Timeline events made from the user's profile and dossier records. */
    private static Object timeline(Req q) {
        JsonObject u = q.needUser(), rec = dossier(q).getAsJsonObject("records");
        JsonArray events = new JsonArray();
        JsonObject p = u.getAsJsonObject("profile");
        events.add(obj("type", "USER_INFO", "date", millis(str(u, "birthDate") != null ? str(u, "birthDate") : StartHandlers.birthDate(str(u, "iin"))),
                "birthPlace", p == null ? obj("ruText", "-") : p.get("citizenshipName")));
        JsonObject m = rec.has("marriage") ? rec.getAsJsonObject("marriage").getAsJsonObject("marriage") : null;
        if (m != null)
            events.add(obj("type", "USER_MARRIAGE", "date", m.get("registrationDate"), "partnerName", str(m, "partnerFirstname") + " " + str(m, "partnerLastname"),
                    "actNumber", str(m, "actNumber"), "zags", m.get("zagsName")));
        if (rec.has("driver-licenses"))
            for (JsonElement e : rec.getAsJsonObject("driver-licenses").getAsJsonArray("driverLicenseList")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.addProperty("type", "USER_DRIVER_LICENSE");
                l.add("date", l.get("issueDate"));
                l.addProperty("isBeginDate", true);
                events.add(l);
            }
        return obj("responseInfo", info(q), "timelineInfo", events);
    }
}
