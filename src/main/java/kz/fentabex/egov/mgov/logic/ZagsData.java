/*
 * Looks up civil-registry records for the ZAGS services by building Volley requests whose URL path
 * and tag both start with the caller's serviceName. The search methods turn a SearchRequest into a
 * JSON body holding either the iin alone or the name fields, and the birth-record lookup posts a
 * bare iin. The remaining lookups put the iin into the URL path and use GET. Every request except
 * the marriage lookup carries an inline parser that returns null for a null or empty body;
 * otherwise the parser maps the JSON to a record class with Gson or reads a single boolean field.
 * Each method queues its request on the RequestManager singleton and returns it, so results reach
 * the caller only through the listeners.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kz.fentabex.egov.mgov.model.p215.BirthCertificateResponse;
import kz.fentabex.egov.mgov.model.zags.BirthRecord;
import kz.fentabex.egov.mgov.model.zags.ChangeFioRecord;
import kz.fentabex.egov.mgov.model.zags.MarriageRecord;
import kz.fentabex.egov.mgov.model.zags.ParenthoodRecord;
import kz.fentabex.egov.mgov.model.zags.SearchRequest;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods for ZAGS services
 */
public class ZagsData {

    /**
     * Searches parenthood records by POSTing the SearchRequest fields as JSON; searchRequest must
     * be non-null, and which fields are sent depends on its isByIin flag.
     */
    public static MgovRequest<ParenthoodRecord> getParenthood(Context context, String serviceName, final SearchRequest searchRequest, Response.Listener<ParenthoodRecord> listener, Response.ErrorListener errorListener) {

        // serviceName becomes the first path segment, e.g. "P" gives "/P/rest/zags/parenthood",
        // which is then appended to SERVICES_BASE_PATH.
        String serviceUrl = String.format("/%s/rest/zags/parenthood", serviceName);
        JSONObject jParams = new JSONObject();

        // With org.json, putting a null value removes the key instead of storing JSON null, so a
        // missing middle name is simply absent from the body. If put does throw, the trace is
        // printed and the request is still sent with the fields added so far.
        try {
            // The two modes are exclusive: an iin search sends only "iin", and a name search never
            // sends it.
            if(searchRequest.isByIin()) {
                jParams.put("iin", searchRequest.getIin());
            } else {
                jParams.put("lastName", searchRequest.getSurname());
                jParams.put("firstName", searchRequest.getName());
                jParams.put("middleName", searchRequest.getMiddleName());
                // Unlike findChangeFioRecord, the name search here also sends the date of birth.
                jParams.put("dateOfBirth", searchRequest.getDateOfBirth());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("json parameters", jParams.toString());

        MgovRequest<ParenthoodRecord> request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<ParenthoodRecord>() {
            @Override
            public ParenthoodRecord parse(String result) {
                JsonParser jParser = new JsonParser();
                // A null or empty body yields null instead of an error; a non-empty body that is
                // not a JSON object makes getAsJsonObject throw IllegalStateException.
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    // The parsed object is turned back into text and mapped by Gson onto
                    // ParenthoodRecord; by Gson's default, fields the class lacks are ignored.
                    return new Gson().fromJson(jParsedResult.toString(), ParenthoodRecord.class);
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, jParams.toString(), listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same flow as getParenthood against the change-fio-record endpoint, but the name search sends
     * only last, first and middle names.
     */
    public static MgovRequest<ChangeFioRecord> findChangeFioRecord(Context context, String serviceName, final SearchRequest searchRequest, Response.Listener<ChangeFioRecord> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/zags/change-fio-record", serviceName);
        JSONObject jParams = new JSONObject();

        try {
            if(searchRequest.isByIin()) {
                jParams.put("iin", searchRequest.getIin());
            } else {
                jParams.put("lastName", searchRequest.getSurname());
                jParams.put("firstName", searchRequest.getName());
                jParams.put("middleName", searchRequest.getMiddleName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("json parameters", jParams.toString());

        MgovRequest<ChangeFioRecord> request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<ChangeFioRecord>() {
            @Override
            public ChangeFioRecord parse(String result) {
                JsonParser jParser = new JsonParser();
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    // Gson maps the raw text; the getAsJsonObject call just above still rejects
                    // any non-object body before mapping.
                    return new Gson().fromJson(result, ChangeFioRecord.class);
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, jParams.toString(), listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the marriage record linked to iin, which is placed in the URL path of a GET with no
     * body.
     */
    public static MgovRequest<MarriageRecord> getMarriageWithUser(Context context, String serviceName, String iin, Response.Listener<MarriageRecord> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/zags/marriage-with-authorized-user/%s", serviceName, iin);

        // This request, built from the MarriageRecord class, is the one tagged, queued and
        // returned, so the response is converted by that MgovRequest constructor's own handling of
        // the class.
        MgovRequest<MarriageRecord> request = new MgovRequest<>(context, Request.Method.GET, MarriageRecord.class, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, null, listener, errorListener);

        final MgovRequest<MarriageRecord> request1 = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<MarriageRecord>() {
            @Override
            public MarriageRecord parse(String result) {
                if (result != null && !result.isEmpty()) {
                    return new Gson().fromJson(result, MarriageRecord.class);
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, null, listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Unlike checkChild, which puts iin in the path of a GET, this POSTs the iin as a one-field
     * JSON body to the path without it.
     */
    public static MgovRequest<BirthRecord> getBirthWithUser(Context context, String serviceName, String iin, Response.Listener<BirthRecord> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/zags/birth-with-authorized-user", serviceName);
        JSONObject jParams = new JSONObject();

        try {
            jParams.put("iin", iin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("json parameters", jParams.toString());

        MgovRequest<BirthRecord> request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<BirthRecord>() {
            @Override
            public BirthRecord parse(String result) {
                JsonParser jParser = new JsonParser();
                // Null or empty bodies give null; a non-object body throws from getAsJsonObject
                // before Gson maps the text onto BirthRecord.
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    return new Gson().fromJson(result, BirthRecord.class);
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, jParams.toString(), listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks only whether a birth record exists for iin, using a GET on the
     * birth-with-authorized-user path with iin appended.
     */
    public static MgovRequest<Boolean> checkChild(Context context, String serviceName, String iin, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/zags/birth-with-authorized-user/%s", serviceName, iin);

        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<Boolean>() {
            @Override
            public Boolean parse(String result) {
                JsonParser jParser = new JsonParser();
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    // Reads the "actRecordExist" field; if it is missing, get returns null and
                    // getAsBoolean throws NullPointerException, and a JSON null value fails as
                    // well.
                    return jParsedResult.get("actRecordExist").getAsBoolean();
                }

                // An empty body therefore makes the parser return a null Boolean, which is
                // distinct from false and must be checked before unboxing.
                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, null, listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches a birth certificate through the mz path rather than zags, with iin in the URL of a
     * GET.
     */
    public static MgovRequest<BirthCertificateResponse> birthCert(Context context, String serviceName, String iin, Response.Listener<BirthCertificateResponse> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/mz/birth-cert/%s", serviceName, iin);

        MgovRequest<BirthCertificateResponse> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<BirthCertificateResponse>() {
            @Override
            public BirthCertificateResponse parse(String result) {
                JsonParser jParser = new JsonParser();
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    // As with the other record lookups, the body must be a JSON object before Gson
                    // maps it onto BirthCertificateResponse.
                    return new Gson().fromJson(result, BirthCertificateResponse.class);
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, null, listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Checks marital status for iin with a GET; the result comes from one boolean field of the
     * response object.
     */
    public static MgovRequest<Boolean> married(Context context, String serviceName, String iin, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {

        String serviceUrl = String.format("/%s/rest/zags/married/%s", serviceName, iin);

        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<Boolean>() {
            @Override
            public Boolean parse(String result) {
                JsonParser jParser = new JsonParser();
                if (result != null && !result.isEmpty()) {
                    final JsonObject jParsedResult = jParser.parse(result).getAsJsonObject();
                    // A missing "isMarried" field makes getAsBoolean run on null and throw
                    // NullPointerException, while an empty body gives null rather than false.
                    return jParsedResult.get("isMarried").getAsBoolean();
                }

                return null;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl, null, listener, errorListener);

        request.setTag(serviceName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
