/*
 * Wraps the backend's REST endpoints as static request factories: each method formats a relative
 * path from the service name and its other arguments, prefixes SERVICES_BASE_PATH
 * (requestTaxPayerInfo formats the PAYMENT_HOST pattern instead), and builds an MgovRequest that
 * uses GET with no body or POST with a JSON body. A response body becomes a model in one of two
 * ways: MgovRequest converts it from a given Type or Class, or an anonymous MgovResponseParser
 * parses it with Gson, either unwrapping a list from an "items" member or binding the whole body.
 * Requests are tagged, handed to the RequestManager instance for the given Context and returned at
 * once, while results reach the Response listeners later. getPastYears is the one method that
 * leaves queueing to its caller, and requestBuldingId and requestTaxPayerInfo return null when
 * building their body throws. The class keeps no state between calls.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import kz.fentabex.egov.mgov.components.KNPView;
import kz.fentabex.egov.mgov.components.TaxEntityView;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.AreaDictionary;
import kz.fentabex.egov.mgov.model.AreaForAddressChangingDictionary;
import kz.fentabex.egov.mgov.model.BankItem;
import kz.fentabex.egov.mgov.model.BudgetClassificationsBuilder;
import kz.fentabex.egov.mgov.model.BuldingAddressDictionary;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.model.ContributionType;
import kz.fentabex.egov.mgov.model.Dictionary;
import kz.fentabex.egov.mgov.model.ForestryAndFaunaInspection;
import kz.fentabex.egov.mgov.model.GovParticipant;
import kz.fentabex.egov.mgov.model.IncorportationForm;
import kz.fentabex.egov.mgov.model.Kbk;
import kz.fentabex.egov.mgov.model.Knp;
import kz.fentabex.egov.mgov.model.MedicalOrganizationDictionary;
import kz.fentabex.egov.mgov.model.MedicalWorkerDictionary;
import kz.fentabex.egov.mgov.model.MobileOperator;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.OrganizationForm;
import kz.fentabex.egov.mgov.model.P209.DivorceResponse;
import kz.fentabex.egov.mgov.model.PaymentPurpose;
import kz.fentabex.egov.mgov.model.Pharmacy;
import kz.fentabex.egov.mgov.model.PropertyDataBuilder;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.RealtyObjectType;
import kz.fentabex.egov.mgov.model.ReasonDictionary;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.Reservations;
import kz.fentabex.egov.mgov.model.ServiceCentersCode;
import kz.fentabex.egov.mgov.model.ServiceProvider;
import kz.fentabex.egov.mgov.model.TaxPayerInfoDictionary;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.model.TransportType;
import kz.fentabex.egov.mgov.model.UserExemptionBuilder;
import kz.fentabex.egov.mgov.model.p208.AdoptionRecord;
import kz.fentabex.egov.mgov.model.p661.P661Response;
import kz.fentabex.egov.mgov.model.pshep.StaticCheckCostData;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state and only static members, so calls are independent of each other; the only
 * shared object they touch is the RequestManager obtained from the passed context.
 */
public class DictionaryData
{
    public final static String PROVINCE = "PROVINCE";
    /**
     * Holds the same text as the type value that getAreas and getProvinceHierarchical write
     * literally into their query strings; editing this constant does not change what those
     * requests send.
     */
    public final static String HIERARCHICAL_PROVINCE = "HIERARCHICAL_PROVINCE";

    /**
     * Gets a tax authority list.
     * @param appContext Application context
     * @param parentId Administrative unit ID
     * @param responseListener OK listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<ArrayList<TaxStructure>> getTaxAuthorityList(Context appContext, final String pService, final int parentId,
                                                                           Response.Listener<ArrayList<TaxStructure>> responseListener,
                                                                           Response.ErrorListener errorListener)
    {
        // Builds the relative path that is later appended to SERVICES_BASE_PATH; with pService
        // "svc" and parentId 12 it yields
        // /svc/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=12, so the service name
        // is both the first path segment and the request tag.
        String path = String.format(Locale.getDefault(), "/%s/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=%d", pService, parentId);

        // A custom parser is passed instead of a target type because the list sits inside an
        // "items" member of a JSON object and has to be unwrapped before Gson can bind it.
        MgovRequest req = new MgovRequest<ArrayList<TaxStructure>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<TaxStructure>>() {

            @Override
            public ArrayList<TaxStructure> parse(String response) {
                // The anonymous TypeToken subclass keeps the element type TaxStructure available
                // at runtime; passing ArrayList.class alone would lose it and Gson would fill the
                // list with generic maps instead of TaxStructure objects.
                Type listType = new TypeToken<ArrayList<TaxStructure>>() {}.getType();

                // Parses the body into a tree and requires the root to be a JSON object; a body
                // whose root is an array or a primitive makes getAsJsonObject throw inside the
                // parser.
                JsonObject jObj = new JsonParser().parse(response.toString()).getAsJsonObject();
                // If the object has no "items" member, get returns null and Gson returns null for
                // a null element, so the listener can receive null rather than an empty list.
                return new Gson().fromJson(jObj.get("items"), listType);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        // Tags the request with the service name; Volley's RequestQueue can cancel every request
        // that shares a tag, which lets all pending calls made for one service be dropped
        // together.
        req.setTag(pService);

        // Queues the request on the queue held by RequestManager for this context; the data
        // arrives later through responseListener or errorListener, so the value returned below is
        // only a handle to the pending request.
        RequestManager.getInstance(appContext).addToRequestQueue(req);
        // Returning the request lets the caller keep it, for example to cancel it or read its tag;
        // it carries no parsed result at this point.
        return req;
    }

    /**
     * Same endpoint as the list overload, but the parser packs the list together with parentIndex
     * and parentId into a TaxStructureResponse, so one listener serving several levels of the tax
     * hierarchy can tell which level a response belongs to. parentIndex is never sent to the
     * server; it only travels back with the result.
     */
    public static MgovRequest<TaxEntityView.TaxStructureResponse> getTaxAuthorityList(Context appContext, final String pService, final int parentId, final int parentIndex,
                                                                           Response.Listener<TaxEntityView.TaxStructureResponse> responseListener,
                                                                           Response.ErrorListener errorListener)
    {
        // Identical path to the list overload; of the two extra values, only parentId reaches the
        // server.
        String path = String.format(Locale.getDefault(), "/%s/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=%d", pService, parentId);

        MgovRequest req = new MgovRequest<TaxEntityView.TaxStructureResponse>(appContext, Request.Method.GET, new MgovResponseParser<TaxEntityView.TaxStructureResponse>() {

            @Override
            public TaxEntityView.TaxStructureResponse parse(String response) {
                Type listType = new TypeToken<ArrayList<TaxStructure>>() {}.getType();

                JsonObject jObj = new JsonParser().parse(response.toString()).getAsJsonObject();
                // Unwraps "items" the same way as the list overload; a missing member leaves
                // dictionary null inside the wrapper instead of failing here.
                ArrayList<TaxStructure> dictionary = new Gson().fromJson(jObj.get("items"), listType);
                // parentIndex and parentId are captured from the final method parameters when the
                // response is parsed, not read from the body, so they always echo what the caller
                // asked for.
                return new TaxEntityView.TaxStructureResponse(parentIndex, parentId, dictionary);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets a KNP item list
     * @param appContext Application context
     * @param parentId KNP ID
     * @param responseListener OK Listener
     * @param errorListener Error listener
     */
    public static MgovRequest<ArrayList<Knp>> getKnpList(Context appContext, final String pService, final int parentId,
                                                         Response.Listener<ArrayList<Knp>> responseListener,
                                                         Response.ErrorListener errorListener)
    {
        // KNP entries use their own endpoint family, dictionary-knp, with the parent id as a path
        // segment rather than a query parameter; pService "svc" and parentId 5 give
        // /svc/rest/dictionary-knp/hierarchical/5.
        String path = String.format(Locale.getDefault(), "/%s/rest/dictionary-knp/hierarchical/%d", pService, parentId);
        // Unlike the TAX_STRUCTURES calls, this endpoint is read as a bare JSON array, so the list
        // Type is handed straight to MgovRequest and no "items" member is unwrapped.
        Type listType = new TypeToken<ArrayList<Knp>>() {}.getType();

        // This constructor form takes a Type instead of a parser; turning the body into the list
        // is left to MgovRequest.
        MgovRequest req = new MgovRequest<ArrayList<Knp>>(appContext, Request.Method.GET, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Variant that returns a KnpResponse carrying extraId and parentId beside the list, so a
     * shared listener can match each response to the level that asked for it; extraId is never
     * sent and only comes back with the result.
     */
    public static MgovRequest<KNPView.KnpResponse> getKnpList(Context appContext, final String pService, final int parentId, final int extraId,
                                                         Response.Listener<KNPView.KnpResponse> responseListener,
                                                         Response.ErrorListener errorListener)
    {
        String path = String.format(Locale.getDefault(), "/%s/rest/dictionary-knp/hierarchical/%d", pService, parentId);

        MgovRequest req = new MgovRequest<KNPView.KnpResponse>(appContext, Request.Method.GET, new MgovResponseParser<KNPView.KnpResponse>() {
            @Override
            public KNPView.KnpResponse parse(String response) {
                Type listType = new TypeToken<ArrayList<Knp>>() {}.getType();

                // Binds the body directly as an array, the same shape the Type-based overload
                // expects; a body whose root is an object makes Gson throw instead of returning a
                // list.
                ArrayList<Knp> knpList = new Gson().fromJson(response, listType);
                return new KNPView.KnpResponse(extraId, parentId, knpList);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Reads the linear TRANSPORT_TYPES dictionary; linear dictionaries are addressed by a fixed
     * type name in the path and take no parent id.
     */
    public static MgovRequest<ArrayList<TransportType>> getTransportTypes(Context appContext, final String pService,
                                                                          Response.Listener<ArrayList<TransportType>> responseListener,
                                                                          Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/dictionary/linear/TRANSPORT_TYPES", pService);

        MgovRequest req = new MgovRequest<ArrayList<TransportType>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<TransportType>>() {

            @Override
            public ArrayList<TransportType> parse(String response) {
                Type listType = new TypeToken<ArrayList<TransportType>>() {}.getType();

                JsonObject jObj = new JsonParser().parse(response).getAsJsonObject();
                // Uses the same "items" envelope as the hierarchical calls; every linear
                // dictionary request in this class is read through that envelope.
                ArrayList<TransportType> dictionary = new Gson().fromJson(jObj.get("items"), listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        // Queued immediately like the other list lookups, so a caller that only wants to build the
        // request cannot use this method.
        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     *
     * @param appContext Application context
     * @param pService Service name
     * @param responseListener OK Listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<Float> getStaticCost(Context appContext, final String pService, final String pDictionaryCode, final String pResultAttributeName,
                                                   Response.Listener<Float> responseListener,
                                                   Response.ErrorListener errorListener)
    {
        // Generic cost lookup where pDictionaryCode picks the resource segment: pService "svc" and
        // code "fees" give /svc/rest/fees/static-cost-data.
        String path = String.format("/%s/rest/%s/static-cost-data", pService, pDictionaryCode);

        MgovRequest req = new MgovRequest<Float>(appContext, Request.Method.GET, new MgovResponseParser<Float>() {

            @Override
            public Float parse(String response) {
                // The body must be a JSON object because a single attribute is read from it by
                // name.
                JsonObject jObj = new JsonParser().parse(response).getAsJsonObject();
                // Converts one named attribute to a float: a body {"cost": 12.5} with
                // pResultAttributeName "cost" yields 12.5f. If the attribute is absent, get
                // returns null and the call throws inside the parser; a value that is not numeric
                // also throws while converting.
                return jObj.get(pResultAttributeName).getAsFloat();
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Fetches the whole check-cost object from a fixed path under app/; unlike getStaticCost,
     * nothing is picked out by attribute name and the caller gets the full StaticCheckCostData.
     */
    public static MgovRequest<StaticCheckCostData> getStaticCheskCost(Context appContext, final String pService,
                                                   Response.Listener<StaticCheckCostData> responseListener,
                                                   Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/app/static-check-cost-data", pService);

        MgovRequest req = new MgovRequest<StaticCheckCostData>(appContext, Request.Method.GET, new MgovResponseParser<StaticCheckCostData>() {

            @Override
            public StaticCheckCostData parse(String response) {

                // Binds the entire body; JSON members with no matching field in
                // StaticCheckCostData are ignored by Gson, and fields absent from the JSON keep
                // their default values.
                StaticCheckCostData jObj = new Gson().fromJson(response, StaticCheckCostData.class);

                return jObj;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets an agency
     * @param appContext Application context
     * @param pService Service name
     * @param responseListener OK listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<ServiceProvider> getAgency(Context appContext, final String pService,
                                                         Response.Listener<ServiceProvider> responseListener,
                                                         Response.ErrorListener errorListener)
    {
        // Resolves the provider behind a service; the service name is the only input and appears
        // only as the path prefix and the tag.
        String path = String.format("/%s/rest/service-provider/name", pService);

        // Uses the Class-based constructor, so MgovRequest binds the whole body to a single
        // ServiceProvider with no envelope unwrapped.
        MgovRequest req = new MgovRequest<ServiceProvider>(appContext, Request.Method.GET, ServiceProvider.class, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets purpose of payment
     * @param appContext Application context
     * @param pService Service name
     * @param responseListener OK listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<ArrayList<PaymentPurpose>> getPurposePayment(Context appContext, final String pService,
                                                                           Response.Listener<ArrayList<PaymentPurpose>> responseListener,
                                                                           Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/app/payment-purposes", pService);
        // Payment purposes come back as a bare JSON array, so the list Type is passed to
        // MgovRequest without a custom parser.
        Type listType = new TypeToken<ArrayList<PaymentPurpose>>() {}.getType();
        MgovRequest req = new MgovRequest<ArrayList<PaymentPurpose>>(appContext, Request.Method.GET, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets an period list
     * @param appContext Application context
     * @param pService Service name
     * @param responseListener OK listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<ArrayList<Integer>> getPeriodList(Context appContext, final String pService,
                                                                Response.Listener<ArrayList<Integer>> responseListener,
                                                                Response.ErrorListener errorListener)
    {
        // Passes limit=10 to the past-years endpoint; getPastYears calls the same endpoint without
        // a limit.
        String path = String.format("/%s/rest/dictionary/past-years?limit=10", pService);
        // Each array element is bound to an Integer; a body with two numbers gives a two-element
        // list in the same order.
        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();
        MgovRequest req = new MgovRequest<ArrayList<Integer>>(appContext, Request.Method.GET, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets a tax type list
     * @param appContext Application context
     * @param pService Service name
     * @param responseListener OK listener
     * @param errorListener Error listener
     * @return
     */
    public static MgovRequest<ArrayList<PaymentPurpose>> getTaxTypes(Context appContext, final String pService,
                                                                     Response.Listener<ArrayList<PaymentPurpose>> responseListener,
                                                                     Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/app/tax-types", pService);
        // Tax types are bound to the same PaymentPurpose model as payment purposes; apart from the
        // last path segment this matches getPurposePayment.
        Type listType = new TypeToken<ArrayList<PaymentPurpose>>() {}.getType();
        MgovRequest req = new MgovRequest<ArrayList<PaymentPurpose>>(appContext, Request.Method.GET, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Get past years list
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return The request; it is not added to the request queue
     */
    public static MgovRequest<ArrayList<Integer>> getPastYears(Context appContext, final String pService,
                                                               Response.Listener<ArrayList<Integer>> responseListener,
                                                               Response.ErrorListener errorListener)
    {
        // Same past-years endpoint as getPeriodList but without the limit query, so the server
        // decides how many years are returned.
        String path = String.format("/%s/rest/dictionary/past-years", pService);
        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();
        MgovRequest req = new MgovRequest<ArrayList<Integer>>(appContext, Request.Method.GET, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        // Nothing is sent until the caller passes this request to a queue itself, as every other
        // method here does through RequestManager.
        return req;
    }

    /**
     * Gets a mobile operator list
     * @param appContext
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<MobileOperator>> getMobileOperators(Context appContext, final String pService,
                                                                            Response.Listener<ArrayList<MobileOperator>> responseListener,
                                                                            Response.ErrorListener errorListener)
    {
        // Reads the linear MOBILE_OPERATOR dictionary and, like the other linear calls, unwraps
        // its "items" member.
        String path = String.format("/%s/rest/dictionary/linear/MOBILE_OPERATOR", pService);

        MgovRequest req = new MgovRequest<ArrayList<MobileOperator>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<MobileOperator>>() {

            @Override
            public ArrayList<MobileOperator> parse(String response) {

                JsonObject jObj = new JsonParser().parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<MobileOperator>>() {}.getType();

                // A missing "items" member yields a null list here rather than an exception.
                ArrayList<MobileOperator> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets an area list
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<Province[]> getAreas(Context appContext, final String pService, final String parentId,
                                                   Response.Listener<Province[]> responseListener,
                                                   Response.ErrorListener errorListener)
    {
        // parentId is a string formatted with %s, so it reaches the server exactly as given;
        // getProvinceHierarchical builds the same URL but returns an ArrayList instead of an
        // array.
        String path = String.format("/%s/rest/dictionary/hierarchical?type=HIERARCHICAL_PROVINCE&parentId=%s", pService, parentId);

        MgovRequest req = new MgovRequest<Province[]>(appContext, Request.Method.GET, new MgovResponseParser<Province[]>() {

            @Override
            public Province[] parse(String response) {

                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();

                Gson gson = new Gson();

                // Binds "items" to a Province array; an array class keeps its component type at
                // runtime, so no TypeToken is needed, and a missing member gives null.
                return gson.fromJson(jObj.get("items"), Province[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets a contribution type list
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<ContributionType>> getContributionType(Context appContext, final String pService,
                                                                           Response.Listener<ArrayList<ContributionType>> responseListener,
                                                                           Response.ErrorListener errorListener)
    {
        // Reads the linear CONTRIBUTION_TYPE dictionary through the same "items" envelope.
        String path = String.format("/%s/rest/dictionary/linear/CONTRIBUTION_TYPE", pService);

        MgovRequest req = new MgovRequest<ArrayList<ContributionType>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<ContributionType>>() {

            @Override
            public ArrayList<ContributionType> parse(String response) {

                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();

                Type listType = new TypeToken<ArrayList<ContributionType>>() {}.getType();
                // The TypeToken is created inside parse, after the tree has been parsed; the two
                // steps are independent and only the binding needs both.
                ArrayList<ContributionType> dictionary = new Gson().fromJson(jObj.get("items"), listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Gets service center (hierarchical) list
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<Province>> getServiceCentersType(Context appContext, boolean isServiceCodeInput, String parentCode, final String pService,
                                                                         Response.Listener<ArrayList<Province>> responseListener,
                                                                         Response.ErrorListener errorListener)
    {
        // Three URLs are possible and later assignments override earlier ones. Default is the KATO
        // root; a non-null parentCode switches to its children, e.g. "75" gives
        // /svc/rest/dictionary/hierarchical?type=KATO&parentId=75; isServiceCodeInput true
        // switches to POPULATION_SERVICE_CENTERS filtered by region, using parentCode as the
        // region value.
        String path = String.format("/%s/rest/dictionary/hierarchical/KATO", pService);
        if (parentCode != null)
            path = String.format("/%s/rest/dictionary/hierarchical?type=KATO&parentId=" + parentCode, pService);

        // Checked last, so when it is true it replaces whichever KATO path was chosen above.
        if (isServiceCodeInput)
            path = String.format("/%s/rest/dictionary/linear/POPULATION_SERVICE_CENTERS?attribute=filterByRegion&value=" + parentCode, pService);

        // KATO nodes and service centres are both bound to Province, so the listener gets the same
        // element type whichever of the three URLs was used.
        MgovRequest req = new MgovRequest<ArrayList<Province>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {

            @Override
            public ArrayList<Province> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
                ArrayList<Province> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // population-service-center-service
    public static MgovRequest<ArrayList<ServiceCentersCode>> getServiceCentersTypeByCode(Context appContext, final String pService, final String code,
                                                                               Response.Listener<ArrayList<ServiceCentersCode>> responseListener,
                                                                               Response.ErrorListener errorListener)
    {
        // code becomes the filter value for the population-service-center-service attribute; with
        // code "X1" the query ends in &value=X1.
        String path = String.format("/%s/rest/dictionary/linear/POPULATION_SERVICE_CENTER_SERVICE?attribute=population-service-center-service&value=%s", pService, code);

        MgovRequest req = new MgovRequest<ArrayList<ServiceCentersCode>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<ServiceCentersCode>>() {

            @Override
            public ArrayList<ServiceCentersCode> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<ServiceCentersCode>>() {}.getType();
                // Items are bound to ServiceCentersCode; the listener receives null if the body
                // has no "items" member.
                ArrayList<ServiceCentersCode> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }
    /**
     *  BUDGET_CLASSIFICATIONS
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<BudgetClassificationsBuilder>> getBudgetClassifications(Context appContext, final String pService,
                                                                                                      Response.Listener<ArrayList<BudgetClassificationsBuilder>> responseListener,
                                                                                                      Response.ErrorListener errorListener)
    {
        // Reads the linear BUDGET_CLASSIFICATIONS dictionary and binds its items to
        // BudgetClassificationsBuilder.
        String path = String.format("/%s/rest/dictionary/linear/BUDGET_CLASSIFICATIONS", pService);

        MgovRequest req = new MgovRequest<ArrayList<BudgetClassificationsBuilder>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<BudgetClassificationsBuilder>>() {

            @Override
            public ArrayList<BudgetClassificationsBuilder> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<BudgetClassificationsBuilder>>() {}.getType();
                ArrayList<BudgetClassificationsBuilder> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET linear/POPULATION_SERVICE_CENTERS filtered by region
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<Nao>> getNaoList(Context appContext, final String region, final String pService,
                                                         Response.Listener<ArrayList<Nao>> responseListener,
                                                         Response.ErrorListener errorListener)
    {
        // region is appended to the pattern before formatting and lands verbatim after value=;
        // this is the URL getServiceCentersType builds when isServiceCodeInput is true, but the
        // items are bound to Nao instead of Province.
        String path = String.format("/%s/rest/dictionary/linear/POPULATION_SERVICE_CENTERS?attribute=filterByRegion&value=" + region, pService);

        MgovRequest req = new MgovRequest<ArrayList<Nao>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Nao>>() {

            @Override
            public ArrayList<Nao> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Nao>>() {}.getType();
                ArrayList<Nao> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * getLinearDictionary
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<Dictionary>>getLinearDictionary (Context appContext, final String type, final String parentId, final String pService,
                                                                         Response.Listener<ArrayList<Dictionary>> responseListener,
                                                                         Response.ErrorListener errorListener)
    {
        String path;

        // A null or empty parentId means no filter; otherwise it becomes an attribute filter, so
        // type "T" with parentId "4" gives
        // /svc/rest/dictionary/linear/T?attribute=parentId&value=4.
        if(parentId!=null && !"".equals(parentId)){
            String param = "?attribute=parentId&value="+parentId;
            // The query text is concatenated into the pattern, and only pService and type are
            // substituted by format.
            path = String.format("/%s/rest/dictionary/linear/%s" + param, pService, type);
        }else{
            path = String.format("/%s/rest/dictionary/linear/%s", pService, type);
        }

        MgovRequest req = new MgovRequest<ArrayList<Dictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Dictionary>>() {

            @Override
            public ArrayList<Dictionary> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Dictionary>>() {}.getType();
                // Items are bound to the generic Dictionary model, so the same method serves any
                // linear dictionary the caller names in type.
                ArrayList<Dictionary> dictionary = new Gson().fromJson(jObj.get("items"), listType);
                return dictionary;

            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     *  POST get-available-dates
     * @param appContext
     * @param pService
     * @param code
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<Long>> getAvailableDates(Context appContext, final String pService, final String code,
                                                                 Response.Listener<ArrayList<Long>> responseListener,
                                                                 Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/app/get-available-dates", pService);

        // The POST body is a JSON object with a single field holding the population service centre
        // code.
        JSONObject params = new JSONObject();

        try {
            params.put("populationServiceCenterCode", code);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still built and sent with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }

        // The response is read as a bare JSON array whose elements are bound to Long values.
        Type listType = new TypeToken<ArrayList<Long>>() {}.getType();

        // POST form of the Type-based constructor: params.toString() is passed as the body string.
        MgovRequest req = new MgovRequest<ArrayList<Long>>(appContext, Request.Method.POST, listType, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * POST reserve-queue-con
     * @param appContext
     * @param pService
     * @param iin
     * @param code
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<Reservations> MakeReservation (Context appContext, final String pService, final String iin, final String code, final String codeVisit, final long date, final long date2,
                                                             Response.Listener<Reservations> responseListener,
                                                             Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/app/reserve-queue-con", pService);

        JSONObject params = new JSONObject();

        // Builds the body from the visitor's iin, the service centre code, the purpose of visit
        // id, and startDate and endDate taken from date and date2 as numbers. If one put throws,
        // the puts after it are skipped, so the body may lack its later fields.
        try {
            params.put("iin", iin);
            params.put("populationServiceCenterCode", code);
            params.put("purposeOfVisitId", codeVisit);
            params.put("startDate", date);
            params.put("endDate", date2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("json parameters", params.toString());

        // The parser binds the whole body to Reservations; no "items" envelope is unwrapped for
        // this endpoint.
        MgovRequest req = new MgovRequest<Reservations>(appContext, Request.Method.POST, new MgovResponseParser<Reservations>() {

            @Override
            public Reservations parse(String response) {
                // Logs the raw body at verbose level before binding, so the text can be compared
                // with what Gson produced.
                Log.v("response", response);

                Reservations dictionary = new Gson().fromJson(response, Reservations.class);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * REALTY_OBJECT_TYPE
     * @param pService
     * @param pResponse
     * @param pError
     */
    public static MgovRequest<ArrayList<RealtyObjectType>> getObjectTypes(Context appContext, final String pService,
                                                                          Response.Listener<ArrayList<RealtyObjectType>> pResponse,
                                                                          Response.ErrorListener pError)
    {
        // Reads the linear REALTY_OBJECT_TYPE dictionary; note the listener parameters here are
        // named pResponse and pError but play the same roles.
        String path = String.format("/%s/rest/dictionary/linear/REALTY_OBJECT_TYPE", pService);

        MgovRequest req = new MgovRequest<ArrayList<RealtyObjectType>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<RealtyObjectType>>() {

            @Override
            public ArrayList<RealtyObjectType> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<RealtyObjectType>>() {}.getType();
                ArrayList<RealtyObjectType> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * BANK_CODES
     * @param pService
     * @param pResponse
     * @param pError
     */
    public static MgovRequest<ArrayList<BankItem>> getBanks(Context appContext, final String pService,
                                                               Response.Listener<ArrayList<BankItem>> pResponse,
                                                               Response.ErrorListener pError)
    {
        // Reads the linear BANK_CODES dictionary and binds each item to BankItem.
        String path = String.format("/%s/rest/dictionary/linear/BANK_CODES", pService);

        MgovRequest req = new MgovRequest<ArrayList<BankItem>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<BankItem>>() {

            @Override
            public ArrayList<BankItem> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<BankItem>>() {}.getType();
                // If the server omits "items", Gson returns null and the listener receives null,
                // not an empty bank list.
                ArrayList<BankItem> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET address
     * @param pService
     * @param pResponse
     * @param pError
     */
    public static MgovRequest<ArrayList<AddressDictionary>> getAddresses(Context appContext, final String pService,
                                                                         Response.Listener<ArrayList<AddressDictionary>> pResponse,
                                                                         Response.ErrorListener pError)
    {
        // Addresses come from a different branch, rn/dictionary/address, but the body still uses
        // the "items" envelope.
        String path = String.format("/%s/rest/rn/dictionary/address", pService);

        MgovRequest req = new MgovRequest<ArrayList<AddressDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<AddressDictionary>>() {

            @Override
            public ArrayList<AddressDictionary> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<AddressDictionary>>() {}.getType();
                ArrayList<AddressDictionary> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET address/{id}
     * @param id
     * @param pService
     * @param pResponse
     * @param pError
     */
    public static MgovRequest<ArrayList<AddressDictionary>> getAddress(Context appContext, long id, final String pService,
                                                                       Response.Listener<ArrayList<AddressDictionary>> pResponse,
                                                                       Response.ErrorListener pError)
    {
        // id is concatenated into the pattern before formatting, so id 42 gives
        // /svc/rest/rn/dictionary/address/42; the result is still a list read from "items", not a
        // single address.
        String path = String.format("/%s/rest/rn/dictionary/address/" + id, pService);

        MgovRequest req = new MgovRequest<ArrayList<AddressDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<AddressDictionary>>() {

            @Override
            public ArrayList<AddressDictionary> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<AddressDictionary>>() {}.getType();
                ArrayList<AddressDictionary> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }


    /**
     * GET hierarchical/{parentId}
     * @param appContext Application context
     * @param parentId Administrative unit ID
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<Province[]> getProvinces(Context appContext, final String pService, final String parentId,
                                                   Response.Listener<Province[]> pResponse,
                                                   Response.ErrorListener pError)
    {
        // Hierarchical lookup with the parent id as a path segment instead of a query: parentId
        // "R" yields /svc/rest/dictionary/hierarchical/R.
        String path = String.format("/%s/rest/dictionary/hierarchical/%s", pService, parentId);

        MgovRequest req = new MgovRequest<Province[]>(appContext, Request.Method.GET, new MgovResponseParser<Province[]>() {

            @Override
            public Province[] parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Gson gson = new Gson();
                // Binds "items" to a Province array, the same element type as the query-based
                // getAreas overload.
                return gson.fromJson(jObj.get("items"), Province[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        // Tagged with the SR_01 prefix instead of pService, so a cancel by the caller's service
        // tag does not reach this request while a cancel by that prefix does.
        req.setTag(ServicePrefixEnum.SR_01.get());

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Same URL as the Province array form of getAreas, but the items are bound to an ArrayList,
     * which suits callers that need a mutable list.
     */
    public static MgovRequest<ArrayList<Province>> getProvinceHierarchical(Context appContext, final String pService, final String parentId,
                                                                            Response.Listener<ArrayList<Province>> pResponse,
                                                                            Response.ErrorListener pError)
    {
        String path = String.format("/%s/rest/dictionary/hierarchical?type=HIERARCHICAL_PROVINCE&parentId=%s", pService, parentId);

        MgovRequest req = new MgovRequest<ArrayList<Province>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {

            @Override
            public ArrayList<Province> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
                // TypeToken keeps the Province element type so each list entry is a Province
                // rather than a generic map.
                ArrayList<Province> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET linear/PHARMACY
     * @param appContext Application context
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<ArrayList<Pharmacy>> getPharmaciesList(Context appContext, final String pService,
                                                                     Response.Listener<ArrayList<Pharmacy>> pResponse,
                                                                     Response.ErrorListener pError)
    {
        // Reads the linear PHARMACY dictionary and binds each item to Pharmacy.
        String path = String.format("/%s/rest/dictionary/linear/PHARMACY", pService);

        MgovRequest req = new MgovRequest<ArrayList<Pharmacy>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Pharmacy>>() {

            @Override
            public ArrayList<Pharmacy> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Pharmacy>>() {}.getType();
                ArrayList<Pharmacy> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET linear/FORMS_OF_ORGANIZATION_JUR
     * @param appContext Application context
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<OrganizationForm[]> getOrganizationForms(Context appContext, final String pService,
                                                                       Response.Listener<OrganizationForm[]> pResponse,
                                                                       Response.ErrorListener pError)
    {
        // Reads the linear FORMS_OF_ORGANIZATION_JUR dictionary; the items are returned as an
        // array, not a list.
        String path = String.format("/%s/rest/dictionary/linear/FORMS_OF_ORGANIZATION_JUR", pService);

        MgovRequest req = new MgovRequest<OrganizationForm[]>(appContext, Request.Method.GET, new MgovResponseParser<OrganizationForm[]>() {

            @Override
            public OrganizationForm[] parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Gson gson = new Gson();
                // Array binding needs only OrganizationForm[].class because array component types
                // survive at runtime.
                return gson.fromJson(jObj.get("items"), OrganizationForm[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET linear/FORMS_OF_INCORPORATION_JUR
     * @param appContext Application context
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<IncorportationForm[]> getIncorporationForms(Context appContext, final String pService,
                                                                          Response.Listener<IncorportationForm[]> pResponse,
                                                                          Response.ErrorListener pError)
    {
        // Reads the linear FORMS_OF_INCORPORATION_JUR dictionary in the same array form as
        // getOrganizationForms.
        String path = String.format("/%s/rest/dictionary/linear/FORMS_OF_INCORPORATION_JUR", pService);

        MgovRequest req = new MgovRequest<IncorportationForm[]>(appContext, Request.Method.GET, new MgovResponseParser<IncorportationForm[]>() {

            @Override
            public IncorportationForm[] parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Gson gson = new Gson();
                return gson.fromJson(jObj.get("items"), IncorportationForm[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET linear/ORGANIZATION
     * @param appContext Application context
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<GovParticipant[]> getParticipants(Context appContext, final String pService,
                                                                          Response.Listener<GovParticipant[]> pResponse,
                                                                          Response.ErrorListener pError)
    {
        // Reads the linear ORGANIZATION dictionary and binds each item to GovParticipant.
        String path = String.format("/%s/rest/dictionary/linear/ORGANIZATION", pService);

        MgovRequest req = new MgovRequest<GovParticipant[]>(appContext, Request.Method.GET, new MgovResponseParser<GovParticipant[]>() {

            @Override
            public GovParticipant[] parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Gson gson = new Gson();
                return gson.fromJson(jObj.get("items"), GovParticipant[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * GET territory-states
     * @param appContext Application context
     * @param pResponse OK listener
     * @param pError Error listener
     * @return
     */
    public static MgovRequest<ArrayList<AreaDictionary>> getAreas(Context appContext, final String pService,
                                                                  Response.Listener<ArrayList<AreaDictionary>> pResponse,
                                                                  Response.ErrorListener pError)
    {
        // territory-states under the mz branch is read as a bare JSON array, so no "items" member
        // is unwrapped; this overload of getAreas takes no parent id.
        String path = String.format("/%s/rest/mz/territory-states", pService);

        MgovRequest req = new MgovRequest<ArrayList<AreaDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaDictionary>>() {

            @Override
            public ArrayList<AreaDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<AreaDictionary>>() {}.getType();
                // A body whose root is an object rather than an array makes this binding throw
                // inside the parser.
                ArrayList<AreaDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * KATO lookup without the isServiceCodeInput branch of getServiceCentersType: a null parentId
     * fetches the root level, any other value its children.
     */
    public static MgovRequest<ArrayList<Province>> getAreas2(Context appContext, final String parentId, final String pService,
                                                       Response.Listener<ArrayList<Province>> pResponse,
                                                       Response.ErrorListener pError)
    {
        String path = String.format("/%s/rest/dictionary/hierarchical/KATO", pService);
        if (parentId != null)
            path = String.format("/%s/rest/dictionary/hierarchical?type=KATO&parentId=" + parentId, pService);

        MgovRequest req = new MgovRequest<ArrayList<Province>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {

            @Override
            public ArrayList<Province> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
                ArrayList<Province> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     *  "ZAGS_DISTRICTS"
     * @param appContext
     * @param parentId
     * @param pService
     * @param pResponse
     * @param pError
     * @return
     */
    public static MgovRequest<ArrayList<Province>> getZagsDistricts(Context appContext, final String parentId, final String pService,
                                                             Response.Listener<ArrayList<Province>> pResponse,
                                                             Response.ErrorListener pError)
    {
        // A null parentId fetches the root of ZAGS_DISTRICTS; otherwise the parent id is sent as a
        // query parameter on the hierarchical path.
        String path = String.format("/%s/rest/dictionary/hierarchical/ZAGS_DISTRICTS", pService);
            if (parentId != null)
                path = String.format("/%s/rest/dictionary/hierarchical/?type=ZAGS_DISTRICTS&parentId=" + parentId, pService);

        MgovRequest req = new MgovRequest<ArrayList<Province>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {

            @Override
            public ArrayList<Province> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
                // Districts are bound to Province, the shared model for hierarchical levels in
                // this class.
                ArrayList<Province> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * "ZAGSES"  parentId
     * @param appContext
     * @param parentId
     * @param pService
     * @param pResponse
     * @param pError
     * @return
     */
    public static MgovRequest<ArrayList<Province>> getZages(Context appContext, final String parentId, final String pService,
                                                       Response.Listener<ArrayList<Province>> pResponse,
                                                       Response.ErrorListener pError)
    {
        // ZAGSES is read as a linear dictionary; a non-null parentId is sent as the DistrictCode
        // attribute filter, so "12" gives ?attribute=DistrictCode&value=12.
        String path = String.format("/%s/rest/dictionary/linear/ZAGSES", pService);
        if (parentId != null)
            path = String.format("/%s/rest/dictionary/linear/ZAGSES?attribute=DistrictCode&value=" + parentId, pService);

        MgovRequest req = new MgovRequest<ArrayList<Province>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {

            @Override
            public ArrayList<Province> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
                ArrayList<Province> dictionary = new Gson().fromJson(jObj.get("items"), listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /// GET find-at-units/{parent-id}
    public static MgovRequest<ArrayList<AreaForAddressChangingDictionary>> getAreaForAddressChanging(Context appContext, final String pService, final String atUnitId,
                                                                    Response.Listener<ArrayList<AreaForAddressChangingDictionary>> pResponse,
                                                                    Response.ErrorListener pError)
    {
        // atUnitId forms the last segment of find-at-units under ar; the response is a bare array
        // bound to AreaForAddressChangingDictionary.
        String path = String.format("/%s/rest/ar/find-at-units/%s", pService, atUnitId);

        MgovRequest req = new MgovRequest<ArrayList<AreaForAddressChangingDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public ArrayList<AreaForAddressChangingDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<AreaForAddressChangingDictionary>>() {}.getType();
                ArrayList<AreaForAddressChangingDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /// GET find-geo
    public static MgovRequest<ArrayList<AreaForAddressChangingDictionary>> getStreetAddress(Context appContext, final String pService, final String atUnitId,
                                                                                     Response.Listener<ArrayList<AreaForAddressChangingDictionary>> pResponse,
                                                                                     Response.ErrorListener pError)
    {
        // Same model and bare-array parsing as getAreaForAddressChanging, but atUnitId goes into
        // the at-unit-id query parameter of find-geo.
        String path = String.format("/%s/rest/ar/find-geo?at-unit-id=%s", pService, atUnitId);

        MgovRequest req = new MgovRequest<ArrayList<AreaForAddressChangingDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public ArrayList<AreaForAddressChangingDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<AreaForAddressChangingDictionary>>() {}.getType();
                ArrayList<AreaForAddressChangingDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }


    // GET app/reference/medical-organizations/{organizationCode}

       public static MgovRequest<ArrayList<MedicalOrganizationDictionary>> getMedicalOrganization(Context appContext, final String pService,
                                                                                                   Response.Listener<ArrayList<MedicalOrganizationDictionary>> pResponse,
                                                                                                   Response.ErrorListener pError, String organizationCode)
    {
        // organizationCode comes after the listeners in this signature, unlike most methods here,
        // and forms the last path segment.
        String path = String.format("/%s/rest/app/reference/medical-organizations/%s", pService, organizationCode);

        MgovRequest req = new MgovRequest<ArrayList<MedicalOrganizationDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<MedicalOrganizationDictionary>>() {

            @Override
            public ArrayList<MedicalOrganizationDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<MedicalOrganizationDictionary>>() {}.getType();
                // The body is read as a bare array of MedicalOrganizationDictionary entries.
                ArrayList<MedicalOrganizationDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // POST getMedicalWorker
   public static MgovRequest<ArrayList<MedicalWorkerDictionary>> getMedicalWorker(Context appContext, final String pService,
                                                                                        Response.Listener<ArrayList<MedicalWorkerDictionary>> pResponse,
                                                                                        Response.ErrorListener pError, String extension, String root, String unitId)
    {
        // Posts to reference/professionals; the list of workers comes back as a bare JSON array.
        String path = String.format("/%s/rest/app/reference/professionals", pService);

        JSONObject params = new JSONObject();

        try {
            // extension and root are nested inside a medicalOrganizationId object rather than sent
            // at the top level of the body.
            JSONObject medicalOrganizationId = new JSONObject();
            medicalOrganizationId.put("extension", extension);
            medicalOrganizationId.put("root", root);
            params.put("iin", "");
            params.put("medicalOrganizationId", medicalOrganizationId);
            params.put("medicalOrganizationUnitId", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST body is the string form of params as it stands after the try block, including
        // when a put failed.
        MgovRequest req = new MgovRequest<ArrayList<MedicalWorkerDictionary>>(appContext, Request.Method.POST, new MgovResponseParser<ArrayList<MedicalWorkerDictionary>>() {

            @Override
            public ArrayList<MedicalWorkerDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<MedicalWorkerDictionary>>() {}.getType();
                ArrayList<MedicalWorkerDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // POST getReasons
   public static MgovRequest<ArrayList<ReasonDictionary>> getReasons(Context appContext, final String pService,
                                                                          Response.Listener<ArrayList<ReasonDictionary>> pResponse,
                                                                          Response.ErrorListener pError, MedicalOrganizationDictionary medicalOrganization)
    {
        String path = String.format("/%s/rest/app/reference/reasons", pService);

        JSONObject params = new JSONObject();

        try {
            JSONObject medicalOrganizationId = new JSONObject();
            // The nested id is filled from the passed organization, getId going to extension and
            // getRoot to root, the same two keys getMedicalWorker sends. A null
            // medicalOrganization makes these calls throw before any request is built.
            medicalOrganizationId.put("extension", medicalOrganization.getId());
            medicalOrganizationId.put("root", medicalOrganization.getRoot());
            params.put("medicalOrganizationId", medicalOrganizationId);
            params.put("medicalOrganizationUnitId", null);
        } catch (JSONException e) {
                e.printStackTrace();
            }

        MgovRequest req = new MgovRequest<ArrayList<ReasonDictionary>>(appContext, Request.Method.POST, new MgovResponseParser<ArrayList<ReasonDictionary>>() {

            @Override
            public ArrayList<ReasonDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<ReasonDictionary>>() {}.getType();
                // Reasons are read as a bare array of ReasonDictionary entries.
                ArrayList<ReasonDictionary> dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    //POST /send-go
  public static MgovRequest<RequestNumber> sendXML(Context appContext, final String pService,
                                                         Response.Listener<RequestNumber> pResponse,
                                                         Response.ErrorListener pError, JSONObject params)
    {
        String path = String.format("/%s/rest/app/send-go", pService);

        // Posts a caller-built JSON object to app/send-go and reads back a RequestNumber; params
        // must not be null because toString is called on it while the request is built.
        MgovRequest req = new MgovRequest<RequestNumber>(appContext, Request.Method.POST, new MgovResponseParser<RequestNumber>() {

            @Override
            public RequestNumber parse(String response) {
                // A TypeToken of a non-generic class resolves to the same Type as
                // RequestNumber.class, so the whole body is bound to one RequestNumber.
                Type listType = new TypeToken<RequestNumber>() {}.getType();
                RequestNumber dictionary = new Gson().fromJson(response, listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

  /// GET mz/attachment-causes
   public static MgovRequest<ArrayList<ReasonDictionary>> getReasonsForAttachment(Context appContext, final String pService,
                                                                          Response.Listener<ArrayList<ReasonDictionary>> pResponse,
                                                                          Response.ErrorListener pError)
    {
        // Reads mz/attachment-causes as a bare array into ReasonDictionary, the same model
        // getReasons uses.
        String path = String.format("/%s/rest/mz/attachment-causes", pService);

        MgovRequest req = new MgovRequest<ArrayList<ReasonDictionary>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<ReasonDictionary>>() {

            @Override
            public ArrayList<ReasonDictionary> parse(String response) {
                Type listType = new TypeToken<ArrayList<ReasonDictionary>>() {}.getType();
                ArrayList<ReasonDictionary> dictionary = new Gson().fromJson(response, listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // GET get-address-text/address-id
    public static MgovRequest<BuldingAddressDictionary> getBuldingAddress(Context appContext, final String pService,
                                                                               Response.Listener<BuldingAddressDictionary> pResponse,
                                                                               Response.ErrorListener pError, final String addressId)
    {
        // addressId forms the last path segment; the body is a single object, not a list.
        String path = String.format("/%s/rest/ar/get-address-text/%s", pService, addressId);

        MgovRequest req = new MgovRequest<BuldingAddressDictionary>(appContext, Request.Method.GET, new MgovResponseParser<BuldingAddressDictionary>() {

            @Override
            public BuldingAddressDictionary parse(String response) {
                Type listType = new TypeToken<BuldingAddressDictionary>() {}.getType();
                BuldingAddressDictionary dictionary = new Gson().fromJson(response, listType);

                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // POST ar/find-addressable-building-object
      public static MgovRequest<BuldingDictionary> requestBuldingId(Context appContext, final String pService, String atUnitId, final String geonimId, String number,
                                                                    Response.Listener<BuldingDictionary> pResponse,
                                                                    Response.ErrorListener pError)
    {
        String path = String.format("/%s/rest/ar/find-addressable-building-object", pService);

        JSONObject params = new JSONObject();
        // Starts as null and stays null only when building the body throws before the request is
        // created.
        MgovRequest req = null;

        // The request is built and queued inside the try, so a JSONException from any put skips
        // both and the method returns null instead of a request.
        try {
            params.put("atUnitId", atUnitId);
            params.put("geonimId", geonimId);
            params.put("number", number);

            req = new MgovRequest<BuldingDictionary>(appContext, Request.Method.POST, new MgovResponseParser<BuldingDictionary>() {

                @Override
                public BuldingDictionary parse(String response) {
                    BuldingDictionary dictionary = new Gson().fromJson(response, BuldingDictionary.class);

                    return dictionary;
                }

            }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

            req.setTag(pService);

            RequestManager.getInstance(appContext).addToRequestQueue(req);
        }catch (JSONException term){
            term.printStackTrace();
        }
        return req;
    }


    // POST to the payment host
    public static MgovRequest<TaxPayerInfoDictionary> requestTaxPayerInfo(Context appContext, final String pService, final String declarantUin, String requestedIin,
                                                                    Response.Listener<TaxPayerInfoDictionary> pResponse,
                                                                    Response.ErrorListener pError)
    {
        // The full URL comes from formatting the PAYMENT_HOST pattern with pService rather than
        // from SERVICES_BASE_PATH; String.format ignores pService if the pattern has no
        // placeholder.
        String path = String.format(UrlEnum.PAYMENT_HOST.get(), pService);

        JSONObject params = new JSONObject();
        MgovRequest req = null;
        try {
            params.put("declarantUin", declarantUin);
            params.put("requestedIin", requestedIin);

            // path is passed as the complete URL, without the base prefix the other methods add.
            req = new MgovRequest<TaxPayerInfoDictionary>(appContext, Request.Method.POST, new MgovResponseParser<TaxPayerInfoDictionary>() {

                @Override
                public TaxPayerInfoDictionary parse(String response) {
                    // The whole body is bound to TaxPayerInfoDictionary with no envelope.
                    TaxPayerInfoDictionary dictionary = new Gson().fromJson(response, TaxPayerInfoDictionary.class);

                    return dictionary;
                }

            }, path, params.toString(), pResponse, pError);

            req.setTag(pService);

            RequestManager.getInstance(appContext).addToRequestQueue(req);
        }catch (JSONException term){
            term.printStackTrace();
        }
        return req;
    }

    /**
     * Gets the items of a linear dictionary as instances of the given class
     * @param appContext
     * @param pService
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static <T> MgovRequest<ArrayList<T>> getUserPersonalInfo(Context appContext, final String pService, final Class<T> sclass, final String dictionaryName,
                                                                    Response.Listener<ArrayList<T>> responseListener,
                                                                    Response.ErrorListener errorListener)
    {
        // dictionaryName picks the linear dictionary, and the element class is chosen by the
        // caller through sclass.
        String path = String.format("/%s/rest/dictionary/linear/%s", pService, dictionaryName);

        // T is erased at runtime, so a TypeToken of ArrayList<T> would not know the element class;
        // instead each item is bound one by one with the Class passed as sclass.
        MgovRequest req = new MgovRequest<ArrayList<T>>(appContext, Request.Method.GET, new MgovResponseParser<ArrayList<T>>() {

            @Override
            public ArrayList<T> parse(String response) {
                JsonElement pathParser = new JsonParser().parse(response);
                // Requires a JSON object root with an "items" array; if "items" is missing,
                // getAsJsonArray returns null and the loop throws, and if it is not an array the
                // cast inside getAsJsonArray fails.
                JsonArray jArr = pathParser.getAsJsonObject().getAsJsonArray("items");
                ArrayList<T> list = new ArrayList<>();

                // Keeps order, element i of "items" becoming list entry i; an empty array gives an
                // empty list, not null.
                for(JsonElement aJArr : jArr) {
                    list.add( new Gson().fromJson(aJArr, sclass));
                }
                return list;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * gcvp / is-entitled-to-benefits
     * @param appContext
     * @param pService
     * @param iin
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<UserExemptionBuilder> isUserEntitledToExemption(Context appContext, final String pService, String iin,
                                                                    Response.Listener<UserExemptionBuilder> responseListener,
                                                                    Response.ErrorListener errorListener)
    {
        // iin forms the last path segment of gcvp/is-entitled-to-benefits, and the Class-based
        // constructor binds the body to UserExemptionBuilder.
        String path = String.format("/%s/rest/gcvp/is-entitled-to-benefits/%s", pService, iin);

        MgovRequest req = new MgovRequest<UserExemptionBuilder>(appContext, Request.Method.GET, UserExemptionBuilder.class, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    // rn/property-data
    public static MgovRequest<PropertyDataBuilder> requestPropertyData(Context appContext, final String pService,JSONObject json,
                                                                       Response.Listener<PropertyDataBuilder> pResponse,
                                                                       Response.ErrorListener pError)
    {
        String path = String.format("/%s/rest/rn/property-data", pService);

        // json is sent as the POST body through toString; a null json throws before the request
        // exists.
        MgovRequest req = new MgovRequest<PropertyDataBuilder>(appContext, Request.Method.POST, PropertyDataBuilder.class, UrlEnum.SERVICES_BASE_PATH.get() + path, json.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

// zags/divorce
    public static MgovRequest<DivorceResponse> searchDivorce(Context appContext, final String pService, JSONObject json,
                                                              Response.Listener<DivorceResponse> responseListener,
                                                              Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/zags/divorce", pService);

        MgovRequest req = new MgovRequest<DivorceResponse>(appContext, Request.Method.POST, new MgovResponseParser<DivorceResponse>() {

            @Override
            public DivorceResponse parse(String response) {
                // Binds the whole body to DivorceResponse; the search criteria are whatever the
                // caller put into json.
                DivorceResponse dictionary = new Gson().fromJson(response, DivorceResponse.class);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, json.toString(), responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }


    /**
     * Posts json to zags/adoption and binds the whole body to AdoptionRecord, the same shape as
     * searchDivorce with a different endpoint and model.
     */
    public static MgovRequest<AdoptionRecord> getAdoptionReason(Context appContext, final String pService, JSONObject json,
                                              Response.Listener<AdoptionRecord> responseListener,
                                              Response.ErrorListener errorListener)
    {
        String path = String.format("/%s/rest/zags/adoption", pService);

        MgovRequest req = new MgovRequest<AdoptionRecord>(appContext, Request.Method.POST, new MgovResponseParser<AdoptionRecord>() {

            @Override
            public AdoptionRecord parse(String response) {
                AdoptionRecord dictionary = new Gson().fromJson(response, AdoptionRecord.class);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, json.toString(), responseListener, errorListener);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }


    public static MgovRequest<Kbk[]> getKbk(Context appContext, final String pService, final String dictionaryName, String parentId, Response.Listener<Kbk[]> responseListener, Response.ErrorListener errorListener)
    {
        String path;
        // A non-empty parentId selects the query form, e.g. name "N" and parentId "3" give
        // /svc/rest/dictionary/hierarchical?type=N&parentId=3; null or empty gives the root form
        // /svc/rest/dictionary/hierarchical/N.
        if(parentId!=null && !"".equals(parentId)){
            path = String.format("/%s/rest/dictionary/hierarchical?type=%s&parentId=%s", pService, dictionaryName, parentId);
        }else{
            path = String.format("/%s/rest/dictionary/hierarchical/%s", pService, dictionaryName);
        }

        MgovRequest req = new MgovRequest<Kbk[]>(appContext, Request.Method.GET, new MgovResponseParser<Kbk[]>() {

            @Override
            public Kbk[] parse(String response) {
                JsonObject jObj = new JsonParser().parse(response).getAsJsonObject();

                // Binds "items" to a Kbk array; a missing member yields null.
                return new Gson().fromJson(jObj.get("items"), Kbk[].class);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, responseListener, errorListener);

        // Tagged with the P21_09 prefix instead of pService, so it is grouped under that prefix
        // whatever service name was passed.
        req.setTag(ServicePrefixEnum.P21_09.get());

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Posts params to app/start and reads back a RequestNumber, the same response model and
     * parsing as sendXML; params must not be null.
     */
    public static MgovRequest<RequestNumber> start(Context appContext, final String pService,
                                               Response.Listener<RequestNumber> pResponse,
                                               Response.ErrorListener pError, JSONObject params)
    {
        String path = String.format("/%s/rest/app/start", pService);

        MgovRequest req = new MgovRequest<RequestNumber>(appContext, Request.Method.POST, new MgovResponseParser<RequestNumber>() {

            @Override
            public RequestNumber parse(String response) {
                Type listType = new TypeToken<RequestNumber>() {}.getType();
                RequestNumber dictionary = new Gson().fromJson(response, listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     * Posts params to app/status and binds the whole body to P661Response; the body is sent
     * exactly as the caller built it.
     */
    public static MgovRequest<P661Response> getP661Response(Context appContext, final String pService,
                                                    Response.Listener<P661Response> pResponse,
                                                    Response.ErrorListener pError, JSONObject params)
    {
        String path = String.format("/%s/rest/app/status", pService);

        MgovRequest req = new MgovRequest<P661Response>(appContext, Request.Method.POST, new MgovResponseParser<P661Response>() {

            @Override
            public P661Response parse(String response) {
                Type listType = new TypeToken<P661Response>() {}.getType();
                // The TypeToken of a plain class is equivalent to passing P661Response.class.
                P661Response dictionary = new Gson().fromJson(response, listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, params.toString(), pResponse, pError);

        req.setTag(pService);

        RequestManager.getInstance(appContext).addToRequestQueue(req);
        return req;
    }

    /**
     *
     * @param context
     * @param service
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ArrayList<ForestryAndFaunaInspection>> getForestryAndFaunaInspections(Context context, final String service,
                                                                                             Response.Listener<ArrayList<ForestryAndFaunaInspection>> listener,
                                                                                             Response.ErrorListener errorListener)
    {
        // Reads the linear FORESTRY_AND_FAUNA_TERRITORIAL_INSPECTIONS dictionary; here the service
        // parameter is named service but is used as both path prefix and tag.
        String path = String.format("/%s/rest/dictionary/linear/FORESTRY_AND_FAUNA_TERRITORIAL_INSPECTIONS", service);

        MgovRequest req = new MgovRequest<ArrayList<ForestryAndFaunaInspection>>(context, Request.Method.GET, new MgovResponseParser<ArrayList<ForestryAndFaunaInspection>>() {

            @Override
            public ArrayList<ForestryAndFaunaInspection> parse(String response) {
                JsonParser jParser = new JsonParser();
                JsonObject jObj = jParser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<ForestryAndFaunaInspection>>() {}.getType();
                // Items are bound to ForestryAndFaunaInspection, and a missing "items" member
                // gives the listener null.
                ArrayList<ForestryAndFaunaInspection> dictionary = new Gson().fromJson(jObj.get("items"), listType);
                return dictionary;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, errorListener);

        req.setTag(service);

        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }
}
