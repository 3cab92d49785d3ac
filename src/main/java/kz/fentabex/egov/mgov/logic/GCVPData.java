/*
 * Queries social-payment data through three service endpoints. Each one builds a URL under the
 * services base path, attaches a Gson parser for the expected reply type and places the request on
 * the shared RequestManager queue. The fact check posts a JSON body, while the other two use GET
 * with no body. The returned request is only a handle; answers come through the listeners.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.model.gcvp.SocialPayStatusResponse;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class GCVPData {

    /**
     * Asks whether a social payment fact exists; appName is the first path segment, and the IIN
     * travels in the body, not the URL.
     */
    public static MgovRequest<Boolean> getSocPayFact(final Context context,
                                                         String appName,
                                                         String iin,
                                                         long from,
                                                         Response.Listener<Boolean> listener,
                                                         Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/gcvp/is-social-pay-fact", appName);
        JSONObject jsonObject = new JSONObject();
        try {
            // The from argument is sent under the key "dateTo"; if a put throws, the trace is
            // printed and the request still goes out with whatever keys were already added.
            jsonObject.put("dateTo", from);
            jsonObject.put("iin", iin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MgovRequest request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<Boolean>() {
            @Override
            public Boolean parse(String data) {
                // The body is expected to be a bare JSON boolean such as true or false, which Gson
                // maps to Boolean.
                Type type = new TypeToken<Boolean>() {
                }.getType();
                return new Gson().fromJson(data, type);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + api, jsonObject.toString(), listener, errorListener);
        // Tagged by appName rather than by IIN, unlike getDepartmentCode.
        request.setTag(appName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<String> getDepartmentCode(final Context context,
                                                        String iin,
                                                        String region,
                                                        Response.Listener<String> listener,
                                                        Response.ErrorListener errorListener) {
        // Here the IIN, not appName, is the first path segment; with iin "A" and region "R" the
        // path is "/A/rest/gcvp/department-code/R".
        String api = String.format("/%s/rest/gcvp/department-code/%s", iin, region);
        MgovRequest request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<String>() {
            @Override
            public String parse(String data) {
                // Gson reads the reply as a JSON string literal, so a quoted value in the body
                // becomes the returned code without its quotes.
                Type type = new TypeToken<String>() {
                }.getType();
                return new Gson().fromJson(data, type);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + api, null, listener, errorListener);
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<SocialPayStatusResponse> getSocPayStatus(final Context context,
                                                                       String appName,
                                                                       String iin,
                                                                       Response.Listener<SocialPayStatusResponse> listener,
                                                                       Response.ErrorListener errorListener) {
        // The IIN is the last path segment, after appName, and the reply is parsed into a single
        // SocialPayStatusResponse.
        String api = String.format("/%s/rest/gcvp/social-pay-status/%s", appName, iin);
        MgovRequest request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<SocialPayStatusResponse>() {
            @Override
            public SocialPayStatusResponse parse(String data) {
                Type type = new TypeToken<SocialPayStatusResponse>() {
                }.getType();
                return new Gson().fromJson(data, type);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + api, null, listener, errorListener);
        request.setTag(appName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


}
