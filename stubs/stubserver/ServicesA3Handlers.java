// Stand-in server part for the common flow of the e-services, part A3: the budget payments
// (P20.45-P20.47) and the already-paid check. Data in stubs/data/servicesA3.json.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServicesA3Handlers {
    private static final String PAY = "/e-services/(P20\\.4[5-7]p?)/rest";

    public static void register() {
        route("GET", PAY + "/dictionary/static-cost-data", q -> { q.needUser(); return obj("data", a3().getAsJsonObject("payCosts").get(q.arg(1))); });
        route("GET", PAY + "/service-provider/name", q -> { q.needUser(); return a3().getAsJsonObject("providers").get(q.arg(1)); });
    }

    static JsonObject a3() { return data("servicesA3").getAsJsonObject(); }
}
