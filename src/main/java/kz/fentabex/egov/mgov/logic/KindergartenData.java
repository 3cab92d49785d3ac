/*
 * Posts a region id and a child birth date to the kindergarden-info service and turns the reply
 * into a model, in one of two ways. Both methods put the two values into a JSON body, build the
 * path from serviceName, tag the request with that name and add it to the RequestManager queue.
 * getKindergartenInfo parses the reply partly by hand. getKindergartenInfoNew maps it to
 * KindergartenInfo through the deserializer that class supplies.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import kz.fentabex.egov.mgov.model.Kindergarten;
import kz.fentabex.egov.mgov.model.KindergartenInfo;
import kz.fentabex.egov.mgov.model.Kindergartens;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class KindergartenData {

    public static MgovRequest<Kindergartens> getKindergartenInfo(Context context, String serviceName, String regionId,
                                                                 String birthDate, Listener<Kindergartens> listener,
                                                                 ErrorListener errorListener) {

        // serviceName fills the first segment: service svc gives
        // /svc/rest/akimat/kindergarden-info, appended to SERVICES_BASE_PATH.
        String service = String.format("/%s/rest/akimat/kindergarden-info", serviceName);
        JSONObject jsonObj = new JSONObject();
        try {
            // On Android, putting a null value removes the key, so a null regionId or birthDate is
            // left out of the body rather than sent as null.
            jsonObj.put("regionId", regionId);
            jsonObj.put("childBirthDate", birthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("json parameters", jsonObj.toString());
        MgovRequest<Kindergartens> request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<Kindergartens>() {
            @Override
            public Kindergartens parse(String jsonString) throws JSONException {
                Gson gson = new Gson();
                Kindergartens kindergartens = gson.fromJson(jsonString, Kindergartens.class);
                JSONObject jObject = new JSONObject(jsonString);
                // Gson has already filled the fixed fields. The kindergardens object is re-read
                // with org.json to walk its keys, and each key's value is a JSON array parsed as
                // one Kindergarten[] group.
                JSONArray jArray = jObject.getJSONObject("kindergardens").names();
                // Replaces whatever Gson put in mKindergartens, so the list holds only the groups
                // added below, in the order names() returns the keys.
                kindergartens.mKindergartens = new ArrayList<>();
                // names() returns null for an empty object, so the loop runs zero times. A missing
                // kindergardens key makes getJSONObject throw JSONException instead.
                for (int i = 0; jArray != null && i < jArray.length(); i++)
                    kindergartens.addKindergarden(gson.fromJson(jObject.getJSONObject("kindergardens").getString(jArray.getString(i)), Kindergarten[].class));
                return kindergartens;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + service, jsonObj.toString(), listener, errorListener);
        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    public static MgovRequest<KindergartenInfo> getKindergartenInfoNew(Context context, String serviceName, String regionId,
                                                                       String birthDate, Listener<KindergartenInfo> listener,
                                                                       ErrorListener errorListener) {
        String service = String.format("/%s/rest/akimat/kindergarden-info", serviceName);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("regionId", regionId);
            jsonObj.put("childBirthDate", birthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Constants.logMessage("json parameters " + jsonObj.toString());
        MgovRequest<KindergartenInfo> request = new MgovRequest<>(context, Request.Method.POST, KindergartenInfo.class,  UrlEnum.SERVICES_BASE_PATH.get() + service, jsonObj.toString(), listener, errorListener);
        // The reply is decoded with what KindergartenInfo.getDeserializer returns. It is set
        // before queuing so it is in place when the response arrives.
        request.setGson(KindergartenInfo.getDeserializer());
        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
