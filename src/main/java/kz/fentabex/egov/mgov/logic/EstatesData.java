/*
 * Builds and enqueues GET and POST requests against the services base path for real-estate data
 * tied to a person's IIN, and returns each queued request. Every method formats a path whose first
 * segment is the IIN and wraps a Gson parser that turns the response body into a typed list or
 * object. It then tags the request with the IIN and hands it to the shared RequestManager queue.
 * Results arrive only through the supplied listener or error listener, not through the return
 * value.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.EstateInfo;
import kz.fentabex.egov.mgov.model.gbdfl.HousingCertificateResponse;
import kz.fentabex.egov.mgov.model.rn.ObjectInfoType;
import kz.fentabex.egov.mgov.model.rn.PersonRealEstateData;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class EstatesData {

    /**
     * Fetches the estate list for an IIN with no request body; with iin "A" the URL ends in
     * "/A/rest/app/getestates".
     */
    public static MgovRequest<ArrayList<EstateInfo>> getEstates(final Context context, String iin, Response.Listener<ArrayList<EstateInfo>> listener, Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/app/getestates", iin);
        MgovRequest request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<EstateInfo>>() {
            @Override
            public ArrayList<EstateInfo> parse(String data) {
                // The anonymous TypeToken subclass keeps the ArrayList<EstateInfo> element type at
                // runtime; a raw ArrayList.class would make Gson fill the list with generic maps
                // instead of EstateInfo objects.
                Type type = new TypeToken<ArrayList<EstateInfo>>() {
                }.getType();
                ArrayList<EstateInfo> estates = new Gson().fromJson(data, type);
                return estates;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + api, null, listener, errorListener);
        // Tagging with the IIN groups this request with the others in this class for the same
        // person, which is what a tag-based cancel on the queue would match.
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * The only POST in this class: params is serialised as the body, so it must be non-null; iin
     * "A" and biin "B" give the path "/A/rest/rn/get-estates/B".
     */
    public static MgovRequest<ArrayList<ObjectInfoType>> getDeclarantEstates(final Context context, String iin, String biin, JSONObject params, Response.Listener<ArrayList<ObjectInfoType>> listener, Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/rn/get-estates/%s", iin, biin);
        MgovRequest request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<ArrayList<ObjectInfoType>>() {
            @Override
            public ArrayList<ObjectInfoType> parse(String data) {
                Type type = new TypeToken<ArrayList<ObjectInfoType>>() {
                }.getType();
                ArrayList<ObjectInfoType> estates = new Gson().fromJson(data, type);
                return estates;
            }
        },
                UrlEnum.SERVICES_BASE_PATH.get() + api,
                params.toString(),
                listener,
                errorListener);
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Looks up the people registered under rnNumber and parses a single HousingCertificateResponse
     * object rather than a list.
     */
    public static MgovRequest<HousingCertificateResponse> getRegisteredPeople(final Context context, String iin, String rnNumber, Response.Listener<HousingCertificateResponse> listener, Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/gbdfl/find-registered-people/%s", iin, rnNumber);
        MgovRequest request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<HousingCertificateResponse>() {
            @Override
            public HousingCertificateResponse parse(String data) {
                Type type = new TypeToken<HousingCertificateResponse>() {
                }.getType();
                HousingCertificateResponse estates = new Gson().fromJson(data, type);
                return estates;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + api, null, listener, errorListener);
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Follows the same GET pattern as getEstates but parses into PersonRealEstateData; a JSON "[]"
     * body yields an empty list.
     */
    public static MgovRequest<ArrayList<PersonRealEstateData>> getPersonEstates(Context context, String iin, Response.Listener<ArrayList<PersonRealEstateData>> listener, Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/rn/person-real-estate", iin);
        MgovRequest request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<PersonRealEstateData>>() {
            @Override
            public ArrayList<PersonRealEstateData> parse(String data) {
                Type type = new TypeToken<ArrayList<PersonRealEstateData>>() {
                }.getType();
                ArrayList<PersonRealEstateData> estates = new Gson().fromJson(data, type);
                return estates;
            }
        },
                UrlEnum.SERVICES_BASE_PATH.get() + api,
                null,
                listener,
                errorListener);
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
