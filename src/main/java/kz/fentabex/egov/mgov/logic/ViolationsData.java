/*
 * Sends violation and penalty lookups as Volley requests and turns each response body into a list
 * of model objects. Every public method builds an MgovRequest from a URL under the P21.01 service,
 * an HTTP method, an optional body and the caller's listener pair. It then tags the request with
 * the P21_01 prefix, adds it to the RequestManager singleton's queue and returns the
 * already-queued request. The five violation lookups differ only in endpoint path and share one
 * parser that reads a "violations" member from a JSON object. The two penalty lookups fill URL
 * templates and share a parser for a bare JSON array; both parsers are static and hold no state
 * between calls.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.p2101.Penalty;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class ViolationsData {

    /**
     * Maps a violations response to a list: null stays null, the exact text "[]" becomes an empty
     * list, and anything else must be a JSON object whose "violations" member Gson converts. If
     * that member is absent, get returns null and Gson yields null rather than an empty list; a
     * body that is not an object makes getAsJsonObject throw IllegalStateException.
     */
    private static final MgovResponseParser<ArrayList<Violation>> violationsParser = new MgovResponseParser<ArrayList<Violation>>() {

        @Override
        public ArrayList<Violation> parse(String s) {

            if (s == null) {
                return null;
            }

            // Without this short-circuit a bare empty array would reach getAsJsonObject and throw;
            // the match is exact, so "[ ]" with inner whitespace is not caught here.
            if ("[]".equals(s)) {
                return new ArrayList<>();
            }

            // The anonymous TypeToken subclass keeps the element type Violation at runtime, which
            // a plain ArrayList.class would lose, so Gson builds Violation objects rather than
            // generic maps.
            Type collectionType = new TypeToken<ArrayList<Violation>>() {
            }.getType();

            JsonParser parser = new JsonParser();
            JsonObject jRes = parser.parse(s).getAsJsonObject();
            return new Gson().fromJson(jRes.get("violations"), collectionType);
        }
    };

    /**
     * Same null and "[]" handling as the violations parser, but the body is expected to be a
     * top-level JSON array converted whole; an object body makes getAsJsonArray throw
     * IllegalStateException.
     */
    private static final MgovResponseParser<ArrayList<Penalty>> penaltyParser = new MgovResponseParser<ArrayList<Penalty>>() {

        @Override
        public ArrayList<Penalty> parse(String s) {

            if (s == null) {
                return null;
            }

            if ("[]".equals(s)) {
                return new ArrayList<>();
            }

            Type collectionType = new TypeToken<ArrayList<Penalty>>() {
            }.getType();

            JsonParser parser = new JsonParser();
            JsonArray jRes = parser.parse(s).getAsJsonArray();
            return new Gson().fromJson(jRes, collectionType);
        }
    };

    /**
     * Posts the caller's params, serialized with toString, to the by-fio endpoint, so params must
     * not be null; the body is mapped by violationsParser, giving null for a null body and an
     * empty list for "[]".
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByName(Context context, JSONObject params, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context, Request.Method.POST, violationsParser, UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-fio", params.toString(), listener, errorListener);
        // All requests in this class share the P21_01 tag, so tag-based grouping or cancellation
        // in the queue cannot tell these endpoints apart.
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Violation>> getViolationsByIin(Context context, JSONObject params, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context, Request.Method.POST, violationsParser, UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-iin", params.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Violation>> getViolationsByVehicleInfo(Context context, JSONObject params, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context, Request.Method.POST, violationsParser, UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-vehicle-info", params.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Violation>> getViolationsByProtocol(Context context, JSONObject params, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context, Request.Method.POST, violationsParser, UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-blank-info", params.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Violation>> getViolationsByDriverLicense(Context context, JSONObject params, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context, Request.Method.POST, violationsParser, UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-driver-license-number", params.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fills the PENALTIES template with iinSource then iin, in that order, and sends a GET with no
     * body; penaltyParser maps the result and expects a bare JSON array.
     */
    public static MgovRequest<ArrayList<Penalty>> getPenaltiesByIin(Context context, String iinSource, String iin, Response.Listener<ArrayList<Penalty>> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.PENALTIES.get(), iinSource, iin);
        MgovRequest<ArrayList<Penalty>> request = new MgovRequest<>(context, Request.Method.GET, penaltyParser, url, null, listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Only fioSource goes into the PENALTIES_BY_FIO template; the search fields travel as the POST
     * body from params, which must not be null.
     */
    public static MgovRequest<ArrayList<Penalty>> getPenaltiesByFio(Context context, String fioSource, JSONObject params, Response.Listener<ArrayList<Penalty>> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.PENALTIES_BY_FIO.get(), fioSource);
        MgovRequest<ArrayList<Penalty>> request = new MgovRequest<>(context, Request.Method.POST, penaltyParser, url, params.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
