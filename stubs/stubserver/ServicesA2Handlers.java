// Stand-in server part for government services A2: the address register's rooms, land plots and address
// history (P22.02, on top of the units, streets and buildings of ServicesBHandlers), the civil-service
// testing records (P25.01, /adgs/*) and the marriage registration continuation (P2.30: its dictionaries,
// the signing service that signs with the user's key held there, and the send), from stubs/data/servicesA2.json.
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

public class ServicesA2Handlers {
    private static final String AR = "/e-services/P22.02/rest/ar", ADGS = "/e-services/P25.01/rest", P230 = "/e-services/P2.30/rest";
    private static final Map<String, File> KEYS = new ConcurrentHashMap<>();   // IIN -> the user's key at the signing service

    public static void register() {
        JsonArray rcas = new JsonArray();
        for (String kind : new String[]{"rooms", "lands"}) for (JsonElement e : ar().getAsJsonArray(kind)) rcas.add(e.getAsJsonObject().get("rca"));
        route("GET", AR + "/get-room-types", q -> ar().get("roomTypes"));
        route("GET", AR + "/find-geo", ServicesA2Handlers::geonims);
        route("POST", AR + "/find-addressable-room-object", ServicesA2Handlers::room);
        route("POST", AR + "/find-addressable-lang-object", ServicesA2Handlers::land);
        route("GET", AR + "/get-address-text/(" + String.join("|", GSON.fromJson(rcas, String[].class)) + ")", ServicesA2Handlers::partText);
        route("GET", AR + "/find-address-history/(\\d+)", q -> ar().getAsJsonObject("history").has(q.arg(1)) ? history(q.arg(1)) : new JsonArray());
        route("GET", ADGS + "/adgs/branches", q -> adgs().get("branches"));
        route("GET", ADGS + "/adgs/programs", q -> adgs().get("programs"));
        route("GET", ADGS + "/adgs/olk-programs", q -> adgs().getAsJsonObject("olkPrograms").has(q.query.get("typeCode")) ? adgs().getAsJsonObject("olkPrograms").get(q.query.get("typeCode")) : new JsonArray());
        route("GET", ADGS + "/adgs/free-places2", q -> places(q.query.get("branch-code")));
        route("GET", ADGS + "/adgs/register-status", ServicesA2Handlers::registerStatus);
        route("POST", ADGS + "/app/send", ServicesA2Handlers::registerForTest);
        route("GET", ADGS + "/request-states/(\\w+)", ServicesA2Handlers::registration);
        route("POST", ADGS + "/process/send/(\\w+)/([\\w-]+)", ServicesA2Handlers::cancelRegistration);
        route("GET", P230 + "/current-user", ServicesA2Handlers::currentUser);
        route("GET", P230 + "/dictionary/(?:linear|hierarchical)/(ZAGS_COUNTRY|ZAGS_EDUCATION|ZAGS_PROFIT|PAY_TARGETS|ZAGS_DISTRICTS)", q -> obj("items", p230().getAsJsonObject("dictionaries").get(q.arg(1))));
        route("POST", "/SigningTools/rest/sign-service/sign-by-user/(\\d{12})", ServicesA2Handlers::signByUser);
        route("POST", P230 + "/app/send-eds", ServicesA2Handlers::continueMarriage);
    }

    static JsonObject db() { return data("servicesA2").getAsJsonObject(); }

    static JsonObject ar() { return db().getAsJsonObject("ar"); }

    static JsonObject adgs() { return db().getAsJsonObject("adgs"); }

    static JsonObject p230() { return db().getAsJsonObject("p230"); }

    // ---- P22.02 address register: part B's units, streets and buildings; here streets within streets, rooms, plots and history

    private static JsonArray where(String kind, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : ServicesBHandlers.db().getAsJsonObject("ar").getAsJsonArray(kind)) if (value.equals(str(e.getAsJsonObject(), key))) found.add(e);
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
        for (Map.Entry<String, JsonElement> e : ServicesHandlers.svc().getAsJsonObject("requests").entrySet())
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
        return obj("requestNumber", str(ServicesHandlers.newRequest(str(u, "iin"), "P25.01", b, "IN_PROCESSING", 0), "requestNumber"));
    }

    /** The common request state (decided on its second reading); an approved registration carries its process at the testing centre, which can cancel it. */
    private static Object registration(Req q) {
        JsonObject u = q.needUser(), r = ServicesHandlers.request(str(u, "iin"), q.arg(1));
        r.addProperty("reads", r.get("reads").getAsInt() + 1);
        if ("IN_PROCESSING".equals(str(r, "status")) && r.get("reads").getAsInt() > 1) r.addProperty("status", "APPROVED");
        JsonObject o = ServicesHandlers.state(u, r);
        if ("APPROVED".equals(str(r, "status"))) o.add("approvalProcessInfos", GSON.toJsonTree(new Object[]{obj("requestNumber", "ADGS-" + q.arg(1), "status", "APPROVED")}));
        return o;
    }

    /** Cancels an approved registration: it is rejected and its place at the sitting is free again. */
    private static Object cancelRegistration(Req q) {
        JsonObject u = q.needUser(), r = ServicesHandlers.request(str(u, "iin"), q.arg(1));
        if (!"APPROVED".equals(str(r, "status")) || !q.arg(2).equals("ADGS-" + q.arg(1)) || !"REJECTED".equals(str(q.json(), "actionCode"))) throw new Fail(400, "Запись нельзя отменить");
        r.addProperty("status", "REJECTED");
        r.addProperty("updated", System.currentTimeMillis());
        return obj("success", true, "code", "OK");
    }

    // ---- P2.30 marriage registration: the applicant's registry data, the signing service, the continued application

    private static Object currentUser(Req q) {
        JsonObject u = q.needUser(), a = u.getAsJsonObject("profile").getAsJsonArray("addressList").get(0).getAsJsonObject();
        int age = Period.between(LocalDate.parse(str(u, "birthDate")), LocalDate.now()).getYears();
        JsonObject registry = ServicesHandlers.registryAddress(u);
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
            for (JsonElement r : ServicesHandlers.requests(str(u, "iin")))
                if (str(params, "requestNumber").equals(str(r.getAsJsonObject(), "requestNumber"))) throw new Fail(409, "The application has been continued already");
            JsonObject app = a.getAsJsonObject().deepCopy();
            app.add("continuation", params);
            ServicesHandlers.requests(str(u, "iin")).add(obj("requestNumber", str(params, "requestNumber"), "code", "P2.30", "iin", str(u, "iin"), "params", app,
                    "status", "IN_PROCESSING", "amount", 0, "reads", 0, "created", System.currentTimeMillis()));
            InboxHandlers.moveOn(InboxHandlers.find(InboxHandlers.list(q, 0), "number", str(params, "requestNumber")), "IN_PROGRESS", "Өңделуде", "В обработке", "In processing");
            return obj("requestNumber", str(params, "requestNumber"));
        }
        throw new Fail(404, "no application " + str(params, "requestNumber"));
    }

    private static String s(JsonObject o, String key) { return str(o, key) == null ? "" : str(o, key).trim(); }
}
