// Stand-in server part for government services, part C2: P2.15 (a newborn's birth registration with the
// father's details), P40.07 (driving licence replacement), P40.41 (a child's registration at an address),
// computed from the part C data (stubs/data/servicesC_dict.json, servicesC.json) and the citizen register (persons).
package stubserver;

import static stubserver.Server.*;
import static stubserver.ServicesCHandlers.list;
import static stubserver.ServicesCHandlers.records;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServicesC2Handlers {
    private static final String P215 = "/e-services/P2.15/rest";
    private static final String P4007 = "/e-services/P40.07/rest";

    public static void register() {
        route("GET", P215 + "/zags/married/(\\d{12})", q -> obj("isMarried", spouse(q.arg(1)) != null));
        route("GET", P215 + "/zags/spouse/(\\d{12})/(\\d{12})", q -> obj("isMarried", q.arg(1).equals(spouse(q.arg(2)))));
        route("GET", P215 + "/mz/birth-cert/(\\d{12})", ServicesC2Handlers::birthCertificates);
        route("GET", P215 + "/app/validate-mother/(\\d{12})", q -> obj("errCode", mother(q.arg(1)) ? "0" : "1"));
        route("GET", P215 + "/mz/child-age/(.+)/(\\d+)", ServicesC2Handlers::childAge);
        route("GET", P215 + "/dictionary/hierarchical", q -> obj("items", db().get("zagsDistricts")));
        route("GET", P215 + "/dictionary/linear/ZAGSES", ServicesC2Handlers::zagses);
        route("GET", P215 + "/dictionary/linear/(ZAGS_EDUCATION|ZAGS_PROFIT)", q -> obj("items", db().get(q.arg(1))));
        route("GET", P4007 + "/app/get-drive-license", ServicesC2Handlers::driveLicense);
        route("GET", P4007 + "/app/get-disability-info", q -> mine(q, "disabilities"));
        route("GET", P4007 + "/app/get-penalties-info", q -> orEmpty(mine(q, "licencePenalties")));
        route("GET", P4007 + "/app/get-divestments-info", q -> obj("tDivestment", orEmpty(mine(q, "divestments"))));
        route("GET", P4007 + "/current-user", ServicesC2Handlers::licenceHolder);
        route("GET", P4007 + "/app/get-scons", q -> db().get("scons"));
        route("GET", "/e-services/(P40.07)/rest/app/static-cost-data", q -> cost(q));
        route("POST", P4007 + "/hed/upload-attachment", ServicesC2Handlers::uploadImage);
        route("GET", P4007 + "/dictionary/hierarchical", ServicesHandlers::hierarchical);
        route("POST", "/e-services/(P40.07)/rest/app/pay", ServicesC2Handlers::payLicence);
        route("GET", "/e-services/P40.41/rest/zags/birth-with-authorized-user/(\\d{12})", q -> obj("actRecordExist", childOf(q.arg(1), str(q.needUser(), "iin"))));
        route("POST", "/e-services/P40.41/rest/rn/get-estates/(\\d{12})", ServicesC2Handlers::estates);
    }

    static JsonObject db() { return data("servicesC_dict").getAsJsonObject(); }

    // ---- P40.07 driving licence replacement: the licence and the holder's record, the photo and signature, paid then signed

    static JsonElement mine(Req q, String kind) { return db().getAsJsonObject(kind).get(str(q.needUser(), "iin")); }

    static JsonElement orEmpty(JsonElement e) { return e == null ? new JsonArray() : e; }

    private static Object driveLicense(Req q) {
        JsonObject u = q.needUser(), l = (JsonObject) mine(q, "driveLicenses");
        if (l == null) return null;
        l = l.deepCopy();
        l.remove("birthAddress");
        for (String d : new String[]{"dateOperate", "drivingDocDateEnd"}) l.addProperty(d, millis(str(l, d)));
        l.addProperty("dateOfBirth", millis(str(u, "birthDate")));
        for (String[] k : new String[][]{{"iin", "iin"}, {"lastName", "lastname"}, {"firstName", "firstname"}, {"middleName", "patronymic"}}) l.addProperty(k[0], str(u, k[1]));
        return l;
    }

    /** The licence holder's name, place of birth (kept with the licence) and registered address. */
    private static Object licenceHolder(Req q) {
        JsonObject u = q.needUser(), l = (JsonObject) mine(q, "driveLicenses");
        JsonObject registry = ServicesHandlers.registryAddress(u);
        return obj("uin", str(u, "iin"), "info", obj("person", obj("uin", str(u, "iin"), "dateOfBirth", millis(str(u, "birthDate")),
                "name", obj("lastName", str(u, "lastname"), "firstName", str(u, "firstname"), "middleName", str(u, "patronymic")),
                "birthAddress", l == null ? registry : l.get("birthAddress"), "registryAddress", registry)));
    }

    private static Object cost(Req q) {
        JsonObject c = db().getAsJsonObject("staticCost").getAsJsonObject(q.arg(1)).deepCopy();
        c.addProperty("amount", ServicesHandlers.cost(q.needUser(), q.arg(1)));
        return c;
    }

    /** A photo or signature: only a PNG or JPEG image goes into the document store of part C3. */
    private static Object uploadImage(Req q) {
        byte[] file = java.util.Base64.getMimeDecoder().decode(str(q.json(), "file"));
        boolean image = file.length > 3 && (file[0] == (byte) 0x89 && file[1] == 'P' || file[0] == (byte) 0xFF && file[1] == (byte) 0xD8);
        if (!image) throw new Fail(400, "a PNG or JPEG image of the declarant is required");
        return ServicesC3Handlers.upload(q);
    }

    /** The replacement request with the photo and signature uploaded by the user, waiting for its fee. */
    private static Object payLicence(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        for (String k : new String[]{"imageVUFace", "imageVUSign"})
            if (!ServicesC3Handlers.uploads(str(u, "iin")).contains(b.getAsJsonObject(k).get("documentId"))) throw new Fail(400, "photo and signature must be uploaded first");
        boolean scon = false;
        for (JsonElement e : db().getAsJsonArray("scons")) scon |= str(e.getAsJsonObject(), "spconcode").equals(str(b, "spconcode"));
        if (!scon || !b.has("kno")) throw new Fail(400, "service centre and tax office are required");
        return ServicesHandlers.transaction(ServicesHandlers.newRequest(str(u, "iin"), q.arg(1), b, "WAITING_FOR_PAYMENT", ServicesHandlers.cost(u, q.arg(1))));
    }

    // ---- P2.15 a newborn's birth registration: the parents' marriage, the maternity hospital's birth certificates

    /** The spouse of a person in the civil registry, or null. */
    static String spouse(String iin) {
        for (JsonElement e : data("persons").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (iin.equals(str(p, "spouse"))) return str(p, "iin");
            if (iin.equals(str(p, "iin")) && p.has("spouse")) return str(p, "spouse");
        }
        return null;
    }

    static boolean mother(String iin) {
        JsonObject p = ServicesCHandlers.person(iin);
        return p != null && "FEMALE".equals(str(p, "gender")) && p.get("capable").getAsBoolean();
    }

    /** The certificates of the children a woman gave birth to, each born the given number of days ago at 10:00. */
    private static Object birthCertificates(Req q) {
        q.needUser();
        JsonElement all = db().getAsJsonObject("birthCertificates").get(q.arg(1));
        if (all == null) return null;
        JsonArray out = new JsonArray();
        for (JsonElement e : all.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            java.time.LocalDate born = java.time.LocalDate.now().minusDays(c.remove("bornDaysAgo").getAsLong());
            c.addProperty("dateOfBirth", born.atTime(10, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            c.addProperty("issueDate", millis(born.toString()));
            c.addProperty("dateNow", System.currentTimeMillis());
            out.add(c);
        }
        return obj("status", obj("ru", "Найдено", "kk", "Табылды", "en", "Found"), "birthCertificates", out);
    }

    /** "true" when a child born at the date given ("EEE MMM d yyyy HH:mm:ss Z") is at most the given number of months old. */
    private static Object childAge(Req q) {
        java.time.ZonedDateTime born = java.time.ZonedDateTime.parse(q.arg(1), java.time.format.DateTimeFormatter.ofPattern("EEE MMM d yyyy HH:mm:ss Z", java.util.Locale.ENGLISH));
        boolean young = !born.toLocalDate().plusMonths(Long.parseLong(q.arg(2))).isBefore(java.time.LocalDate.now());
        return new Reply(200, "text/plain", String.valueOf(young));
    }

    private static Object zagses(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db().getAsJsonArray("zagses")) if (!"DistrictCode".equals(q.query.get("attribute")) || q.query.get("value").equals(str(e.getAsJsonObject(), "district"))) out.add(e);
        return obj("items", out);
    }

    // ---- P40.41 a child's registration at an address

    /** Whether the civil registry holds the birth record of CHILD with PARENT as father or mother. */
    static boolean childOf(String child, String parent) {
        JsonObject r = records(child).getAsJsonObject("birthRecord");
        return r != null && (parent.equals(str(r.getAsJsonObject("father"), "iin")) || parent.equals(str(r.getAsJsonObject("mother"), "iin")));
    }

    /** P40.41: the estates of an owner in a region, by real estate code (rca) or by building and flat. */
    private static Object estates(Req q) {
        q.needUser();
        JsonObject b = q.json(), a = b.getAsJsonObject("addressType");
        JsonArray found = new JsonArray();
        for (JsonElement e : list(q.arg(1), "rnEstates")) {
            JsonObject o = e.getAsJsonObject();
            if (b.has("regionCode") ? str(b, "regionCode").equals(str(o, "regionCode")) : b.has("rca") ? str(b, "rca").equals(str(o, "rka"))
                    : a != null && str(a, "buildingNumber").equals(str(o, "buildingNumber")) && java.util.Objects.equals(str(a, "flatNumber"), str(o, "flatNumber"))) {
                o = o.deepCopy();
                o.remove("regionCode");
                o.remove("registered");
                found.add(o);
            }
        }
        return found;
    }
}
