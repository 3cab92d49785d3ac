/*
 * Fetches dictionary data such as region lists from a named service and maps each JSON object
 * reply to DistrictDictionary. The two getRegionList overloads differ only in the path they build:
 * one takes dictionary type, enum area type and level, the other takes area type text and region
 * name. Both pass false as the second MgovRequest argument, tag the request with serviceName and
 * queue it on the RequestManager.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kz.fentabex.egov.mgov.model.DistrictDictionary;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class MarriageRegistrationData {

    public static String LINEAR = "linear";
    public static String HIERARCHICAL = "hierarchical";


    public static MgovRequest<DistrictDictionary> getRegionList(Context context, String serviceName, String
            dictionaryType, AREATYPES areaType, String actualLevel, Listener<DistrictDictionary> listener, ErrorListener errorListener) {
        // areaType.toString() yields the enum constant's name. Service svc, type linear,
        // ZAGS_DISTRICTS and level 2 give /svc/rest/dictionary/linear/ZAGS_DISTRICTS/2.
        String service = String.format("/%s/rest/dictionary/%s/%s/%s", serviceName, dictionaryType, areaType.toString(), actualLevel);

        MgovRequest<DistrictDictionary> request = new MgovRequest<>(context, false, Request.Method.GET, new MgovResponseParser<DistrictDictionary>() {
            @Override
            public DistrictDictionary parse(String jsonString) {
                // Parsing to a JsonObject first makes an array or primitive reply throw before
                // Gson maps the text to DistrictDictionary.
                JsonElement jelement = new JsonParser().parse(jsonString);
                JsonObject jo = jelement.getAsJsonObject();
                return new Gson().fromJson(jo.toString(), DistrictDictionary.class);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + String.format(service, serviceName), null, listener, errorListener);
        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<DistrictDictionary> getRegionList(Context context, String serviceName, String
            areaType, String regionName, Listener<DistrictDictionary> listener, ErrorListener errorListener) {
        // Here areaType is free text rather than the enum: svc, ZAGSES and X give
        // /svc/rest/dictionary/ZAGSES/X.
        String service = String.format("/%s/rest/dictionary/%s/%s", serviceName, areaType, regionName);

        MgovRequest<DistrictDictionary> request = new MgovRequest<>(context, false, Request.Method.GET, new MgovResponseParser<DistrictDictionary>() {
            @Override
            public DistrictDictionary parse(String jsonString) {
                JsonElement jelement = new JsonParser().parse(jsonString);
                JsonObject jo = jelement.getAsJsonObject();
                return new Gson().fromJson(jo.toString(), DistrictDictionary.class);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + String.format(service, serviceName), null, listener, errorListener);
        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * The first getRegionList uses these names verbatim as path segments, so renaming one changes
     * the URL sent, including the lower-case static_cost_data.
     */
    public enum AREATYPES {ZAGS_DISTRICTS, ZAGS_EDUCATION, ZAGS_PROFIT, ZAGSES, ZAGS_COUNTRY, PAY_TARGETS, DICTIONARY_KNP, static_cost_data}
}
