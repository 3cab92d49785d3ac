// Stand-in server part for the lookups of the pNNN and srNN services: queue positions, licences, receipts,
// documents, pharmacies, inspections and the other service-specific lookups, computed from stubs/data/lookups.json
// (dictionaries and the services' data) and stubs/data/lookups_by_iin.json (records by IIN).
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the listed e-services lookups by filtering the JSON that data("lookups") and
 * data("lookups_by_iin") return, and reports misses and bad input by throwing Fail with an HTTP
 * status. register, registerBirthLicenceAndResidence and registerFosterFamilyAndTripAbroad each
 * add their own routes, and handlers read a path's captured groups through q.arg. Some handlers
 * write into the objects that data returns (SR.06 reservations, P25.10 bookings, P6.40 requests
 * and document uploads), so later calls see those entries. payLicence and start accept only
 * document ids that an earlier upload recorded for the same IIN. Request numbers and the ids from
 * hedUpload draw on one shared counter, SEQ.
 */
public class LookupHandlers {
    /** The service codes of this part: its routes answer only for them. */
    private static final String P = "/e-services/(SR\\.0[1-8]|SR\\.1[04]|P2\\.0[89]|P2\\.1[05]|P21\\.0[19]|P25\\.10|P30\\.06|P30\\.10|P3\\.16|P33\\.01"
            + "|P40\\.07|P40\\.4[12]|P6\\.01|P6\\.40|P65\\.0[47]|P6\\.6[01]|P66\\.01|P90\\.01)/rest";
    private static final AtomicInteger SEQ = new AtomicInteger(1000);

    public static void register() {
        route("GET", P + "/dictionary/hierarchical/HIERARCHICAL_PROVINCE", q -> obj("items", dict("provinces")));
        route("GET", P + "/gbdfl/persons/(\\d{12})", q -> found(person(q.arg(2))));
        route("POST", P + "/gbdfl/persons", LookupHandlers::findPersons);
        route("POST", "/e-services/SR.01/rest/app/queue-position", LookupHandlers::housingQueue);
        route("POST", "/e-services/SR.02/rest/app/queue-position", LookupHandlers::kindergartenQueue);
        route("POST", "/e-services/SR.03/rest/app/licenses", LookupHandlers::licenses);
        route("POST", "/e-services/SR.04/rest/app/check-receipt", LookupHandlers::receipt);
        route("POST", "/e-services/SR.05/rest/app/check-document", LookupHandlers::document);
        route("POST", "/e-services/SR.07/rest/app/vehicle-inspections", LookupHandlers::inspection);
        route("GET", "/e-services/SR.08/rest/app/get-medicines(?:/(.+))?", LookupHandlers::medicines);
        route("POST", "/e-services/SR.08/rest/app/get-pharmacies", LookupHandlers::pharmacies);
        route("POST", "/e-services/SR.14/rest/app/send", LookupHandlers::departure);
        route("POST", "/e-services/P6.61/rest/app/status", LookupHandlers::pensionReserve);
        route("GET", "/e-services/(?:SR.06|P2.0[89]|P2.10)/rest/dictionary/hierarchical(/KATO)?", q -> "TAX_STRUCTURES".equals(q.query.get("type")) ? ServicesHandlers.hierarchical(q)
                : obj("items", kato(q.arg(1) != null || "".equals(q.query.get("parentId")) ? null : q.query.get("parentId"))));
        route("GET", "/e-services/(?:SR.06|P2.0[89]|P2.10)/rest/dictionary/linear/(POPULATION_SERVICE_CENTERS|POPULATION_SERVICE_CENTER_SERVICE)", LookupHandlers::centers);
        route("POST", "/e-services/SR.06/rest/app/get-available-dates", LookupHandlers::availableDates);
        route("POST", "/e-services/SR.06/rest/app/reserve-queue-con", LookupHandlers::reserve);
        route("POST", "/e-services/P30.10/rest/app/send", LookupHandlers::legalNames);
        route("GET", "/e-services/(P30.06|P21.09|P33.01)/rest/gbdul/organizations/(\\d{12})", q -> organization(q.arg(2)));
        route("GET", "/e-services/P25.10/rest/app/regions", q -> obj("regions", dict("testRegions")));
        route("GET", "/e-services/P25.10/rest/app/programs", q -> obj("programs", dict("testPrograms")));
        route("GET", "/e-services/P25.10/rest/app/schedule", LookupHandlers::testSchedule);
        route("GET", "/e-services/P25.10/rest/app/test-availability", LookupHandlers::testAvailability);
        route("POST", "/e-services/P25.10/rest/app/apply", LookupHandlers::testApply);
        route("POST", "/e-services/P25.10/rest/app/cancel", LookupHandlers::testCancel);
        route("GET", "/e-services/(P40.41|P40.42)/rest/rn/dictionary/address", q -> obj("items", dict("rnRegions")));
        route("POST", "/e-services/P40.42/rest/rn/get-estates/(\\d{12})", LookupHandlers::estatesInRegion);
        route("GET", "/e-services/P40.42/rest/gbdfl/find-registered-people/(\\w+)", LookupHandlers::registeredPeople);
        route("POST", "/e-services/P6.40/rest/gcvp/is-social-pay-fact", q -> records(str(q.json(), "iin")).has("socialPayStatus"));
        route("GET", "/e-services/P6.40/rest/gcvp/department-code/(\\w+)", q -> found(data("lookups").getAsJsonObject().getAsJsonObject("employmentDepartments").get(q.arg(1))));
        route("GET", "/e-services/P6.40/rest/gcvp/social-pay-status/(\\d{12})", q -> obj("status", records(q.arg(1)).has("socialPayStatus") ? records(q.arg(1)).get("socialPayStatus").getAsInt() : 0));
        route("GET", "/e-services/P6.40/rest/current-user", LookupHandlers::registryAddress);
        route("POST", "/e-services/P6.40/rest/app/xml-jobless", LookupHandlers::joblessXml);
        route("POST", "/e-services/P6.40/rest/app/send-jobless", LookupHandlers::sendJobless);
        route("GET", "/e-services/P6.40/rest/app/jobless-results/(\\w+)", LookupHandlers::joblessResult);
        route("GET", "/e-services/P6.40/rest/request-states/(\\w+)", LookupHandlers::joblessState);
        route("GET", "/e-services/P3.16/rest/rn/person-real-estate", q -> list(str(q.needUser(), "iin"), "realEstates"));
        route("GET", "/e-services/P90.01/rest/dictionary/linear/FORESTRY_AND_FAUNA_TERRITORIAL_INSPECTIONS", q -> obj("items", dict("forestryInspections")));
        route("POST", P + "/hed/upload", LookupHandlers::hedUpload);
        route("POST", "/e-services/P2.09/rest/zags/divorce", LookupHandlers::divorce);
        route("POST", "/e-services/P2.08/rest/zags/adoption", LookupHandlers::adoption);
        route("POST", "/e-services/P2.10/rest/zags/birth-with-authorized-user", LookupHandlers::birthRecord);
        route("GET", "/e-services/P21.09/rest/dictionary/linear/DICTIONARY_KNP/?", q -> obj("items", dict("knp2109")));
        route("GET", "/e-services/P21.09/rest/dictionary/hierarchical(/P2109_TAXPAYMENTINFO_FL)?", q -> "TAX_STRUCTURES".equals(q.query.get("type"))
                ? ServicesHandlers.hierarchical(q) : obj("items", kbk(q.arg(1) != null ? "" : q.query.get("parentId"))));
        route("POST", "/e-services/(P21.09)/rest/app/send", LookupHandlers::payTax);
    }

    /** A document uploaded as multipart form data (file, document-name, document-type): its id in the document store. */
    static Object hedUpload(Req q) {
        q.needUser();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"document-name\"\r\n[^\r]*\r\n\r\n([^\r]+)").matcher(q.body);
        if (!q.body.contains("name=\"file\"") || !m.find()) throw new Fail(400, "file and document-name are required");
        return obj("documentId", "HED-" + SEQ.incrementAndGet(), "documentName", m.group(1));
    }

    /** The user's divorce record with the spouse of the IIN asked (204 when there is none). */
    static Object divorce(Req q) {
        String iin = str(q.json(), "iin");
        for (JsonElement e : list(str(q.needUser(), "iin"), "divorces")) {
            JsonObject r = e.getAsJsonObject();
            if (iin != null && (iin.equals(str(r.getAsJsonObject("man"), "iin")) || iin.equals(str(r.getAsJsonObject("woman"), "iin")))) return r;
        }
        return null;
    }

    /** The user's adoption record of the child named and born as asked (204 when there is none). */
    static Object adoption(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : list(str(q.needUser(), "iin"), "adoptions")) {
            JsonObject r = e.getAsJsonObject().deepCopy(), c = r.getAsJsonObject("child"), n = c.getAsJsonObject("name");
            if (str(n, "lastName").equals(str(b, "lastName")) && str(n, "firstName").equals(str(b, "firstName")) && str(n, "middleName").equals(str(b, "middleName"))
                    && millis(str(c, "birthDate")) == b.get("dateOfBirth").getAsLong()) {
                c.addProperty("birthDate", millis(str(c, "birthDate")));
                return r;
            }
        }
        return null;
    }

    /** The birth record of a child of the signed-in user (204 when there is none). */
    static Object birthRecord(Req q) {
        String iin = str(q.json(), "iin"), me = str(q.needUser(), "iin");
        JsonObject r = records(iin).getAsJsonObject("birthRecord");
        return r != null && (me.equals(iin) || str(r.getAsJsonObject("father"), "iin").equals(me) || str(r.getAsJsonObject("mother"), "iin").equals(me)) ? r : null;
    }

    static JsonArray kbk(String parent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : dict("kbk2109")) if (parent.equals(str(e.getAsJsonObject(), "parentId"))) out.add(e);
        return out;
    }

    /** P21.09: a tax payment of the entered amount for a person or an organisation, waiting for payment. */
    static Object payTax(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        if (str(b, "kbkid") == null || !b.has("knpId") || b.get("amount").getAsFloat() <= 0) throw new Fail(400, "KBK, KNP and amount are required");
        return ServicesHandlers.transaction(ServicesHandlers.newRequest(str(u, "iin"), q.arg(1), b, "WAITING_FOR_PAYMENT", b.get("amount").getAsFloat()));
    }

    // ---- data

    static JsonArray dict(String name) { return data("lookups").getAsJsonObject().getAsJsonArray(name); }

    /** The records of this part for an IIN (an empty object when there are none). */
    static JsonObject records(String iin) {
        JsonElement e = iin == null ? null : data("lookups_by_iin").getAsJsonObject().get(iin);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    static JsonArray list(String iin, String name) {
        JsonElement e = records(iin).get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    static String newNumber(String code) { return code.replace(".", "") + LocalDate.now().getYear() + SEQ.incrementAndGet(); }

    static Object found(Object o) {
        if (o == null) throw new Fail(404, "not found");
        return o;
    }

    /** A user or a person of the citizen register (persons.json), in the PersonShort shape. */
    static JsonObject person(String iin) {
        JsonObject p = ServicesHandlers.personRecord(iin);
        if (p == null) return null;
        LocalDate birth = LocalDate.parse(str(p, "birthDate"));
        int age = Period.between(birth, LocalDate.now()).getYears();
        String gender = p.has("gender") ? str(p, "gender") : "3456".indexOf(iin.charAt(6)) % 2 == 0 ? "MALE" : "FEMALE";
        return obj("iin", iin, "name", obj("lastName", str(p, "lastName"), "firstName", str(p, "firstName"), "middleName", str(p, "middleName")),
                "dateOfBirth", millis(str(p, "birthDate")), "gender", gender, "currentAge", age, "capable", age >= 18, "hasActualDocuments", true, "status", "ALIVE");
    }

    static JsonArray allPersons() {
        JsonArray a = new JsonArray();
        for (JsonElement u : users()) a.add(person(str(u.getAsJsonObject(), "iin")));
        for (JsonElement e : data("persons").getAsJsonArray()) a.add(person(str(e.getAsJsonObject(), "iin")));
        return a;
    }

    /** Persons whose names match (case-insensitive; middle name only when given) and who were born on that day. */
    static JsonArray personsByName(String first, String middle, String last, long birth) {
        JsonArray a = new JsonArray();
        LocalDate day = java.time.Instant.ofEpochMilli(birth).atZone(java.time.ZoneOffset.UTC).toLocalDate();
        for (JsonElement e : allPersons()) {
            JsonObject p = e.getAsJsonObject(), n = p.getAsJsonObject("name");
            LocalDate born = java.time.Instant.ofEpochMilli(p.get("dateOfBirth").getAsLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            if (str(n, "firstName").equalsIgnoreCase(first) && str(n, "lastName").equalsIgnoreCase(last) && Math.abs(born.toEpochDay() - day.toEpochDay()) <= 1
                    && (middle == null || middle.isEmpty() || middle.equalsIgnoreCase(str(n, "middleName")))) a.add(p);
        }
        return a;
    }

    private static Object findPersons(Req q) {
        JsonObject b = q.json();
        return obj("persons", personsByName(str(b, "firstName"), str(b, "middleName"), str(b, "lastName"), b.get("birthDate").getAsLong()));
    }

    // ---- SR.01 housing queue, SR.02 kindergarten queue

    private static Object housingQueue(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : list(str(b, "iin"), "housingQueues")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "regionCode").equals(str(b, "regionCode")))
                return obj("requestNumber", newNumber("SR.01"), "queueDate", millis(str(r, "queueDate")), "queuePosition", str(r, "queuePosition"),
                        "queueNameRu", str(r, "queueNameRu"), "queueNameKz", str(r, "queueNameKz"));
        }
        throw new Fail(404, "no queue position");
    }

    private static Object kindergartenQueue(Req q) {
        JsonObject b = q.json();
        JsonArray found = new JsonArray();
        for (JsonElement p : personsByName(str(b, "firstName"), null, str(b, "lastName"), Long.parseLong(str(b, "birthDate"))))
            for (JsonElement e : list(str(p.getAsJsonObject(), "iin"), "kindergartenQueues"))
                if (str(e.getAsJsonObject(), "regionCode").equals(str(b, "regionCode"))) found.add(e);
        if (found.size() == 0) throw new Fail(404, "no queue position");
        return obj("requestNumber", newNumber("SR.02"), "positionList", found);
    }

    // ---- SR.03 licences, SR.04 receipts

    private static Object licenses(Req q) {
        JsonObject b = q.json();
        String iin = str(b, "uin"), no = str(b, "nikadUindrNumber");
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> rec : data("lookups_by_iin").getAsJsonObject().entrySet())
            if (iin.isEmpty() || iin.equals(rec.getKey()))
                for (JsonElement e : list(rec.getKey(), "licenses")) {
                    JsonObject l = e.getAsJsonObject().deepCopy();
                    if (!no.isEmpty() && !no.equals(str(l, "nicadNumber")) && !no.equals(str(l, "licenceNumber"))) continue;
                    for (String d : new String[]{"issueDate", "validityStartDate", "validityEndDate"}) if (l.has(d)) l.addProperty(d, millis(str(l, d)));
                    found.add(l);
                }
        return obj("requestNumber", newNumber("SR.03"), "licenses", found);
    }

    private static Object receipt(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : list(str(b, "uin"), "receipts")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (str(r, "receiptId").equals(str(b, "receiptId"))) {
                r.addProperty("payDate", millis(str(r, "payDate")));
                return r;
            }
        }
        throw new Fail(404, "receipt not found");
    }

    // ---- SR.05 documents, SR.07 inspections

    private static Object document(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : list(str(b, "uin"), "documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!str(d, "requestNumber").equals(str(b, "requestNumber"))) continue;
            JsonArray urls = new JsonArray();
            for (JsonElement l : d.getAsJsonArray("languages"))
                urls.add(obj("languageCode", l.getAsString(), "url", Server.start() + "/e-services/SR.05/result/" + str(d, "requestNumber") + ".pdf"));
            return obj("requestNumber", str(d, "requestNumber"), "creationDate", millis(str(d, "creationDate")), "userName", str(d, "userName"), "downloadUrls", urls);
        }
        throw new Fail(404, "document not found");
    }

    private static Object inspection(Req q) {
        String plate = str(q.json(), "vehicleNumber").replace(" ", "").toUpperCase();
        for (Map.Entry<String, JsonElement> rec : data("lookups_by_iin").getAsJsonObject().entrySet())
            for (JsonElement e : list(rec.getKey(), "vehicles")) {
                JsonObject v = e.getAsJsonObject();
                if (!plate.equals(str(v, "vehicleNumber"))) continue;
                long until = millis(str(v, "expirationDate"));
                return obj("requestNumber", newNumber("SR.07"), "vehicleNumber", plate, "vehicleModel", str(v, "vehicleModel"), "date", millis(str(v, "date")),
                        "expirationDate", until, "conclusion", v.get("conclusion").getAsBoolean());
            }
        throw new Fail(404, "no inspection");
    }

    // ---- SR.08 medicines and pharmacies

    private static Object medicines(Req q) {
        if (q.arg(1) == null) return new JsonArray();   // an empty name finds none
        String name = java.net.URLDecoder.decode(q.arg(1), java.nio.charset.StandardCharsets.UTF_8).toLowerCase();
        JsonArray a = new JsonArray();
        for (JsonElement e : dict("medicines")) if (str(e.getAsJsonObject(), "name").toLowerCase().contains(name)) a.add(e);
        return a;
    }

    /** Pharmacies that hold at least one of the medicines, with their prices and the sum of those. */
    private static Object pharmacies(Req q) {
        JsonArray ids = q.json().getAsJsonArray("medicineIds"), found = new JsonArray();
        for (JsonElement e : dict("pharmacies")) {
            JsonObject ph = e.getAsJsonObject(), prices = ph.getAsJsonObject("prices");
            JsonArray meds = new JsonArray();
            double sum = 0;
            for (JsonElement id : ids)
                if (prices.has(id.getAsString())) {
                    meds.add(obj("id", id.getAsInt(), "amount", str(prices, id.getAsString())));
                    sum += prices.get(id.getAsString()).getAsDouble();
                }
            if (meds.size() == 0) continue;
            found.add(obj("name", str(ph, "name"), "address", str(ph, "address"), "telephone", str(ph, "telephone"), "coordinate", ph.get("coordinate"),
                    "updateDate", millis(str(ph, "updateDate")), "medicines", meds, "summaryNumber", meds.size() + "/" + ids.size(), "summaryPrice", String.valueOf(sum)));
        }
        return obj("requestNumber", SEQ.incrementAndGet(), "pharmacies", found);
    }

    // ---- SR.14 departure ban check

    private static Object departure(Req q) {
        String who = str(q.json(), "requestedIinOrBin");
        JsonArray rows = new JsonArray();
        int bans = 0;
        for (JsonElement e : list(who, "enforcements")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            for (String d : new String[]{"ipStartDate", "banStartDate"}) if (r.has(d)) r.addProperty(d, millis(str(r, d)));
            if (r.remove("ban").getAsBoolean()) bans++;
            rows.add(r);
        }
        return obj("requestNumber", newNumber("SR.14"), "ipCount", rows.size(), "banCount", bans, "rows", rows);
    }

    // ---- P6.61 pension reserve status on a date

    private static Object pensionReserve(Req q) {
        JsonObject b = q.json();
        String iin = str(b, "iin");
        if (iin == null || !iin.matches("\\d{12}")) return obj("requestStatus", "VALIDATION_ERROR");
        JsonObject r = records(iin).getAsJsonObject("pensionReserve");
        boolean holds = r != null && b.get("pensionReserveDate").getAsLong() >= millis(str(r, "from"));
        return obj("requestStatus", "SUCCESS", "g28Response", holds
                ? obj("iin", iin, "category", r.get("category").getAsInt(), "reasonCode", r.get("reasonCode").getAsInt(), "reasonRu", str(r, "reasonRu"), "reasonKz", str(r, "reasonKz"))
                : obj("iin", iin, "category", 0, "reasonCode", 0, "reasonRu", "Не является получателем выплат из резерва на эту дату", "reasonKz", "Осы күнге резервтен төлем алушы емес"));
    }

    // ---- SR.06 service centre reservation

    private static JsonArray kato(String parent) {
        JsonArray a = new JsonArray();
        for (JsonElement e : dict("kato")) if (java.util.Objects.equals(parent, str(e.getAsJsonObject(), "parent"))) a.add(e);
        return a;
    }

    private static JsonObject center(String code) {
        for (JsonElement e : dict("serviceCenters")) if (str(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        throw new Fail(404, "no service centre " + code);
    }

    /** The centres of a region, or the services of a centre. */
    private static Object centers(Req q) {
        JsonArray a = new JsonArray();
        String value = q.query.get("value");
        if (q.arg(1).equals("POPULATION_SERVICE_CENTERS")) {
            for (JsonElement e : dict("serviceCenters")) if (str(e.getAsJsonObject(), "region").equals(value)) a.add(e);
        } else {
            JsonArray ids = center(value).getAsJsonArray("services");
            for (JsonElement e : dict("centerServices")) if (ids.contains(e.getAsJsonObject().get("id"))) a.add(e);
        }
        return obj("items", a);
    }

    /** The next five working days from tomorrow, each at 09:00. */
    private static Object availableDates(Req q) {
        center(str(q.json(), "populationServiceCenterCode"));
        JsonArray a = new JsonArray();
        for (LocalDate d = LocalDate.now().plusDays(1); a.size() < 5; d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6) a.add(d.atTime(9, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        return a;
    }

    private static Object reserve(Req q) {
        q.needUser();
        JsonObject b = q.json();
        JsonObject c = center(str(b, "populationServiceCenterCode"));
        if (!c.getAsJsonArray("services").contains(b.get("purposeOfVisitId"))) throw new Fail(400, "service not offered here");
        if (person(str(b, "iin")) == null) throw new Fail(404, "no person " + str(b, "iin"));
        for (Map.Entry<String, JsonElement> rec : data("lookups_by_iin").getAsJsonObject().entrySet())
            for (JsonElement r : list(rec.getKey(), "reservations"))
                if (str(r.getAsJsonObject(), "center").equals(str(c, "code")) && r.getAsJsonObject().get("startDate").equals(b.get("startDate"))) throw new Fail(409, "this time is already taken");
        JsonObject r = obj("reservationNumber", newNumber("SR.06"), "reservationStartDate", b.get("startDate").getAsLong(), "reservationEndDate", b.get("endDate").getAsLong(),
                "address", str(c, "address"));
        JsonObject all = data("lookups_by_iin").getAsJsonObject();
        if (!all.has(str(b, "iin"))) all.add(str(b, "iin"), new JsonObject());
        JsonArray mine = list(str(b, "iin"), "reservations");
        mine.add(obj("center", str(c, "code"), "startDate", b.get("startDate"), "number", str(r, "reservationNumber")));
        all.getAsJsonObject(str(b, "iin")).add("reservations", mine);
        return r;
    }

    // ---- P30.10 legal entity name check: registered organisations whose name holds either of the names

    private static Object legalNames(Req q) {
        JsonObject b = q.json();
        String ru = str(b, "nameRu").toLowerCase(), kz = str(b, "nameKz").toLowerCase();
        JsonArray a = new JsonArray();
        for (JsonElement e : dict("organizations")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("oo").getAsBoolean() != b.get("oo").getAsBoolean()) continue;
            if (str(o, "orgNameRu").toLowerCase().contains(ru) || str(o, "orgNameKz").toLowerCase().contains(kz))
                a.add(obj("orgName", str(o, "orgNameRu"), "orgType", str(o, "orgType")));
        }
        return a;
    }

    // ---- organisations by BIN (an unknown BIN answers with a message, read as description or status.description, and no bin)

    private static Object organization(String bin) {
        for (JsonElement e : dict("organizations")) {
            JsonObject o = e.getAsJsonObject();
            if (bin.equals(str(o, "bin")))
                return obj("bin", bin, "fullName", str(o, "orgNameRu"), "address", str(o, "address"), "status", obj("description", text(str(o, "status"))));
        }
        JsonObject message = text("Организация с БИН " + bin + " не найдена");
        return obj("description", message, "status", obj("description", message));
    }

    static JsonObject text(String ru) { return obj("ruText", ru, "kkText", ru, "enText", ru); }

    // ---- P25.10 language test booking: free places on the next working days; one booking per programme

    private static JsonArray bookings(String iin) {
        JsonObject all = data("lookups_by_iin").getAsJsonObject();
        if (!all.has(iin)) all.add(iin, new JsonObject());
        JsonObject r = all.getAsJsonObject(iin);
        if (!r.has("languageTests")) r.add("languageTests", new JsonArray());
        return r.getAsJsonArray("languageTests");
    }

    static long at(String date, String time) { return LocalDate.parse(date).atTime(java.time.LocalTime.parse(time)).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static int booked(String program, String region, long when) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : data("lookups_by_iin").getAsJsonObject().entrySet())
            for (JsonElement b : list(e.getKey(), "languageTests")) {
                JsonObject o = b.getAsJsonObject();
                if (str(o, "programCode").equals(program) && str(o, "regionCode").equals(region) && at(str(o, "dateTest"), str(o, "timeTest")) == when) n++;
            }
        return n;
    }

    private static JsonObject program(String code) {
        for (JsonElement e : dict("testPrograms")) if (str(e.getAsJsonObject(), "kodeProgramm").equals(code)) return e.getAsJsonObject();
        throw new Fail(404, "no programme " + code);
    }

    private static Object testSchedule(Req q) {
        String program = q.query.get("programCode"), region = q.query.get("regionCode");
        int places = program(program).get("places").getAsInt();
        JsonArray days = new JsonArray();
        for (LocalDate d = LocalDate.now().plusDays(1); days.size() < 3; d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() > 5) continue;
            JsonArray times = new JsonArray();
            for (String t : new String[]{"10:00", "15:00"}) {
                long when = at(d.toString(), t);
                int free = places - booked(program, region, when);
                if (free > 0) times.add(obj("timeTest", when, "mesta", free));
            }
            days.add(obj("dateTest", at(d.toString(), "00:00"), "times", times));
        }
        return obj("raspisanie", obj("isRaspis", true, "dateRaspises", days));
    }

    private static Object testAvailability(Req q) {
        String iin = str(q.needUser(), "iin");
        program(q.query.get("programCode"));
        for (JsonElement b : bookings(iin)) {
            JsonObject o = b.getAsJsonObject();
            if (str(o, "programCode").equals(q.query.get("programCode")))
                return obj("result", obj("razreshTest", false, "codeOtv", "3", "timeTest", at(str(o, "dateTest"), str(o, "timeTest"))));
        }
        return obj("result", obj("razreshTest", true, "codeOtv", "0"));
    }

    private static Object testApply(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject t = q.json().getAsJsonObject("testirInfo");
        String program = str(t.getAsJsonObject("kodProgramm"), "code"), region = str(t.getAsJsonObject("region"), "code");
        long when = t.get("timeTest").getAsLong();
        java.time.LocalDateTime at = java.time.Instant.ofEpochMilli(when).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime();
        if (booked(program, region, when) >= program(program).get("places").getAsInt()) throw new Fail(409, "no free places");
        for (JsonElement b : bookings(iin)) if (str(b.getAsJsonObject(), "programCode").equals(program)) throw new Fail(409, "already booked");
        String number = str(ServicesHandlers.newRequest(iin, "P25.10", q.json(), "IN_PROCESSING", 0), "requestNumber");   // its state is read as any request's
        bookings(iin).add(obj("programCode", program, "regionCode", region, "dateTest", at.toLocalDate().toString(), "timeTest", at.toLocalTime().toString(), "requestNumber", number));
        return obj("requestNumber", number);
    }

    private static Object testCancel(Req q) {
        JsonArray b = bookings(str(q.needUser(), "iin"));
        boolean removed = false;
        for (int i = b.size() - 1; i >= 0; i--)
            if (str(b.get(i).getAsJsonObject(), "programCode").equals(str(q.json(), "programCode"))) { b.remove(i); removed = true; }
        return obj("result", obj("isOtmena", removed));
    }

    // ---- P40.42 estates of the declarant in a region, and the people registered at one of them

    private static Object estatesInRegion(Req q) {
        String iin = q.arg(1);
        if (!iin.equals(str(q.needUser(), "iin"))) throw new Fail(403, "not your estates");
        JsonArray a = new JsonArray();
        for (JsonElement e : list(iin, "rnEstates")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!str(o, "regionCode").equals(str(q.json(), "regionCode"))) continue;
            o.remove("regionCode");
            o.remove("registered");
            a.add(o);
        }
        return a;
    }

    private static Object registeredPeople(Req q) {
        q.needUser();
        JsonArray persons = new JsonArray();
        for (Map.Entry<String, JsonElement> rec : data("lookups_by_iin").getAsJsonObject().entrySet())
            for (JsonElement e : list(rec.getKey(), "rnEstates")) {
                if (!str(e.getAsJsonObject(), "rka").equals(q.arg(1))) continue;
                for (JsonElement r : e.getAsJsonObject().getAsJsonArray("registered")) {
                    JsonObject p = person(str(r.getAsJsonObject(), "iin")), n = p.getAsJsonObject("name");
                    persons.add(obj("iin", str(p, "iin"), "surname", str(n, "lastName"), "name", str(n, "firstName"), "patronymic", str(n, "middleName"),
                            "birthDate", p.get("dateOfBirth").getAsLong(), "addressBeginDate", millis(str(r.getAsJsonObject(), "since")), "temporaryAddress", false));
                }
            }
        return obj("messageResult", obj("code", persons.size() == 0 ? "00001" : "00000"), "persons", persons);
    }

    // ---- P6.40 unemployment certificate: the declarant's registry address and the XML to sign

    private static Object registryAddress(Req q) {
        JsonObject a = q.needUser().getAsJsonObject("profile").getAsJsonArray("addressList").get(0).getAsJsonObject();
        return obj("info", obj("person", obj("registryAddress", obj(
                "region", obj("code", str(a, "regionCode"), "name", str(a.getAsJsonObject("regionName"), "ruText")),
                "district", obj("code", str(a, "districtsCode"), "name", str(a.getAsJsonObject("districtsName"), "ruText")),
                "city", str(a, "city"), "street", str(a, "street"), "building", str(a, "building"), "flat", str(a, "flat")))));
    }

    private static Object joblessXml(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        if (!str(u, "iin").equals(str(b, "iin"))) throw new Fail(403, "only for oneself");
        return obj("xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><joblessRequest><declarantUin>" + str(b, "declarantUin") + "</declarantUin><iin>" + str(b, "iin")
                + "</iin><requestDate>" + System.currentTimeMillis() + "</requestDate></joblessRequest>");
    }

    /** The signed request: a valid signature of the declarant's own key; registered as unemployed unless a social payment is on record. */
    private static Object sendJobless(Req q) throws Exception {
        String iin = str(q.needUser(), "iin"), xml = str(q.json(), "xml");
        if (!iin.equals(Server.text(signedBy(xml, iin), "iin"))) throw new Fail(400, "signature not valid");
        String number = newNumber("P6.40");
        JsonArray mine = list(iin, "joblessRequests");
        mine.add(obj("requestNumber", number, "registrationDate", System.currentTimeMillis(), "unemployed", !records(iin).has("socialPayStatus")));
        JsonObject all = data("lookups_by_iin").getAsJsonObject();
        if (!all.has(iin)) all.add(iin, new JsonObject());
        all.getAsJsonObject(iin).add("joblessRequests", mine);
        return obj("requestNumber", number);
    }

    /** The state of a signed unemployment request: in processing at the employment centre. */
    private static Object joblessState(Req q) {
        JsonObject u = q.needUser();
        for (JsonElement e : list(str(u, "iin"), "joblessRequests"))
            if (str(e.getAsJsonObject(), "requestNumber").equals(q.arg(1)))
                return ServicesHandlers.state(u, obj("status", "IN_PROCESSING", "code", "P6.40", "requestNumber", q.arg(1), "created", e.getAsJsonObject().get("registrationDate")));
        throw new Fail(404, "no request " + q.arg(1));
    }

    private static Object joblessResult(Req q) {
        String iin = str(q.needUser(), "iin");
        for (JsonElement e : list(iin, "joblessRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "requestNumber").equals(q.arg(1))) continue;
            JsonObject p = person(iin), n = p.getAsJsonObject("name");
            JsonObject a = user(iin).getAsJsonObject("profile").getAsJsonArray("addressList").get(0).getAsJsonObject();
            return obj("declarantUin", iin, "iin", iin, "personName", obj("lastName", str(n, "lastName"), "firstName", str(n, "firstName"), "middleName", str(n, "middleName")),
                    "dateOfBirth", p.get("dateOfBirth").getAsLong(), "registrationDate", r.get("registrationDate").getAsLong(), "unemployed", r.get("unemployed").getAsBoolean(),
                    "divisionName", "Центр занятости населения, " + str(a.getAsJsonObject("regionName"), "ruText"), "employmentCategory", "Безработный", "docsList", new JsonArray());
        }
        throw new Fail(404, "no request " + q.arg(1));
    }

    // ---- P2.15 (a newborn's birth registration with the
    // father's details), P40.07 (driving licence replacement), P40.41 (a child's registration at an address),
    // computed from stubs/data/lookups.json, the records by IIN (lookups_by_iin.json) and the citizen register (persons).
    private static final String P215 = "/e-services/P2.15/rest";
    private static final String P4007 = "/e-services/P40.07/rest";

    /** P2.15 (a newborn's birth registration), P40.07 (driving licence replacement) and P40.41 (a child's registration at an address). */
    public static void registerBirthLicenceAndResidence() {
        route("GET", P215 + "/zags/married/(\\d{12})", q -> obj("isMarried", spouse(q.arg(1)) != null));
        route("GET", P215 + "/zags/spouse/(\\d{12})/(\\d{12})", q -> obj("isMarried", q.arg(1).equals(spouse(q.arg(2)))));
        route("GET", P215 + "/mz/birth-cert/(\\d{12})", LookupHandlers::birthCertificates);
        route("GET", P215 + "/app/validate-mother/(\\d{12})", q -> obj("errCode", mother(q.arg(1)) ? "0" : "1"));
        route("GET", P215 + "/mz/child-age/(.+)/(\\d+)", LookupHandlers::childAge);
        route("GET", P215 + "/dictionary/hierarchical", q -> obj("items", db().get("zagsDistricts")));
        route("GET", P215 + "/dictionary/linear/ZAGSES", LookupHandlers::zagses);
        route("GET", P215 + "/dictionary/linear/(ZAGS_EDUCATION|ZAGS_PROFIT)", q -> obj("items", db().get(q.arg(1))));
        route("GET", P4007 + "/app/get-drive-license", LookupHandlers::driveLicense);
        route("GET", P4007 + "/app/get-disability-info", q -> mine(q, "disabilities"));
        route("GET", P4007 + "/app/get-penalties-info", q -> orEmpty(mine(q, "licencePenalties")));
        route("GET", P4007 + "/app/get-divestments-info", q -> obj("tDivestment", orEmpty(mine(q, "divestments"))));
        route("GET", P4007 + "/current-user", LookupHandlers::licenceHolder);
        route("GET", P4007 + "/app/get-scons", q -> db().get("scons"));
        route("GET", "/e-services/(P40.07)/rest/app/static-cost-data", q -> cost(q));
        route("POST", P4007 + "/hed/upload-attachment", LookupHandlers::uploadImage);
        route("GET", P4007 + "/dictionary/hierarchical", ServicesHandlers::hierarchical);
        route("POST", "/e-services/(P40.07)/rest/app/pay", LookupHandlers::payLicence);
        route("GET", "/e-services/P40.41/rest/zags/birth-with-authorized-user/(\\d{12})", q -> obj("actRecordExist", childOf(q.arg(1), str(q.needUser(), "iin"))));
        route("POST", "/e-services/P40.41/rest/rn/get-estates/(\\d{12})", LookupHandlers::estates);
    }

    static JsonObject db() { return data("lookups").getAsJsonObject(); }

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

    /** A photo or signature: only a PNG or JPEG image goes into the document store (upload). */
    private static Object uploadImage(Req q) {
        byte[] file = java.util.Base64.getMimeDecoder().decode(str(q.json(), "file"));
        boolean image = file.length > 3 && (file[0] == (byte) 0x89 && file[1] == 'P' || file[0] == (byte) 0xFF && file[1] == (byte) 0xD8);
        if (!image) throw new Fail(400, "a PNG or JPEG image of the declarant is required");
        return upload(q);
    }

    /** The replacement request with the photo and signature uploaded by the user, waiting for its fee. */
    private static Object payLicence(Req q) {
        JsonObject u = q.needUser(), b = q.json();
        for (String k : new String[]{"imageVUFace", "imageVUSign"})
            if (!uploads(str(u, "iin")).contains(b.getAsJsonObject(k).get("documentId"))) throw new Fail(400, "photo and signature must be uploaded first");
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
        JsonObject p = person(iin);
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

    // ---- P65.07 foster family application and P66.01 school
    // documents for a trip abroad: region levels, rooms of the address register, document uploads and the
    // start of a P65.07 application, computed from stubs/data/lookups.json and the address register of registry.json.
    private static final String P6507_P6601 = "/e-services/(P65\\.07|P66\\.01)/rest";

    /** P65.07 (foster family application) and P66.01 (school documents for a trip abroad). */
    public static void registerFosterFamilyAndTripAbroad() {
        route("GET", P6507_P6601 + "/dictionary/hierarchical", q -> obj("items", "0".equals(q.query.get("parentId")) ? dict("provinces") : where("areas", "parent", q.query.get("parentId"))));
        route("GET", P6507_P6601 + "/ar/get-room-types", q -> ServicesHandlers.ar().get("roomTypes"));
        route("POST", P6507_P6601 + "/ar/find-addressable-room-object", LookupHandlers::room);
        route("POST", P6507_P6601 + "/hed/upload-attachment", LookupHandlers::upload);
        route("POST", "/e-services/(P65.07)/rest/app/start", LookupHandlers::start);
        route("POST", "/e-services/P66.01/rest/zags/birth-with-authorized-user", LookupHandlers::birth);
    }

    static JsonArray where(String kind, String key, String value) {
        JsonArray a = new JsonArray();
        for (JsonElement e : db().getAsJsonArray(kind)) if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) a.add(e);
        return a;
    }

    static JsonArray uploads(String iin) {
        JsonObject all = db().getAsJsonObject("uploads");
        if (!all.has(iin)) all.add(iin, new JsonArray());
        return all.getAsJsonArray(iin);
    }

    /** A room of a registered building (of the given type, unless 0): it is addressed through its building's RCA, the app adds the room's number to the text. */
    private static Object room(Req q) {
        JsonObject b = q.json();
        for (JsonElement e : data("registry").getAsJsonObject().getAsJsonObject("ar").getAsJsonArray("buildings")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "unit").equals(str(b, "atUnitId")) || !str(h, "geonim").equals(str(b, "geonimId")) || !str(h, "number").equals(str(b, "number"))) continue;
            for (JsonElement r : where("rooms", "building", str(h, "id")))
                if (str(r.getAsJsonObject(), "number").equals(str(b, "roomNumber")) && ("0".equals(str(b, "roomCode")) || str(r.getAsJsonObject(), "type").equals(str(b, "roomCode"))))
                    return obj("id", r.getAsJsonObject().get("id"), "rca", str(h, "rca"));
        }
        return null;
    }

    /** A document of the signed-in user, sent as Base64 in JSON (P40.07's images too): its id in the document store. */
    static Object upload(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject b = q.json();
        if (!iin.equals(str(b, "iin")) || str(b, "name") == null || str(b, "type") == null || java.util.Base64.getMimeDecoder().decode(str(b, "file")).length == 0)
            throw new Fail(400, "file, name, type and the user's IIN are required");
        String id = "HED-" + hex(6);
        uploads(iin).add(id);
        return obj("documentId", id, "processStatus", obj("code", "0", "status", "SUCCESS", "message", str(b, "name")));
    }

    /** The birth record of the user's child (as for P2.10), with the child's name from the citizen database. */
    private static Object birth(Req q) {
        JsonObject r = (JsonObject) birthRecord(q);
        if (r == null) return null;
        r = r.deepCopy();
        r.getAsJsonObject("child").add("name", person(str(q.json(), "iin")).get("name"));
        return r;
    }

    /** P65.07: the application of the signed-in user, with a region, a phone, an email and own uploaded health and education documents. */
    private static Object start(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject b = q.json();
        if (!iin.equals(str(b, "declarantUin")) || str(b, "declarantRegionId") == null || b.getAsJsonArray("declarantPhones").size() == 0 || str(b, "declarantEmail") == null)
            throw new Fail(400, "declarant, region, phone and email are required");
        for (String docs : new String[]{"declarantMedicalInfo", "educationScanDocIds"}) if (b.getAsJsonArray(docs).size() == 0) throw new Fail(400, docs + " is required");
        for (String docs : new String[]{"declarantMedicalInfo", "spouseMedicalInfo", "educationScanDocIds"})
            for (JsonElement d : b.getAsJsonArray(docs)) if (!uploads(iin).contains(d)) throw new Fail(400, "unknown document " + d.getAsString());
        return obj("requestNumber", str(ServicesHandlers.newRequest(iin, q.arg(1), b, "IN_PROCESSING", 0), "requestNumber"));
    }
}
