/*
 * Builds and queues HTTP requests to per-user service endpoints, one static method per endpoint.
 * Each method puts the login into a path and adds the services base path in front. It then wraps
 * the URL in an MgovRequest with the expected response type and the caller's listeners, tags it
 * with the login, adds it to the RequestManager singleton's queue and returns it. Six methods send
 * GETs with no body; uploadToHed alone sends a POST with a JSON body. Results reach the caller
 * only through the listeners, not through the returned request.
 */
package kz.fentabex.egov.mgov.logic.p4007;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.P4007.Disablement;
import kz.fentabex.egov.mgov.model.P4007.DriverLicenseResponse;
import kz.fentabex.egov.mgov.model.P4007.Penalty;
import kz.fentabex.egov.mgov.model.P4007.Scon;
import kz.fentabex.egov.mgov.model.P4007.TDivestmentResponse;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class RequestData {

    public static MgovRequest<DriverLicenseResponse> getDriverLicenseInfo(Context context, String login,
                                                                          Response.Listener<DriverLicenseResponse> callback, Response.ErrorListener errorListener) {
        // With login "u1" the path becomes "/u1/rest/app/get-drive-license". The login goes in as
        // given, without escaping, so it must already be valid as a path segment.
        String uri = String.format("/%s/rest/app/get-drive-license", login);
        MgovRequest<DriverLicenseResponse> request = new MgovRequest<>(context, MgovRequest.Method.GET,
                DriverLicenseResponse.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        // Tagging with the login groups every request in this class for that user, so Volley's
        // RequestQueue.cancelAll with the same login can drop them together.
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        // The returned request is already queued; callers may keep it as a handle for cancelling,
        // but need not.
        return request;
    }

    public static MgovRequest<Disablement> getDisabilityInfo(Context context, String login,
                                                                          Response.Listener<Disablement> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/app/get-disability-info", login);
        MgovRequest<Disablement> request = new MgovRequest<>(context, MgovRequest.Method.GET,
                Disablement.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Penalty[]> getPenaltiesInfo(Context context, String login,
                                                                          Response.Listener<Penalty[]> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/app/get-penalties-info", login);
        // The response type is passed as a reflected Type built by a TypeToken, so the body is
        // read as a JSON array of Penalty.
        Type responseType = new TypeToken<Penalty[]>(){}.getType();
        MgovRequest<Penalty[]> request = new MgovRequest<Penalty[]>(context, MgovRequest.Method.GET,
                responseType, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<TDivestmentResponse> getDivestmentsInfo(Context context, String login,
                                                                           Response.Listener<TDivestmentResponse> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/app/get-divestments-info", login);
        MgovRequest<TDivestmentResponse> request = new MgovRequest<>(context, MgovRequest.Method.GET,
                TDivestmentResponse.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Scon>> getScons(Context context, String login,
                                                       Response.Listener<ArrayList<Scon>> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/app/get-scons", login);
        // The anonymous TypeToken subclass keeps the Scon element type, which ArrayList.class
        // would lose to erasure. Each element is therefore read as a Scon rather than as a generic
        // Gson map.
        Type responseType = new TypeToken<ArrayList<Scon>>(){}.getType();
        MgovRequest<ArrayList<Scon>> request = new MgovRequest<ArrayList<Scon>>(context, MgovRequest.Method.GET,
                responseType, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Violation> getStaticCost(Context context, String login,
                                                               Response.Listener<Violation> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/app/static-cost-data", login);
        MgovRequest<Violation> request = new MgovRequest<>(context, MgovRequest.Method.GET,
                Violation.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<DocUploadResponse> uploadToHed(Context context, String login, JSONObject uploadObject,
                                                           Response.Listener<DocUploadResponse> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/%s/rest/hed/upload-attachment", login);
        // The upload object is turned into its JSON text and sent as the POST body. uploadObject
        // must be non-null, or the toString call throws NullPointerException before anything is
        // queued.
        MgovRequest<DocUploadResponse> request = new MgovRequest<DocUploadResponse>(context,
                MgovRequest.Method.POST, DocUploadResponse.class,
                UrlEnum.SERVICES_BASE_PATH.get() + uri, uploadObject.toString(), callback, errorListener);
        request.setTag(login);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
