// Stand-in server part for government services, part C2: P2.15 (birth benefit), P40.07 (driving
// licence replacement) and P40.41 (a child's registration at an address).
package stubserver;

import static stubserver.Server.*;
import static stubserver.ServicesCHandlers.list;
import static stubserver.ServicesCHandlers.records;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServicesC2Handlers {
    public static void register() {
        route("GET", "/e-services/P40.41/rest/zags/birth-with-authorized-user/(\\d{12})", q -> obj("actRecordExist", childOf(q.arg(1), str(q.needUser(), "iin"))));
        route("POST", "/e-services/P40.41/rest/rn/get-estates/(\\d{12})", ServicesC2Handlers::estates);
    }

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
