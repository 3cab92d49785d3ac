/*
 * Builds and enqueues Volley requests for several services: payment-center cities and receipts,
 * telecom receipts, per-user contract storage, real-estate payment info, a geo point lookup and
 * two status lookups. Each method forms a path from a service prefix or the caller's tag and may
 * serialize a JSONObject body. It then creates an MgovRequest with either a target class or a
 * custom parser, tags it, passes it to RequestManager.addToRequestQueue and returns it. Fixed
 * services take their prefix and tag from ServicePrefixEnum, and the rest use the caller's tag for
 * both.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.City;
import kz.fentabex.egov.mgov.model.CityMapper;
import kz.fentabex.egov.mgov.model.CityPaymentCenter;
import kz.fentabex.egov.mgov.model.Contract;
import kz.fentabex.egov.mgov.model.P602.SocialStatusResponse;
import kz.fentabex.egov.mgov.model.PaymentInfo;
import kz.fentabex.egov.mgov.model.PhonePaymentInfo;
import kz.fentabex.egov.mgov.model.Receipts;
import kz.fentabex.egov.mgov.model.cmd_search.CmdSearchResponse;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data layer for requesting VOLLEY calls to mgov services
 */
public class ServiceData {

    /**
     * Method to get cities
     * @param context
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<City[]> requestCities(Context context, Response.Listener<City[]> listener,
                                                    Response.ErrorListener errorListener) {
        // The path is "/<K10_01 prefix>/rest/payment-center/cities" under the services base URL,
        // sent as a GET with no body.
        String urlPostfix = String.format("/%s/rest/payment-center/cities", ServicePrefixEnum.K10_01.get());
        // Passing City[].class lets the response map straight to an array without a custom parser.
        MgovRequest<City[]> request = new MgovRequest<>(context, Request.Method.GET, City[].class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        // All payment-center requests share the K10_01 prefix as their tag, so they can be matched
        // together in the queue.
        request.setTag(ServicePrefixEnum.K10_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to get city payment centers
     * @param context
     * @param cityId
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<CityPaymentCenter[]> requestCitiesPaymentCenters(Context context, String cityId, Response.Listener<CityPaymentCenter[]> listener,
                                                    Response.ErrorListener errorListener) {
        // cityId is placed in the path as given, so "12" gives ".../payment-center/city/12".
        String urlPostfix = String.format("/%s/rest/payment-center/city/%s", ServicePrefixEnum.K10_01.get(), cityId);
        MgovRequest<CityPaymentCenter[]> request = new MgovRequest<CityPaymentCenter[]>(context, Request.Method.GET, CityPaymentCenter[].class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        request.setTag(ServicePrefixEnum.K10_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to request utility receipts
     * @param context
     * @param customerId
     * @param paymentCenterType
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<Receipts> requestUtilityReceipts(Context context,
                                                               String customerId,
                                                               String paymentCenterType,
                                                               Response.Listener<Receipts> listener,
                                                               Response.ErrorListener errorListener) {
        String urlPostfix = String.format("/%s/rest/payment-center/get-receipts",
                ServicePrefixEnum.K10_01.get());
        // The body is a two-field object such as {"customerId":"c1","paymentCenterType":"t"}. A
        // null argument makes put drop that key rather than write JSON null.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("customerId", customerId);
            jsonBody.put("paymentCenterType", paymentCenterType);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Sent as a POST with the serialized object as its body, and the reply maps to Receipts.
        MgovRequest<Receipts> request = new MgovRequest<>(context, Request.Method.POST, Receipts.class,

                UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, jsonBody.toString(), listener,
                errorListener);

        // Receipt requests join the same K10_01 tag group as the city lookups.
        request.setTag(ServicePrefixEnum.K10_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PhonePaymentInfo> requestReceipt(Context context,
                                                               String phone,
                                                               Response.Listener<PhonePaymentInfo> listener,
                                                               Response.ErrorListener errorListener) {
        // The phone goes into the path as given under the K10_03 prefix, for example "/<K10_03
        // prefix>/rest/telecom/receipt-by-phone/12345".
        String urlPostfix = String.format("/%s/rest/telecom/receipt-by-phone/%s",
                ServicePrefixEnum.K10_03.get(), phone);


        // The reply is mapped to a single PhonePaymentInfo object.
        MgovRequest<PhonePaymentInfo> request = new MgovRequest<>(context, Request.Method.GET, PhonePaymentInfo.class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);

        // Tagged with K10_03 rather than K10_01, so telecom requests form their own group.
        request.setTag(ServicePrefixEnum.K10_03.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Contract>> getContracts(Context context, String tag, String userId,
                                                                Response.Listener<ArrayList<Contract>> listener, Response.ErrorListener errorListener) {
        // The same path serves both reading and inserting contracts; for tag "S1" and user "u1" it
        // is "/S1/rest/user/u1/data/contracts".
        String restPath = String.format("/%s/rest/user/%s/data/contracts", tag, userId);

        MgovRequest<ArrayList<Contract>> request = new MgovRequest<ArrayList<Contract>>(context, Request.Method.GET,
                new MgovResponseParser<ArrayList<Contract>>() {
                    @Override
                    public ArrayList<Contract> parse(String response) {
                        // The TypeToken keeps the Contract element type, so Gson builds Contract
                        // objects rather than maps.
                        Type returnType = new TypeToken<ArrayList<Contract>>() {
                        }.getType();

                        JsonParser jsonParser = new JsonParser();
                        // The reply must be a JSON object; a top-level array or primitive makes
                        // getAsJsonObject throw inside the parser.
                        JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();

                        // Only the "contracts" member is mapped. If it is absent, element is null
                        // and Gson returns null instead of an empty list.
                        JsonElement element = jsonObject.get("contracts");

                        return new Gson().fromJson(element, returnType);
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + restPath, null, listener, errorListener);
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Void> insertContract(Context context, String tag, String userId,
                                                   JSONObject jsonBody,
                                                   Response.Listener<Void> listener,
                                                   Response.ErrorListener errorListener) {
        // POSTs jsonBody, which must be non-null, to the same contracts path that getContracts
        // reads.
        String restPath = String.format("/%s/rest/user/%s/data/contracts", tag, userId);
        // The parser ignores the reply and returns null, so the listener receives null and only
        // success or failure carries meaning.
        MgovRequest<Void> request = new MgovRequest<Void>(context, Request.Method.POST, new MgovResponseParser<Void>() {
            @Override
            public Void parse(String response) {
                return null;
            }
        },

                UrlEnum.SERVICES_BASE_PATH.get() + restPath, jsonBody.toString(), listener, errorListener);
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Void> deleteContract(Context context, String tag, String userId, String contractId,
                                                   Response.Listener<Void> listener,
                                                   Response.ErrorListener errorListener) {
        // contractId is appended as one more segment, so id "9" gives ".../data/contracts/9".
        String restPath = String.format("/%s/rest/user/%s/data/contracts/%s", tag, userId, contractId);
        // A DELETE with no body; as in insertContract, the parser discards the reply and yields
        // null.
        MgovRequest<Void> request = new MgovRequest<Void>(context, Request.Method.DELETE, new MgovResponseParser<Void>() {
            @Override
            public Void parse(String response) {
                return null;
            }
        },
                UrlEnum.SERVICES_BASE_PATH.get() + restPath, null, listener, errorListener);
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Void> deleteContracts(Context context, String tag, String userId,
                                                   Response.Listener<Void> listener,
                                                   Response.ErrorListener errorListener) {
        // Passes an empty id, so the URL ends in ".../data/contracts/" with a trailing slash, and
        // the DELETE targets the collection path itself.
        return deleteContract(context, tag, userId, "", listener, errorListener);
    }

    // --- P20-50
    public static MgovRequest<PaymentInfo> getPaymentInfo(Context context, String paymentId, Response.Listener<PaymentInfo> listener,
                                                          Response.ErrorListener errorListener) {
        // For paymentId "p1" the path is "/<P20_50 prefix>/rest/rn/real-estate/payment-info/p1".
        String urlPostfix = String.format("/%s/rest/rn/real-estate/payment-info/%s", ServicePrefixEnum.P20_50.get(), paymentId);
        MgovRequest<PaymentInfo> request = new MgovRequest<PaymentInfo>(context, Request.Method.GET, PaymentInfo.class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPostfix, null, listener,
                errorListener);
        // Tagged with the P20_50 prefix, so it is matched apart from the K10 services.
        request.setTag(ServicePrefixEnum.P20_50.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method requesting city data
     *  @param context
     * @param tag
     * @param latitude
     * @param longitude
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<CityMapper> getMappedPoint(Context context, String tag, double latitude, double longitude,
                                                         Response.Listener<CityMapper> listener,
                                                         Response.ErrorListener errorListener) {
        JSONObject jsonBody = new JSONObject();
        try {
            // JSONObject.put with a double throws JSONException for NaN or infinite values. The
            // catch prints it, and the request is still sent without the failed field and any
            // field after it.
            jsonBody.put("latitude", latitude);
            jsonBody.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This path is joined to the GEO base URL, not the services base URL used by the other
        // methods.
        String urlPostfix = "/spatialmapper/city/point";

        MgovRequest<CityMapper> request = new MgovRequest<CityMapper>(context, Request.Method.POST, CityMapper.class,
                UrlEnum.GEO.get() + urlPostfix, jsonBody.toString(), listener, errorListener);
        // The caller's tag is used because this lookup has no fixed service prefix.
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method requests SocialStatusResponse
     * @param context
     * @param tag
     * @param iin
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<SocialStatusResponse> getSocialStatus(Context context, String tag, String iin,
                                                                    Response.Listener<SocialStatusResponse> listener,
                                                                    Response.ErrorListener errorListener) {
        String restPath = String.format("/%s/rest/app/status", tag);

        // The body carries the iin and is POSTed as JSON to "/<tag>/rest/app/status".
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("captchaCode", null);
            jsonBody.put("iin", iin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply maps to SocialStatusResponse, and the request is tagged and queued like the
        // rest.
        MgovRequest<SocialStatusResponse> request = new MgovRequest<SocialStatusResponse>(context, Request.Method.POST,
                SocialStatusResponse.class,
                UrlEnum.SERVICES_BASE_PATH.get() + restPath, jsonBody.toString(), listener, errorListener);
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method requests CmdSearchResponse
     * @param context
     * @param tag
     * @param iinOrBIN
     * @param listener
     * @param errorListener
     */
    public static MgovRequest<CmdSearchResponse> getCmdSearch(Context context, String tag, String iinOrBIN,
                                                                    Response.Listener<CmdSearchResponse> listener,
                                                                    Response.ErrorListener errorListener) {
        // iinOrBIN is placed in the path as given, so tag "S1" and "123" give
        // "/S1/rest/app/request/123", sent as a GET with no body.
        String restPath = String.format("/%s/rest/app/request/%s", tag, iinOrBIN);

        MgovRequest<CmdSearchResponse> request = new MgovRequest<CmdSearchResponse>(context, Request.Method.GET,
                CmdSearchResponse.class,
                UrlEnum.SERVICES_BASE_PATH.get() + restPath, null, listener, errorListener);
        // Uses the caller-supplied tag, unlike the fixed-prefix tags of the payment methods.
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
