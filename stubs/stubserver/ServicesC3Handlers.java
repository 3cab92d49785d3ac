// Stand-in server part for government services, part C3 (P65.07 foster family application, P66.01 school
// documents for a trip abroad): region levels, rooms of the address register, document uploads and the
// start of a P65.07 application, computed from stubs/data/servicesC_dict.json and the address register of servicesB.json.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServicesC3Handlers {
    private static final String P = "/e-services/(P65\\.07|P66\\.01)/rest";

    public static void register() {
        route("GET", P + "/dictionary/hierarchical", q -> obj("items", "0".equals(q.query.get("parentId")) ? ServicesCHandlers.dict("provinces") : where("areas", "parent", q.query.get("parentId"))));
        route("GET", P + "/ar/get-room-types", q -> ServicesHandlers.ar().get("roomTypes"));
        route("POST", P + "/ar/find-addressable-room-object", ServicesC3Handlers::room);
        route("POST", P + "/hed/upload-attachment", ServicesC3Handlers::upload);
        route("POST", "/e-services/(P65.07)/rest/app/start", ServicesC3Handlers::start);
        route("POST", "/e-services/P66.01/rest/zags/birth-with-authorized-user", ServicesC3Handlers::birth);
    }

    static JsonObject db() { return data("servicesC_dict").getAsJsonObject(); }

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
        for (JsonElement e : data("servicesB").getAsJsonObject().getAsJsonObject("ar").getAsJsonArray("buildings")) {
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
        JsonObject r = (JsonObject) ServicesCHandlers.birthRecord(q);
        if (r == null) return null;
        r = r.deepCopy();
        r.getAsJsonObject("child").add("name", ServicesCHandlers.person(str(q.json(), "iin")).get("name"));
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
