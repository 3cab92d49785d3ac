/*
 * Builds GET and POST requests against the address-registry endpoints under the services base URL
 * and pushes them onto the shared RequestManager queue. Each method uses the caller's tag twice,
 * as the first path segment and as the Volley tag, so that requests of one service can be matched
 * together. Each also passes a parser that turns the JSON reply into model objects with Gson.
 * Results arrive through the listener pair, and the returned request lets callers keep a handle on
 * it.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.fragment.s2202.RequestFragment;
import kz.fentabex.egov.mgov.model.AddressInformation;
import kz.fentabex.egov.mgov.model.AddressListInformationDictionary;
import kz.fentabex.egov.mgov.model.AddressName;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.model.RoomTypes;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

/**
 * Data layer for requesting VOLLEY calls to mgov address registry
 */
public class RealStateAddressData {
    public static final String VOLLEY_TAG = "pc";

    /**
     * Method to get room types
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<RoomTypes[]> getRoomTypes(Context context, String tag, Response.Listener<RoomTypes[]> listener,
                                                        Response.ErrorListener errorListener) {
        // For tag "S1" the URL ends in "/S1/rest/ar/get-room-types", and no body is sent.
        String urlPostfix = String.format("/%s/rest/ar/get-room-types", tag);
        MgovRequest<RoomTypes[]> request = new MgovRequest<RoomTypes[]>(context, Request.Method.GET, new MgovResponseParser<RoomTypes[]>() {
            @Override
            public RoomTypes[] parse(String response) {
                // The TypeToken gives Gson the array type, so the top-level JSON array maps to
                // RoomTypes[].
                Type returnType = new TypeToken<RoomTypes[]>() {
                }.getType();
                return new Gson().fromJson(response, returnType);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        // Setting the tag before enqueueing lets the request be matched by tag once it is in the
        // queue.
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        // The request is returned already queued; callers keep it only as a handle and do not add
        // it again.
        return request;
    }

    /**
     * Method to get address information using address code
     * @param context
     * @param tag
     * @param unitId
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<AddressInformation[]> getAddresses(Context context, String tag, String unitId, Response.Listener<AddressInformation[]> listener,
                                                        Response.ErrorListener errorListener) {
        // unitId goes into the path verbatim; for example, tag "S1" and unit "42" give
        // "/S1/rest/ar/find-at-units/42".
        String urlPostfix = String.format("/%s/rest/ar/find-at-units/%s", tag, unitId);
        MgovRequest<AddressInformation[]> request = new MgovRequest<AddressInformation[]>(context, Request.Method.GET
                , new MgovResponseParser<AddressInformation[]>() {
            @Override
            public AddressInformation[] parse(String response) {
                Type returnType = new TypeToken<AddressInformation[]>() {}.getType();
                return new Gson().fromJson(response, returnType);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        // The tagging and queueing steps match every other method in this class, and the listener,
        // not the return value, carries the parsed result.
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
    
    /**
     * Method to get address history using address code
     * @param context
     * @param tag
     * @param unitId
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<AddressListInformationDictionary[]> getAddressesList(Context context, String tag, String unitId, Response.Listener<AddressListInformationDictionary[]> listener,
                                                        Response.ErrorListener errorListener) {
        // Has the same shape as getAddresses but targets the address history endpoint, and the
        // reply array maps to AddressListInformationDictionary[].
        String urlPostfix = String.format("/%s/rest/ar/find-address-history/%s", tag, unitId);
        MgovRequest<AddressListInformationDictionary[]> request = new MgovRequest<AddressListInformationDictionary[]>(context, Request.Method.GET
                , new MgovResponseParser<AddressListInformationDictionary[]>() {
            @Override
            public AddressListInformationDictionary[] parse(String response) {
                Type returnType = new TypeToken<AddressListInformationDictionary[]>() {}.getType();
                return new Gson().fromJson(response, returnType);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to get address information using address code
     * @param context
     * @param tag
     * @param unitId
     * @param parentGeonimId
     * @param noFilter
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<AddressInformation[]> getAddressesArea(Context context, String tag, String unitId, String parentGeonimId,
                                                                 boolean noFilter,
                                                                 Response.Listener<AddressInformation[]> listener,
                                                                 Response.ErrorListener errorListener) {
        // Starts with the unit-only query, which is kept when noFilter is true.
        String urlPostfix = String.format("/%s/rest/ar/find-geo?at-unit-id=%s", tag, unitId);

        // When filtering, the parent geonim id is appended, so tag "S1", unit "42" and parent "7"
        // give "/S1/rest/ar/find-geo?at-unit-id=42&parent-geonim-id=7". If the parent is null,
        // String.format prints it as the text "null".
        if (!noFilter){
            urlPostfix = String.format("/%s/rest/ar/find-geo?at-unit-id=%s&parent-geonim-id=%s", tag, unitId, parentGeonimId);
        }

        MgovRequest<AddressInformation[]> request = new MgovRequest<AddressInformation[]>(context, Request.Method.GET,
                new MgovResponseParser<AddressInformation[]>() {
            @Override
            public AddressInformation[] parse(String response) {
                // The reply is parsed the same way whether or not the filter was used.
                Type returnType = new TypeToken<AddressInformation[]>() {}.getType();
                return new Gson().fromJson(response, returnType);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to resolve house information
     * @param context
     * @param tag
     * @param addressId
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<AddressName> getAddressInformation(Context context, String tag, String addressId, Response.Listener<AddressName> listener,
                                                                 Response.ErrorListener errorListener) {
        // The reply here is a single JSON object mapped to AddressName, not an array.
        String urlPostfix = String.format("/%s/rest/ar/get-address-text/%s", tag, addressId);
        MgovRequest<AddressName> request = new MgovRequest<AddressName>(context, Request.Method.GET,
                new MgovResponseParser<AddressName>() {
                    @Override
                    public AddressName parse(String response) {
                        Type returnType = new TypeToken<AddressName>() {}.getType();
                        return new Gson().fromJson(response, returnType);
                    }
                }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to find the addressable room, building or land object
     * @param context
     * @param tag
     * @param identifiers
     * @param requestBody
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<BuldingDictionary> findAddressableRoom(Context context, String tag, RequestFragment.FormIdentifiers identifiers,
                                                                     JSONObject requestBody,
                                                                     Response.Listener<BuldingDictionary> listener,
                                                                     Response.ErrorListener errorListener) {
        // A FormIdentifiers value other than the three handled below leaves this postfix empty, so
        // the POST goes to the bare services base URL.
        String urlPostfix = "";

        // A null identifiers argument makes this switch throw NullPointerException before any
        // request is built.
        switch (identifiers){
            case ROOM_FORM:
                // For example, tag "S1" with ROOM_FORM gives
                // "/S1/rest/ar/find-addressable-room-object".
                urlPostfix = String.format("/%s/rest/ar/find-addressable-room-object", tag);
                break;
            case BUILDING_FORM:
                urlPostfix = String.format("/%s/rest/ar/find-addressable-building-object", tag);
                break;
            case LAND_FORM:
                urlPostfix = String.format("/%s/rest/ar/find-addressable-lang-object", tag);
                break;
        }

        // Unlike the other methods here, this is a POST. requestBody must be non-null because its
        // toString() becomes the body, and the reply is a single object mapped to
        // BuldingDictionary.
        MgovRequest<BuldingDictionary> request = new MgovRequest<BuldingDictionary>(context, Request.Method.POST
                , new MgovResponseParser<BuldingDictionary>() {
            @Override
            public BuldingDictionary parse(String response) {
                // With a Class argument Gson maps the one JSON object directly; no TypeToken is
                // needed because the type has no generic parameters.
                return new Gson().fromJson(response, BuldingDictionary.class);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, requestBody.toString(), listener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
