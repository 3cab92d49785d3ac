// Stand-in server part for the personal dossier (/pc-v2-adapter): section subscriptions and their
// synchronisation, each section's records, avatar upload and removal, recommended services, the
// timeline and shutting the dossier down, adding a housing or kindergarten queue (found in the region's
// register kept by IIN: housingRegister, births[].preschool) or a child (births: the registry office's
// records of the user's children), the mSign certificate's alias and PIN. Records and subscriptions:
// stubs/data/dossier.json by IIN; the regions are the provinces of stubs/data/lookups.json.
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
        route("POST", V2 + "/region-code", DossierHandlers::regions);
        route("POST", V2 + "/accommodation-queue", DossierHandlers::addHousing);
        route("POST", V2 + "/preschool-queue", DossierHandlers::addPreschool);
        route("PUT", V2 + "/children/(\\d{12})", q -> { JsonObject c = birth(q, q.arg(1));
            return obj("responseInfo", c == null ? refuse(q, 101, "Child not found") : info(q), "childInfo", c == null ? new JsonObject() : c); });
        route("POST", V2 + "/children", DossierHandlers::addChild);
        route("POST", V2 + "/msign-(alias|pin)", DossierHandlers::msign);
        route("GET", V2 + "/([a-z-]+)", DossierHandlers::section);
    }

    static JsonObject info(Req q) { return obj("code", 100, "iinbin", str(q.needUser(), "iin"), "message", "OK"); }

    static JsonObject ok(Req q) { return info(q); }

    static JsonObject refuse(Req q, int code, String message) { return obj("code", code, "iinbin", str(q.needUser(), "iin"), "message", message); }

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

    /** The rows of the housing queue, kindergarten queue or children section (made empty on first use). */
    static JsonArray rows(Req q, String path) {
        JsonObject rec = dossier(q).getAsJsonObject("records");
        String[] where = Map.of("accommodation-queue", "accommodation-queue accommodationQueues accommodationQueueList",
                "preschool-queue", "preschool-queue preschoolQueues preschoolQueueList", "children", "children-info children childList").get(path).split(" ");
        if (!rec.has(where[0])) rec.add(where[0], obj(where[1], obj(where[2], new JsonArray())));
        return rec.getAsJsonObject(where[0]).getAsJsonObject(where[1]).getAsJsonArray(where[2]);
    }

    /** Removes a housing queue, kindergarten queue or child record by its id. */
    private static Object delete(Req q) {
        JsonArray list = rows(q, q.arg(1));
        for (int i = 0; i < list.size(); i++)
            if (str(list.get(i).getAsJsonObject(), "id").equals(q.arg(2))) {
                list.remove(i);
                return ok(q);
            }
        return refuse(q, 102, "not found");
    }

    /** One level of the region tree: the provinces under the parent code ("" for the top). */
    private static Object regions(Req q) {
        String parent = str(q.json(), "regionCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : LookupHandlers.dict("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (java.util.Objects.equals(str(p, "parent"), parent == null || parent.isEmpty() ? null : parent))
                list.add(obj("available", true, "haveChildrens", p.get("hasChildren"), "code", str(p, "code"), "id", str(p, "id"), "selectable", p.get("selectable"), "name", region(str(p, "code"))));
        }
        return obj("responseInfo", info(q), "regionCodeResponse", obj("regionCodeRestList", list));
    }

    static JsonObject region(String code) {
        for (JsonElement e : LookupHandlers.dict("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "code").equals(code)) return obj("kkText", str(p, "nameKz"), "ruText", str(p, "nameRu"), "enText", str(p, "nameEn"));
        }
        return null;
    }

    /** Adds to a section the queue found in a region's register: 101 when the register has none, 131 when the region is there already. */
    static Object addQueue(Req q, String path, JsonObject register, String child) {
        String code = str(q.json(), "regionCode");
        JsonArray list = rows(q, path);
        if (register == null || !register.has(code)) return refuse(q, 101, "Information not found");
        int id = 0;
        for (JsonElement e : list) {
            if (code.equals(str(e.getAsJsonObject(), "regionCode")) && (child == null || child.equals(str(e.getAsJsonObject(), "childIin")))) return refuse(q, 131, "The region has been added already");
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject row = register.getAsJsonObject(code).deepCopy();
        row.addProperty("id", id + 1);
        row.addProperty("regionCode", code);
        row.add("regionName", region(code));
        row.addProperty("queueExist", true);
        row.addProperty("childIin", child);
        list.add(row);
        return ok(q);
    }

    private static Object addHousing(Req q) { return addQueue(q, "accommodation-queue", dossier(q).getAsJsonObject("housingRegister"), null); }

    private static Object addPreschool(Req q) {
        String child = str(q.json(), "childIin");
        JsonObject c = child == null ? null : birth(q, child);
        return addQueue(q, "preschool-queue", c == null ? null : c.getAsJsonObject("preschool"), child);
    }

    /** The registry office's record of the user's child with this IIN (the flat form), or null. */
    static JsonObject birth(Req q, String iin) {
        JsonArray births = dossier(q).getAsJsonArray("births");
        for (JsonElement e : births == null ? new JsonArray() : births)
            if (iin.equals(str(e.getAsJsonObject(), "iin"))) return e.getAsJsonObject();
        return null;
    }

    /** Adds the child of the sent record, as the registry office has it, to the children section. */
    private static Object addChild(Req q) {
        String iin = str(q.json(), "iin");
        JsonObject b = iin == null ? null : birth(q, iin);
        if (b == null) return refuse(q, 101, "Child not found");
        JsonArray list = rows(q, "children");
        int id = 0;
        for (JsonElement e : list) {
            if (iin.equals(str(e.getAsJsonObject(), "iin"))) return refuse(q, 131, "The child has been added already");
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject row = obj("id", id + 1);
        for (String k : new String[]{"name", "surname", "patronymic", "birthday", "iin", "registrationDate", "actNumber", "birthCity"}) row.add(k, b.get(k));
        for (String k : new String[]{"birthCountry", "birthRegion", "birthDistrict", "zags"})
            row.add(k + "Name", obj("kkText", str(b, k + "NameKk"), "ruText", str(b, k + "NameRu"), "enText", str(b, k + "NameEn")));
        list.add(row);
        return ok(q);
    }

    /** Changes the alias of, or unblocks the PIN of, the user's mSign certificate with the sent body. */
    private static Object msign(Req q) {
        JsonObject b = q.json(), rec = dossier(q).getAsJsonObject("records");
        JsonArray phones = rec.has("msign") ? rec.getAsJsonObject("msign").getAsJsonObject("mSign").getAsJsonArray("phoneNumberWithCertificates") : new JsonArray();
        for (JsonElement p : phones)
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("certificate")) {
                JsonObject c = e.getAsJsonObject();
                if (!String.valueOf(str(b, "certificate")).equals(str(c, "body"))) continue;
                if (q.arg(1).equals("pin") && !c.get("pinBlocked").getAsBoolean()) throw new Fail(400, "the PIN is not blocked");
                if (q.arg(1).equals("pin")) c.addProperty("pinBlocked", false);
                else c.addProperty("alias", str(b, "alias"));
                return ok(q);
            }
        throw new Fail(404, "certificate not found");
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
