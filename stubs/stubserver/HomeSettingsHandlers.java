// Stand-in server part for the settings jobs (my.egov.kz /nss/rest-v2): notification channels and
// subscriptions, settings properties, the paid SMS limit and the e-mail contact; the dossier's
// address, document and payment-card sections. Records per IIN in stubs/data/home.json ("users"),
// made on first use; channels, categories and limits beside them; addresses and documents from the
// user's profile in users.json; saved payment contracts for autofill ("contracts" by service).
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeSettingsHandlers {
    static final String SUB = "/nss/rest-v2/subscription", SET = "/nss/rest-v2/settings", BILL = "/nss/rest-v2/billing";

    public static void register() {
        route("GET", SUB + "/notification-category", q -> obj("responseInfo", ok(q), "notificationCategories", categories()));
        route("GET", SUB + "/channels", q -> obj("responseInfo", ok(q), "channelList", home().get("channels")));
        route("GET", SUB + "/global-subscribes", HomeSettingsHandlers::globalSubscribes);
        route("PUT", SUB + "/channel-(subscribe|unsubscribe)", HomeSettingsHandlers::channel);
        route("GET", SUB + "/subscribes", HomeSettingsHandlers::subscribes);
        route("PUT", SUB + "/(subscribe|unsubscribe)", HomeSettingsHandlers::subscribe);
        route("GET", SUB + "/notification/(\\w+)", HomeSettingsHandlers::notification);
        route("*", SET + "/property", HomeSettingsHandlers::property);
        route("GET", SET + "/contact/mail", q -> mail(q, null));
        route("POST", SET + "/contact/mail/(?:\\d+/)?([^/]+)", q -> mail(q, q.arg(1)));
        route("GET", BILL + "/billing-limitations", q -> obj("responseInfo", ok(q), "billingLimitationList", home().get("limits")));
        route("GET", BILL + "/billing-limit-info", q -> limitInfo(q, record(q)));
        route("PUT", BILL + "/billing-limit/(\\d+)", HomeSettingsHandlers::setLimit);
        route("GET", "/pc-v2-adapter/addresses", q -> section(q, "PP_ADDRESS", "addressList", q.needUser().getAsJsonObject("profile").get("addressList")));
        route("GET", "/pc-v2-adapter/documents", q -> section(q, "PP_DOCUMENT", "documentList", documents(q.needUser())));
        route("GET", "/e-services/([\\w.]+)/rest/user/(\\d+)/data/contracts", q -> obj("contracts", contracts(q)));
        route("POST", "/e-services/([\\w.]+)/rest/user/(\\d+)/data/contracts", HomeSettingsHandlers::insertContract);
        route("DELETE", "/e-services/([\\w.]+)/rest/user/(\\d+)/data/contracts/(\\d+)", HomeSettingsHandlers::deleteContract);
        route("GET", "/pc-v2-adapter/processing-user-cards", q -> section(q, "PP_PROCESSING_KZ", "userCards", obj("userCardList", record(q).get("cards"))));
    }

    static JsonObject home() { return data("home").getAsJsonObject(); }

    static JsonObject ok(Req q) { return obj("code", 100, "iinbin", str(q.needUser(), "iin"), "message", "OK"); }

    /** The signed-in user's settings record, made with defaults on first use. */
    static JsonObject record(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject users = home().getAsJsonObject("users");
        if (!users.has(iin))
            users.add(iin, obj("global", new JsonArray(), "subscriptions", new JsonArray(), "properties", new JsonObject(), "limitId", 1, "sent", 0));
        return users.getAsJsonObject(iin);
    }

    static JsonObject channel(int id) {
        for (JsonElement c : home().getAsJsonArray("channels")) if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        throw new Fail(400, "no channel " + id);
    }

    /** A notification type with its channel ids expanded to channel objects. */
    static JsonObject type(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonArray channels = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("channels")) channels.add(channel(id.getAsInt()));
        o.add("channels", channels);
        return o;
    }

    static JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement e : home().getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray types = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("notificationTypeList")) types.add(type(t.getAsJsonObject()));
            c.add("notificationTypeList", types);
            list.add(c);
        }
        return list;
    }

    static JsonObject findType(String idOrCode) {
        for (JsonElement c : home().getAsJsonArray("categories"))
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("notificationTypeList"))
                if (t.getAsJsonObject().get("id").getAsString().equals(idOrCode) || str(t.getAsJsonObject(), "code").equals(idOrCode)) return t.getAsJsonObject();
        return null;
    }

    private static Object globalSubscribes(Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement id : record(q).getAsJsonArray("global")) list.add(obj("channelId", id));
        return obj("responseInfo", ok(q), "globalSubscriptionList", list);
    }

    /** Turns a channel on or off for all notifications; SMS needs a phone number on record (code 120). */
    private static Object channel(Req q) {
        JsonObject r = record(q);
        JsonElement id = GSON.toJsonTree(Integer.parseInt(q.query.get("channelId")));
        if ("SMS".equals(str(channel(id.getAsInt()), "channelType")) && str(q.needUser(), "phone") == null)
            return obj("code", 120, "message", "phone number not confirmed");
        r.getAsJsonArray("global").remove(id);
        if (q.arg(1).equals("subscribe")) r.getAsJsonArray("global").add(id);
        return ok(q);
    }

    /** Subscriptions of the types whose code starts with ?type= (NTF or BCT). */
    private static Object subscribes(Req q) {
        String type = q.query.get("type");
        JsonArray list = new JsonArray();
        for (JsonElement e : record(q).getAsJsonArray("subscriptions")) {
            JsonObject s = e.getAsJsonObject(), t = findType(s.get("notificationTypeId").getAsString());
            if (t == null || type == null || !str(t, "code").startsWith(type)) continue;
            list.add(obj("subscriptionType", type, "notificationTypeCode", str(t, "code"), "channelType", str(channel(s.get("channelId").getAsInt()), "channelType"),
                    "notificationTypeId", s.get("notificationTypeId").getAsString(), "channelId", s.get("channelId").getAsString()));
        }
        return obj("responseInfo", ok(q), "subscriptionList", list);
    }

    private static Object subscribe(Req q) {
        JsonObject t = findType(q.query.get("notificationTypeId"));
        int channelId = Integer.parseInt(q.query.get("channelId"));
        if (t == null || !t.getAsJsonArray("channels").contains(GSON.toJsonTree(channelId))) throw new Fail(400, "no such notification channel");
        JsonObject s = obj("notificationTypeId", t.get("id").getAsInt(), "channelId", channelId);
        JsonArray subs = record(q).getAsJsonArray("subscriptions");
        subs.remove(s);
        if (q.arg(1).equals("subscribe")) subs.add(s);
        return ok(q);
    }

    private static Object notification(Req q) {
        JsonObject t = findType(q.arg(1));
        if (t == null) return obj("responseInfo", obj("code", 404, "message", "no notification " + q.arg(1)));
        return obj("responseInfo", ok(q), "notificationType", type(t));
    }

    /** GET ?key= reads a property, PUT ?key=&value= sets it. RECOMMENDER lives in the dossier record when there is one. */
    private static Object property(Req q) {
        String key = q.query.get("key");
        if (key == null || key.isEmpty()) throw new Fail(400, "key is required");
        JsonObject props = record(q).getAsJsonObject("properties");
        JsonObject dossier = key.equals("RECOMMENDER") && data("dossier") != null ? data("dossier").getAsJsonObject().getAsJsonObject(str(q.needUser(), "iin")) : null;
        if (q.method.equals("PUT")) {
            if (dossier != null) dossier.addProperty("recommender", "YES".equalsIgnoreCase(q.query.get("value")));
            else props.addProperty(key, q.query.get("value"));
        }
        String value = dossier != null ? (!dossier.has("recommender") || dossier.get("recommender").getAsBoolean() ? "YES" : "NO")
                : props.has(key) ? str(props, key) : key.equals("NOTIFICATION_LANGUAGE") ? "ru" : key.equals("RECOMMENDER") ? "YES" : "NO";
        return obj("responseInfo", ok(q), "property", obj("id", key, "key", key, "value", value));
    }

    /** The e-mail contact; a new address waits as tempValue until the user confirms it from the mail sent. */
    private static Object mail(Req q, String newMail) {
        JsonObject u = q.needUser(), r = record(q);
        if (newMail != null) {
            if (!newMail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("responseInfo", obj("code", 400, "message", "invalid e-mail"));
            r.addProperty("tempMail", newMail);
            sendMail(newMail, "Confirm the new address of IIN " + str(u, "iin"));
        }
        JsonObject contact = obj("id", str(u, "email") == null ? 0 : 2, "type", "EMAIL", "value", str(u, "email"), "tempValue", str(r, "tempMail"), "enabled", true);
        return obj("responseInfo", ok(q), "contact", contact);
    }

    /** The user's saved contracts of one service (path: prefix, IIN); only the signed-in user's own. */
    static JsonArray contracts(Req q) {
        if (!q.arg(2).equals(str(q.needUser(), "iin"))) throw new Fail(403, "forbidden");
        JsonObject r = record(q);
        if (!r.has("contracts")) r.add("contracts", new JsonObject());
        if (!r.getAsJsonObject("contracts").has(q.arg(1))) r.getAsJsonObject("contracts").add(q.arg(1), new JsonArray());
        return r.getAsJsonObject("contracts").getAsJsonArray(q.arg(1));
    }

    /** Saves a contract (name, provider, contractValue) under the next id of the list. */
    private static Object insertContract(Req q) {
        JsonArray list = contracts(q);
        JsonObject b = q.json();
        int id = 0;
        for (JsonElement e : list) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        list.add(obj("id", id + 1, "name", str(b, "name"), "provider", str(b, "provider"), "contractNumber", str(b, "contractValue")));
        return null;
    }

    private static Object deleteContract(Req q) {
        JsonArray list = contracts(q);
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getAsJsonObject().get("id").getAsString().equals(q.arg(3))) { list.remove(i); return null; }
        throw new Fail(404, "no contract " + q.arg(3));
    }

    /** The profile's documents with their dates in milliseconds. */
    static JsonArray documents(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : u.getAsJsonObject("profile").getAsJsonArray("documentList")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"beginDate", "endDate"}) if (d.has(k)) d.addProperty(k, millis(str(d, k)));
            list.add(d);
        }
        return list;
    }

    /** A dossier section's records with the update status its synchronisation left in the dossier data. */
    private static Object section(Req q, String code, String key, JsonElement records) {
        JsonObject d = data("dossier") == null ? null : data("dossier").getAsJsonObject().getAsJsonObject(str(q.needUser(), "iin"));
        JsonElement synced = d == null || !d.has("synced") ? null : d.getAsJsonObject("synced").get(code);
        JsonObject o = obj("responseInfo", ok(q), "updateInfo", obj("status", "SUCCESS", "lastUpdateDate", synced == null ? System.currentTimeMillis() : synced.getAsLong()));
        o.add(key, records);
        return o;
    }

    private static Object limitInfo(Req q, JsonObject r) {
        JsonObject limit = null;
        for (JsonElement l : home().getAsJsonArray("limits")) if (l.getAsJsonObject().get("limitId").getAsInt() == r.get("limitId").getAsInt()) limit = l.getAsJsonObject().deepCopy();
        if (limit != null) limit.add("sentMessageCount", r.get("sent"));
        JsonObject billing = obj("phoneNumber", str(q.needUser(), "phone"), "notificationCost", 3);
        return obj("responseInfo", ok(q), "billingInformation", obj("billingInfo", billing, "limitationInfo", limit, "status", obj("code", 100, "message", "OK")));
    }

    private static Object setLimit(Req q) {
        int id = Integer.parseInt(q.arg(1));
        boolean known = false;
        for (JsonElement l : home().getAsJsonArray("limits")) known |= l.getAsJsonObject().get("limitId").getAsInt() == id;
        if (!known) throw new Fail(400, "no limit " + id);
        JsonObject r = record(q);
        r.addProperty("limitId", id);
        return limitInfo(q, r);
    }
}
