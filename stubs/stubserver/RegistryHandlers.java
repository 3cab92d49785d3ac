// Stand-in server part for the registers that the e-services ask: the service-specific endpoints
// (organisation register, persons, CMD search, social status, dictionaries, health records, the address
// and real-estate registers) computed from stubs/data/registry.json.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class RegistryHandlers {
    private static final String S = "/e-services/([^/]+)/rest";

    public static void register() {
        route("GET", S + "/gbdul/organizations/(\\d+)", RegistryHandlers::organization);
        route("POST", S + "/gbdul/organizations", RegistryHandlers::findOrganizations);
        route("GET", S + "/dictionary/linear/(" + String.join("|", db().getAsJsonObject("dictionaries").keySet()) + ")", RegistryHandlers::linear);
        route("GET", S + "/app/request/(\\w+)", RegistryHandlers::cmdSearch);
        route("POST", "/e-services/P6.02/rest/app/status", RegistryHandlers::socialStatus);
        route("GET", S + "/app/getestates", q -> mine(q, "estates"));
        route("GET", S + "/mz/health-profiles/(\\d{12})", q -> health(q, "profile"));
        route("GET", S + "/mz/patient-address/(\\d{12})", q -> health(q, "address"));
        route("GET", S + "/zags/child/(\\d{12})/(\\d{12})", q -> obj("isChild", family(q.arg(3), "children").contains(new com.google.gson.JsonPrimitive(q.arg(2)))));
        route("GET", S + "/zags/spouse/(\\d{12})/(\\d{12})", q -> obj("isMarried", family(q.arg(3), "spouse").contains(new com.google.gson.JsonPrimitive(q.arg(2)))));
        route("GET", S + "/rn/dictionary/address(?:/(\\d+))?", RegistryHandlers::rnAddress);
        route("POST", S + "/rn/get-estates/(\\d{12})", RegistryHandlers::declarantEstates);
        route("GET", "/e-services/S001/rest/current-user", RegistryHandlers::currentUser);
        route("GET", "/e-services/S001/rest/dictionary/hierarchical(?:/(HIERARCHICAL_PROVINCE))?", RegistryHandlers::provinces);
        route("POST", "/e-services/S001/rest/akimat/kindergarden-info", RegistryHandlers::kindergartens);
        route("GET", S + "/mz/medical-service", RegistryHandlers::medicalServices);
        route("GET", S + "/mz/doctors", RegistryHandlers::doctors);
        route("GET", S + "/mz/reception-intervals", RegistryHandlers::intervals);
        route("POST", S + "/app/send-from-telegram", RegistryHandlers::book);
        route("GET", "/e-services/P7.03/rest/current-user", RegistryHandlers::registryAddress);
        route("GET", "/e-services/P7.03/rest/dictionary/hierarchical(?:/(KATO))?", RegistryHandlers::kato);
        route("GET", S + "/app/reference/medical-organizations/(\\w*)", q -> clinicsOf(q.arg(2)));
        route("POST", S + "/app/reference/professionals", q -> clinicRef(q, "professionals"));
        route("POST", S + "/app/reference/reasons", q -> db().getAsJsonObject("attachment").get("reasons"));
        route("POST", S + "/app/send-go", RegistryHandlers::attach);
        route("GET", S + "/ais-gzk/cadastral/([\\d:-]+)/(\\d{12})", RegistryHandlers::cadastral);
        route("GET", S + "/ar/find-at-units/(\\d+)", q -> where("units", "parent", q.arg(2)));
        route("GET", S + "/ar/find-geo", q -> where("geonims", "unit", q.query.get("at-unit-id")));
        route("POST", S + "/ar/find-addressable-building-object", RegistryHandlers::building);
        route("GET", S + "/ar/get-address-text/(\\d+)", RegistryHandlers::addressText);
    }

    static JsonObject db() { return data("registry").getAsJsonObject(); }

    static boolean has(String where, String what) { return what.isEmpty() || (where != null && where.toLowerCase().contains(what.toLowerCase())); }

    /** The signed-in user's records of a kind (an empty list if none). */
    static JsonArray mine(Req q, String kind) {
        JsonElement e = db().getAsJsonObject(kind).get(str(q.needUser(), "iin"));
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    // ---- civil registry (ZAGS): a person's children and spouse

    static JsonArray family(String iin, String kind) {
        JsonObject f = db().getAsJsonObject("family").getAsJsonObject(iin);
        return f == null || !f.has(kind) ? new JsonArray() : f.getAsJsonArray(kind);
    }

    // ---- health records (P7.0x): the clinic a person is attached to and their address there

    private static Object health(Req q, String part) {
        JsonObject h = db().getAsJsonObject("health").getAsJsonObject(q.arg(2));
        if (h == null) throw new Fail(404, "no attachment to a clinic");
        return h.get(part);
    }

    // ---- P7.02 appointment: the clinic's services, its doctors for a service, their free 20-minute slots 9:00-12:00

    private static JsonObject clinic(Req q) {
        JsonObject c = db().getAsJsonObject("clinics").getAsJsonObject(q.query.get("mo_id"));
        if (c == null) throw new Fail(404, "no such clinic");
        return c;
    }

    private static Object medicalServices(Req q) { return clinic(q).get("services"); }

    private static Object doctors(Req q) {
        JsonArray found = new JsonArray();
        for (JsonElement e : clinic(q).getAsJsonArray("doctors"))
            if (e.getAsJsonObject().getAsJsonArray("serviceIds").contains(new com.google.gson.JsonPrimitive(Long.parseLong(q.query.get("service_id"))))) found.add(e);
        return found;
    }

    private static JsonObject doctor(JsonObject clinic, String postId) {
        for (JsonElement e : clinic.getAsJsonArray("doctors"))
            if (postId.equals(str(e.getAsJsonObject(), "postId"))) return e.getAsJsonObject();
        throw new Fail(404, "no such doctor");
    }

    /** Slot ids: post id, date yyyyMMdd and slot number, so a booking can be checked against them. */
    private static Object intervals(Req q) {
        JsonObject d = doctor(clinic(q), q.query.get("doctor_id"));
        LocalDate day = LocalDate.parse(q.query.get("start_date"));
        JsonArray free = new JsonArray();
        JsonObject booked = db().getAsJsonObject("bookings");
        for (int i = 0; i < 9; i++) {
            long id = Long.parseLong(str(d, "postId") + day.toString().replace("-", "") + i), begin = millis(day.toString()) + (9 * 60 + 20 * i) * 60000L;
            if (!booked.has(String.valueOf(id)) && begin > System.currentTimeMillis())
                free.add(obj("id", id, "doctor", d.get("doctor"), "freely", true, "receptionDate", millis(day.toString()), "receptionBeginTime", begin, "receptionEndTime", begin + 20 * 60000L, "receptionInterval", 20));
        }
        return free;
    }

    /** P7.02: takes a free slot; the booking is the user's request, approved at once, whose state and result can be read. */
    private static Object book(Req q) {
        JsonObject b = q.json(), u = q.needUser();
        String slot = s(b, "receptionIntervalId");
        if (!slot.startsWith(s(b, "doctorId")) || db().getAsJsonObject("bookings").has(slot)) throw new Fail(409, "Время уже занято");
        String number = str(ServicesHandlers.newRequest(str(u, "iin"), q.arg(1), b, "APPROVED", 0), "requestNumber");
        db().getAsJsonObject("bookings").addProperty(slot, number);
        return obj("requestNumber", number);
    }

    // ---- P7.03 attachment to a clinic: the registry address, the KATO tree, the region's clinics, their staff and reasons

    private static Object registryAddress(Req q) {
        return obj("info", obj("person", obj("registryAddress", ServicesHandlers.registryAddress(q.needUser()))));
    }

    private static Object kato(Req q) {
        String parent = q.arg(1) != null || q.query.getOrDefault("parentId", "").isEmpty() ? null : q.query.get("parentId");
        JsonArray items = new JsonArray();
        for (JsonElement e : db().getAsJsonObject("attachment").getAsJsonArray("kato"))
            if (java.util.Objects.equals(parent, str(e.getAsJsonObject(), "parent"))) items.add(e);
        return obj("items", items);
    }

    private static JsonArray clinicsOf(String katoCode) {
        JsonArray found = new JsonArray();
        for (JsonElement e : db().getAsJsonObject("attachment").getAsJsonArray("organizations"))
            if (katoCode.equals(str(e.getAsJsonObject(), "kato"))) found.add(e);
        return found;
    }

    private static Object clinicRef(Req q, String kind) {
        String mo = str(q.json().getAsJsonObject("medicalOrganizationId"), "extension");
        JsonElement e = db().getAsJsonObject("attachment").getAsJsonObject(kind).get(mo);
        return e == null ? new JsonArray() : e;
    }

    /** Stores the attachment request (one pending per person) among the common flow's requests too, and answers its number. */
    private static Object attach(Req q) {
        JsonObject b = q.json(), u = q.needUser(), all = db().getAsJsonObject("attachment").getAsJsonObject("requests");
        if (all.has(str(u, "iin"))) throw new Fail(409, "Заявка на прикрепление уже подана");
        String number = str(ServicesHandlers.newRequest(str(u, "iin"), q.arg(1), b.deepCopy(), "IN_PROCESSING", 0), "requestNumber");
        b.addProperty("requestNumber", number);
        all.add(str(u, "iin"), b);
        return obj("requestNumber", number);
    }

    // ---- P7.03 address change: the address register's units, streets (geonims) and buildings

    private static JsonArray where(String kind, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : db().getAsJsonObject("ar").getAsJsonArray(kind)) if (value.equals(str(e.getAsJsonObject(), key))) found.add(e);
        return found;
    }

    /** The building with the number on the street of the unit; none (204) for an address not in the register. */
    private static Object building(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : where("buildings", "unit", s(b, "atUnitId")))
            if (s(b, "geonimId").equals(str(e.getAsJsonObject(), "geonim")) && s(b, "number").equals(str(e.getAsJsonObject(), "number"))) return e;
        return null;
    }

    /** The building's address in each language: its units from the top, the street and the number. */
    private static Object addressText(Req q) {
        JsonObject b = where("buildings", "rca", q.arg(2)).get(0).getAsJsonObject(), out = new JsonObject();
        for (String lang : new String[]{"ru", "kk", "en"}) {
            String text = name(where("geonims", "id", str(b, "geonim")).get(0), lang) + ", " + str(b, "number");
            for (JsonArray u = where("units", "id", str(b, "unit")); u.size() > 0; u = where("units", "id", str(u.get(0).getAsJsonObject(), "parent")))
                text = name(u.get(0), lang) + ", " + text;
            out.addProperty(lang, text);
        }
        return out;
    }

    private static String name(JsonElement e, String lang) { return str(e.getAsJsonObject().getAsJsonObject("translateProperties").getAsJsonObject("name"), lang); }

    // ---- P5.11 land plot declaration: only the plot's owner gets it

    private static Object cadastral(Req q) {
        for (JsonElement e : db().getAsJsonArray("landPlots")) {
            JsonObject p = e.getAsJsonObject(), owner = ServicesHandlers.personRecord(q.arg(3));
            if (!q.arg(2).equals(str(p, "cadastralNumber"))) continue;
            if (!q.arg(3).equals(str(p, "ownerIin"))) throw new Fail(403, "Заявитель не является правообладателем участка");
            JsonObject land = p.deepCopy();
            land.remove("ownerIin");
            land.remove("financialRatios");
            return obj("declarantFL", obj("iin", Long.parseLong(q.arg(3)), "surname", str(owner, "lastName"), "name", str(owner, "firstName"), "secondname", str(owner, "middleName")),
                    "land", land, "financialRatios", p.get("financialRatios"),
                    "notification", obj("number", "N-" + q.arg(2), "name", obj("rus", "Уведомление о кадастровой стоимости", "kaz", "Кадастрлық құн туралы хабарлама"),
                            "dateReceiving", millis(LocalDate.now().withDayOfYear(1).toString()), "dateTreatment", millis(LocalDate.now().toString())));
        }
        throw new Fail(404, "not found");
    }

    /** A person's estates in the register found by region, by RCA or by address (geonim, building, flat). */
    private static Object declarantEstates(Req q) {
        JsonObject b = q.json(), a = b.has("addressType") ? b.getAsJsonObject("addressType") : null;
        JsonElement all = db().getAsJsonObject("estates").get(q.arg(2));
        JsonArray found = new JsonArray();
        if (all != null) for (JsonElement e : all.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (b.has("regionCode") ? s(b, "regionCode").equals(str(o, "regionCode")) : b.has("rca") ? s(b, "rca").equals(str(o, "rka"))
                    : a != null && s(a, "geonimCode").equals(str(o, "geonimCode")) && s(a, "buildingNumber").equals(str(o, "buildingNumber"))
                    && (!a.has("flatNumber") || s(a, "flatNumber").equals(str(o, "flatNumber")))) found.add(o);
        }
        return found;
    }

    // ---- S001 kindergarten queue

    private static Object currentUser(Req q) {
        JsonObject u = q.needUser();
        return obj("info", obj("person", obj("iin", str(u, "iin"), "middleName", str(u, "patronymic"), "dateOfBirth", millis(str(u, "birthDate")),
                "fullName", str(u, "lastname") + " " + str(u, "firstname") + " " + str(u, "patronymic"))));
    }

    /** The province tree: the top for the type in the path, the children of ?parentId= otherwise. */
    private static Object provinces(Req q) {
        String parent = q.arg(1) != null ? null : q.query.get("parentId");
        JsonArray items = new JsonArray();
        for (JsonElement e : db().getAsJsonArray("provinces"))
            if (java.util.Objects.equals(parent, str(e.getAsJsonObject(), "parent"))) items.add(e);
        return obj("items", items);
    }

    /** Languages, privileges and the region's kindergartens by group, for a child of kindergarten age (under 7). */
    private static Object kindergartens(Req q) {
        JsonObject b = q.json(), k = db().getAsJsonObject("kindergartens");
        if (LocalDate.parse(s(b, "childBirthDate").substring(0, 10)).plusYears(7).isBefore(LocalDate.now())) throw new Fail(400, "Ребёнок старше 7 лет");
        JsonObject groups = new JsonObject();
        JsonElement list = k.getAsJsonObject("byRegion").get(s(b, "regionId"));
        if (list != null) groups.add("1", list);
        return obj("studyLanguages", k.get("studyLanguages"), "priveleges", k.get("priveleges"), "kindergardens", groups);
    }

    // ---- organisations (P30.xx)

    private static JsonObject org(String bin) {
        for (JsonElement e : db().getAsJsonArray("organizations"))
            if (bin.equals(str(e.getAsJsonObject(), "bin"))) return e.getAsJsonObject();
        return null;
    }

    private static Object organization(Req q) {
        JsonObject o = org(q.arg(2));
        if (o == null) return obj("description", obj("kkText", "Ұйым табылмады", "ruText", "Организация не найдена", "enText", "Organisation not found"));
        return obj("bin", str(o, "bin"), "fullName", str(o, "nameRu"), "address", str(o, "address"));
    }

    private static boolean person(JsonObject p, String last, String first, String middle) {
        return p != null && (last + first + middle).length() > 0 && has(str(p, "lastName"), last) && has(str(p, "firstName"), first) && has(str(p, "middleName"), middle);
    }

    private static Object findOrganizations(Req q) {
        JsonObject b = q.json();
        String name = s(b, "organizationName"), form = s(b, "formOfOrganizationId"), inc = s(b, "formOfIncorporationId");
        String founderBin = s(b, "founderBin"), founderName = s(b, "founderOrganizationName");
        JsonArray found = new JsonArray();
        for (JsonElement e : db().getAsJsonArray("organizations")) {
            JsonObject o = e.getAsJsonObject();
            boolean byName = !name.isEmpty() && (has(str(o, "nameRu"), name) || has(str(o, "nameKz"), name))
                    && (form.isEmpty() || form.equals(str(o, "formOfOrganizationId"))) && (inc.isEmpty() || inc.equals(str(o, "formOfIncorporationId")));
            boolean byHead = person(o.getAsJsonObject("head"), s(b, "headLastName"), s(b, "headFirstName"), s(b, "headMiddleName"));
            boolean byFounder = false;
            for (JsonElement f : o.getAsJsonArray("founders")) {
                JsonObject fo = f.getAsJsonObject();
                byFounder |= person(fo, s(b, "founderLastName"), s(b, "founderFirstName"), s(b, "founderMiddleName"))
                        || ((founderBin + founderName).length() > 0 && has(str(fo, "bin"), founderBin) && has(str(fo, "name"), founderName));
            }
            if (byName || byHead || byFounder)
                found.add(obj("bin", str(o, "bin"), "nameRu", str(o, "nameRu"), "nameKz", str(o, "nameKz"), "rnn", str(o, "rnn")));
        }
        return found;
    }

    private static String s(JsonObject o, String key) { return str(o, key) == null ? "" : str(o, key).trim(); }

    // ---- dictionaries: {"items": [...]}, filtered by ?attribute=parentId&value=

    private static Object linear(Req q) {
        JsonArray items = new JsonArray();
        String parent = "parentId".equals(q.query.get("attribute")) ? q.query.get("value") : null;
        for (JsonElement e : db().getAsJsonObject("dictionaries").getAsJsonArray(q.arg(2)))
            if (parent == null || parent.equals(str(e.getAsJsonObject(), "parentId"))) items.add(e);
        return obj("items", items);
    }

    /** The real-estate register's address tree: the children of an id (the regions for none or 0). */
    private static Object rnAddress(Req q) {
        String parent = q.arg(2) == null ? "0" : q.arg(2);
        JsonArray items = new JsonArray();
        for (JsonElement e : db().getAsJsonArray("rnAddress"))
            if (parent.equals(str(e.getAsJsonObject(), "parentId"))) items.add(e);
        return obj("items", items);
    }

    // ---- CMD search: is the IIN/BIN registered in the mobile citizens' database

    private static Object cmdSearch(Req q) {
        JsonObject u = user(q.arg(2)), mbc = u == null ? null : u.getAsJsonObject("mbc");
        boolean registered = mbc != null && mbc.get("isEnabled").getAsBoolean();
        return obj("registered", registered, "phoneNumber", registered ? str(mbc, "msisdn") : null);
    }

    // ---- P6.02 social status

    private static Object socialStatus(Req q) {
        String iin = s(q.json(), "iin");
        if (!iin.matches("\\d{12}")) return obj("statusCode", -1);
        JsonElement st = db().getAsJsonObject("socialStatus").get(iin);
        return st != null ? st : obj("statusCode", 7);
    }
}
