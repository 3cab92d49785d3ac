/*
 * Builds, queues and returns HTTP requests for the user-facing services: the current user, spouse,
 * child and mother checks, person lookups, queue positions, licences, receipts, documents,
 * organizations, medicines, pharmacies, the profile avatar and request status. Most methods follow
 * the same path: format a URL, usually the services base path plus a service prefix, optionally
 * build a JSON body, then wrap both in an MgovRequest together with either a model class or an
 * anonymous MgovResponseParser that turns the response text into a model. The request is then
 * tagged and handed to the RequestManager singleton's queue, and the method returns it at once.
 * The parsed result or the error reaches the caller later, through the Volley listeners. The tag
 * is the service prefix, the IIN or VOLLEY_TAG, so a caller can cancel a group of requests with
 * one tag.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.DocsEGov;
import kz.fentabex.egov.mgov.model.LicenseBuilder;
import kz.fentabex.egov.mgov.model.Licenses;
import kz.fentabex.egov.mgov.model.Medicine;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.PersonShortS001;
import kz.fentabex.egov.mgov.model.PharmacyMedicine;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.QueuePosition;
import kz.fentabex.egov.mgov.model.QueuePositionSR02;
import kz.fentabex.egov.mgov.model.ReceiptCheck;
import kz.fentabex.egov.mgov.model.RequestCompleteInformationDictionary;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logic class for API methods
 * manage user info and services
 */
public class UserData
{
    /**
     * Tag shared by the current-user-status and avatar requests, which have no service prefix to
     * group them by.
     */
    public static final String VOLLEY_TAG = "status";

    /**
     * Fetches the signed-in person from the given service's current-user endpoint. The parser goes
     * down to info.person. If "info" is absent, getAsJsonObject returns null and the following get
     * throws inside parse.
     */
    public static MgovRequest<CurrentUser> getCurrentUser(Context ctx,
                                                          String service,
                                                          final Response.Listener<CurrentUser> sender,
                                                          Response.ErrorListener listener)
    {
        // Passes false as the second argument, where getCurrentUserStatus passes true, and puts
        // the service name in the path instead of a ticket query parameter.
        MgovRequest<CurrentUser> request = new MgovRequest<>(ctx, false, Request.Method.GET, new MgovResponseParser<CurrentUser>()
        {
            @Override
            public CurrentUser parse(String input)
            {
                JsonObject responseJson = new JsonParser().parse(input).getAsJsonObject();
                JsonObject info = responseJson.getAsJsonObject("info");
                CurrentUser user = new Gson().fromJson(info.get("person"), CurrentUser.class);
                return user;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + String.format("/%s/rest/current-user", service), null, sender, listener);
        // Tagging by service lets Volley's cancelAll(tag) drop every pending request for that
        // service together.
        request.setTag(service);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks the service's ZAGS endpoint whether the given IIN is married. The listener receives the
     * boolean "isMarried" field of the response.
     */
    public static MgovRequest<Boolean> checkSpouse(Context ctx,
                                                   String service,
                                                   String spouseIIN,
                                                   String placeOfResidence,
                                                   final Response.Listener<Boolean> sender,
                                                   Response.ErrorListener listener)
    {
        // Path order is residence and then IIN; for "svc", "R1" and "X" it gives
        // "/svc/rest/zags/spouse/R1/X". checkChild puts the two values the other way round.
        String uri = String.format("/%s/rest/zags/spouse/%s/%s", service, placeOfResidence, spouseIIN);
        MgovRequest<Boolean> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<Boolean>()
        {
            @Override
            public Boolean parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();

                // If "isMarried" is missing, get returns null and getAsBoolean throws, so no value
                // reaches the listener.
                return responseJson.get("isMarried").getAsBoolean();
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);
        request.setTag(service);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Validates a mother's IIN and hands the listener the raw "errCode" string, leaving it to the
     * caller to decide what each code means.
     */
    public static MgovRequest<String> validateMother(Context ctx,
                                                     String service,
                                                     String motherIIN,
                                                     final Response.Listener<String> sender,
                                                     Response.ErrorListener listener)
    {
        String uri = String.format("/%s/rest/app/validate-mother/%s", service, motherIIN);
        MgovRequest<String> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<String>()
        {
            @Override
            public String parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                return responseJson.get("errCode").getAsString();
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<Boolean> checkChild(Context ctx,
                                                  String service,
                                                  final String childIIN,
                                                  final String placeOfResidence,
                                                  final Response.Listener<Boolean> sender,
                                                  final Response.ErrorListener listener)
    {
        // Here the child IIN comes before the place of residence, which is the reverse of the
        // spouse check.
        String uri = String.format("/%s/rest/zags/child/%s/%s", service, childIIN, placeOfResidence);
        MgovRequest<Boolean> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<Boolean>()
        {
            @Override
            public Boolean parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                // Reads "isChild"; if the field is absent, get returns null and this call throws.
                return responseJson.get("isChild").getAsBoolean();
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Asks whether the child with this IIN passes the service's age check. The response is read as
     * plain text, not as JSON.
     */
    public static MgovRequest<Boolean> childAge(Context ctx,
                                                String service,
                                                final String childIIN,
                                                final Response.Listener<Boolean> sender,
                                                final Response.ErrorListener listener)
    {
        String uri = String.format("/%s/rest/mz/child-age/%s", service, childIIN);
        MgovRequest<Boolean> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<Boolean>()
        {
            @Override
            public Boolean parse(String input)
            {
                // Boolean.valueOf gives true only for the text "true" in any letter case, so an
                // empty body, surrounding whitespace or a JSON-wrapped value all give false.
                return Boolean.valueOf(input);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Looks up a person by IIN and data scope, and returns either a PersonShortS001 or a
     * PersonShort typed as Object, so the listener has to check the runtime type.
     */
    public static MgovRequest<Object> getPersonsForS001(Context ctx,
                                                         final String iin,
                                                         final String dataScope,
                                                         final Response.Listener<Object> sender,
                                                         final Response.ErrorListener listener)
    {

        // The PERSONS_INFOTYPE_SHORT template takes the IIN and then the data scope, and it is
        // used as the whole URL, without SERVICES_BASE_PATH.
        String url = String.format(UrlEnum.PERSONS_INFOTYPE_SHORT.get(), iin, dataScope);

        MgovRequest<Object> request = new MgovRequest<>(ctx, true, Request.Method.GET, new MgovResponseParser<Object>()
        {
            @Override
            public Object parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                // The shape is chosen by a top-level "roles" key. A body like {"roles":[...]}
                // becomes PersonShortS001, and any other JSON object becomes PersonShort.
                if (responseJson.has("roles"))
                {
                    PersonShortS001 multi = new Gson().fromJson(input, PersonShortS001.class);
                    return multi;
                } else
                {
                    PersonShort single = new Gson().fromJson(input, PersonShort.class);
                    return single;
                }
            }
        }, url, null, sender, listener);

        // Tagged by IIN instead of by service, so lookups for one person can be cancelled
        // together.
        request.setTag(iin);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Same endpoint as getPersonsForS001, but the result is always mapped to PersonShort. Gson
     * skips fields that PersonShort does not declare, such as "roles".
     */
    public static MgovRequest<PersonShort> getPersons(Context ctx,
                                                      final String iin,
                                                      final String dataScope,
                                                      final Response.Listener<PersonShort> sender,
                                                      final Response.ErrorListener listener)
    {

        String url = String.format(UrlEnum.PERSONS_INFOTYPE_SHORT.get(), iin, dataScope);

        MgovRequest<PersonShort> request = new MgovRequest<>(ctx, true, Request.Method.GET, new MgovResponseParser<PersonShort>()
        {
            @Override
            public PersonShort parse(String input)
            {
                // Writes the full response body to the log under the tag "person".
                Log.i("person", input.toString());
                JsonParser jsonParser = new JsonParser();
                // Parsing to a tree first makes a body that is not a JSON object fail here with an
                // exception. The tree is then written back to a string for Gson.
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                PersonShort single = new Gson().fromJson(responseJson.toString(), PersonShort.class);
                return single;

            }
        }, url, null, sender, listener);

        request.setTag(iin);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Searches for persons by name and birth date with a POST. The birth date is a long and is
     * sent as a JSON number, whereas the SR02 queue call sends it as a string.
     */
    public static MgovRequest<ArrayList<PersonShort>> requestPersonIIN(Context ctx,
                                                                        String service,
                                                                        String firstName,
                                                                        String middleName,
                                                                        String surname,
                                                                        long birthDate,
                                                                        final Response.Listener<ArrayList<PersonShort>> sender,
                                                                        Response.ErrorListener listener)
    {
        String uri = String.format("/%s/rest/gbdfl/persons", service);
        JSONObject body = new JSONObject();
        // Android's org.json removes a key when put is given null, so a null name part is left out
        // of the body and not sent as JSON null.
        try
        {
            body.put("firstName", firstName);
            body.put("middleName", middleName);
            body.put("lastName", surname);
            body.put("birthDate", birthDate);
        } catch (JSONException e)
        {
            // The exception is only printed, and the request is still sent with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        MgovRequest<ArrayList<PersonShort>> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<ArrayList<PersonShort>>()
        {
            @Override
            public ArrayList<PersonShort> parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                // The anonymous TypeToken subclass keeps the ArrayList<PersonShort> type argument,
                // which erasure would otherwise lose, so Gson can build PersonShort items.
                Type type = new TypeToken<ArrayList<PersonShort>>()
                {
                }.getType();
                // When "persons" is absent, Gson's fromJson gets a null element and returns null,
                // so the listener receives null instead of an empty list.
                ArrayList<PersonShort> person = new Gson().fromJson(responseJson.get("persons"), type);

                return person;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, body.toString(), sender, listener);
        request.setTag(service);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Request queue position by given required parameters (SR01)
     */
    public static MgovRequest<QueuePosition> requestQueuePosition(Context ctx,
                                                                  String firstName,
                                                                  String middleName,
                                                                  String surname,
                                                                  long birthDate,
                                                                  String regionCode,
                                                                  String iin,
                                                                  final Response.Listener<QueuePosition> sender,
                                                                  Response.ErrorListener listener)
    {
        // The SR_01 prefix is fixed here; callers cannot choose the service.
        String uri = String.format("/%s/rest/app/queue-position", ServicePrefixEnum.SR_01.get());

        JSONObject body = new JSONObject();
        try
        {
            body.put("firstName", firstName);
            body.put("middleName", middleName);
            body.put("lastName", surname);
            body.put("birthDate", birthDate);
            body.put("regionCode", regionCode);
            body.put("iin", iin);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Passes the QueuePosition class in place of a parser, so the mapping from the response to
        // the model is left to MgovRequest.
        MgovRequest<QueuePosition> request = new MgovRequest<>(
                ctx,
                Request.Method.POST,
                QueuePosition.class,
                UrlEnum.SERVICES_BASE_PATH.get() + uri,
                body.toString(), sender, listener);

        // Tagged with the fixed SR_01 prefix, the same tag used by requestProvinceList.
        request.setTag(ServicePrefixEnum.SR_01.get());
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Request queue position (SR02)
     */
    public static MgovRequest<QueuePositionSR02> requestQueuePositionSR02(
            Context ctx,
            String firstName,
            String surname,
            String birthDate,
            String regionCode,
            final Response.Listener<QueuePositionSR02> sender,
            Response.ErrorListener listener
    )
    {
        // Same path as the SR01 call but under the SR_02 prefix, with a smaller body: no middle
        // name and no IIN.
        String uri = String.format("/%s/rest/app/queue-position", ServicePrefixEnum.SR_02.get());

        JSONObject body = new JSONObject();
        try
        {
            body.put("firstName", firstName);
            body.put("lastName", surname);
            // The birth date goes out as whatever string the caller passes, and is not converted
            // to a number.
            body.put("birthDate", birthDate);
            body.put("regionCode", regionCode);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        MgovRequest<QueuePositionSR02> request = new MgovRequest<>(
                ctx,
                Request.Method.POST,
                new MgovResponseParser<QueuePositionSR02>()
                {
                    @Override
                    public QueuePositionSR02 parse(String input)
                    {
                        // Writes the raw queue response to the log under the tag "queue" before
                        // mapping it.
                        Log.i("queue", input.toString());
                        QueuePositionSR02 queuePositionSR02 = new Gson().fromJson(input, QueuePositionSR02.class);
                        return queuePositionSR02;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + uri,
                body.toString(), sender, listener
        );
        request.setTag(ServicePrefixEnum.SR_02.get());
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /* licenses and request number */
    public static MgovRequest<LicenseBuilder> getLicenses(Context ctx, String service, final JSONObject body, final Response.Listener<LicenseBuilder> sender, Response.ErrorListener listener)
    {
        String uri = String.format("/%s/rest/app/licenses", service);
        MgovRequest<LicenseBuilder> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<LicenseBuilder>()
        {
            @Override
            public LicenseBuilder parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                // TypeToken keeps the element type so Gson builds Licenses objects and not untyped
                // maps.
                Type type = new TypeToken<ArrayList<Licenses>>()
                {
                }.getType();
                LicenseBuilder builder = new LicenseBuilder();
                // A missing "licenses" or "requestNumber" field leaves the matching builder field
                // null and does not raise an error.
                ArrayList<Licenses> licenseList = new Gson().fromJson(responseJson.get("licenses"), type);
                String requestNumber = new Gson().fromJson(responseJson.get("requestNumber"), String.class);
                builder.licenses = licenseList;
                builder.requestNumber = requestNumber;
                return builder;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, body.toString(), sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /* Request by UIN and receiptID */
    public static MgovRequest<ReceiptCheck> checkReceipt(Context ctx, String service, String uin, String tsn, final Response.Listener<ReceiptCheck> sender, Response.ErrorListener listener)
    {
        // Checks a receipt by UIN and receipt ID. The whole response body is mapped onto
        // ReceiptCheck.
        String uri = String.format("/%s/rest/app/check-receipt", service);

        JSONObject body = new JSONObject();
        try
        {
            body.put("uin", uin);
            // The tsn argument is sent under the JSON key "receiptId".
            body.put("receiptId", tsn);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        MgovRequest<ReceiptCheck> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<ReceiptCheck>()
        {

            @Override
            public ReceiptCheck parse(String input)
            {
                ReceiptCheck certificate = new Gson().fromJson(input, ReceiptCheck.class);
                return certificate;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, body.toString(), sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    // список провинций
    public static MgovRequest<ArrayList<Province>> requestProvinceList(Context ctx,
                                                                       final Response.Listener<ArrayList<Province>> sender,
                                                                       Response.ErrorListener listener)
    {
        // Reads the hierarchical PROVINCE dictionary through the SR_01 service, whatever screen
        // asks for it.
        String uri = String.format("/%s/rest/dictionary/hierarchical/PROVINCE", ServicePrefixEnum.SR_01.get());
        MgovRequest<ArrayList<Province>> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<ArrayList<Province>>()
        {
            @Override
            public ArrayList<Province> parse(String input)
            {
                JsonParser jsonParser = new JsonParser();
                JsonObject responseJson = jsonParser.parse(input).getAsJsonObject();
                Type type = new TypeToken<ArrayList<Province>>()
                {
                }.getType();
                // The provinces are read from the "items" array. Without it, the listener gets
                // null.
                ArrayList<Province> provinces = new Gson().fromJson(responseJson.get("items"), type);

                return provinces;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(ServicePrefixEnum.SR_01.get());

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<DocsEGov> getDocsEgov(Context ctx, String service, String uin, String requestNumber, final Response.Listener<DocsEGov> sender, Response.ErrorListener listener)
    {
        // The stored token is added unencoded as the "ticket" query parameter. A null token would
        // appear in the URL as the text "null".
        String uri = String.format("/%s/rest/app/check-document" + "?ticket=%s", service, SharedPreferencesUtils.getToken(ctx));


        JSONObject body = new JSONObject();
        try
        {
            // The body pairs the UIN with a request number, for example the one returned by
            // getLicenses.
            body.put("uin", uin);
            body.put("requestNumber", requestNumber);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        MgovRequest<DocsEGov> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<DocsEGov>()
        {

            @Override
            public DocsEGov parse(String input)
            {
                DocsEGov certificate = new Gson().fromJson(input, DocsEGov.class);
                return certificate;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, body.toString(), sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /* organization by id */
    public static MgovRequest<Organization> getOrganization(Context ctx, String service, String organizationId, final Response.Listener<Organization> sender, Response.ErrorListener listener)
    {

        String uri = String.format("/%s/rest/gbdul/organizations/%s", service, organizationId);

        // Fetches one organization by ID with a GET. The model class is passed in place of a
        // parser, and the second argument is true, as in the person lookups.
        MgovRequest<Organization> request = new MgovRequest<>(ctx, true, Request.Method.GET, Organization.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * POST with no body. The response type is Void, so the listener only learns that the call
     * completed.
     */
    public static MgovRequest<Void> getOrganizations(Context ctx, String service, final Response.Listener<Void> sender, Response.ErrorListener listener) //Список организаций
    {

        String uri = String.format("/%s/rest/gbdul/organizations", service);

        MgovRequest<Void> request = new MgovRequest<>(ctx, Request.Method.POST, Void.class, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        // The request is added directly to the queue returned by getRequestQueue instead of
        // through addToRequestQueue.
        RequestManager.getInstance(ctx).getRequestQueue().add(request);

        return request;
    }

    /**
     * Fetches the current user from the fixed "/user" service, authenticated by the stored ticket.
     * It does not take a service name the way getCurrentUser does.
     */
    public static MgovRequest<CurrentUser> getCurrentUserStatus(Context ctx, final Response.Listener<CurrentUser> sender, Response.ErrorListener listener)
    {
        String uri = "/user/rest/current-user?ticket=" + SharedPreferencesUtils.getToken(ctx);

        MgovRequest<CurrentUser> request = new MgovRequest<>(ctx, true, Request.Method.GET, new MgovResponseParser<CurrentUser>()
        {
            @Override
            public CurrentUser parse(String input)
            {
                // Same info.person path as getCurrentUser, with the same exception if "info" is
                // missing.
                JsonObject responseJson = new JsonParser().parse(input).getAsJsonObject();
                JsonObject info = responseJson.getAsJsonObject("info");
                CurrentUser user = new Gson().fromJson(info.get("person"), CurrentUser.class);
                return user;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + String.format(uri), null, sender, listener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    //  pharmacy medicine
    public static MgovRequest<Medicine[]> getMedicineList(Context ctx, String service, String medicine, final Response.Listener<Medicine[]> sender, Response.ErrorListener listener) throws UnsupportedEncodingException
    {
        // URLEncoder turns "a/b" into "a%2Fb" and "a b" into "a+b", and the "+" is then replaced
        // by "%20", which keeps the name within one path segment. UTF-8 is always available, so
        // the declared exception does not occur in practice.
        String uri = String.format("/%s/rest/app/get-medicines/%s", service, URLEncoder.encode(medicine, "UTF-8").replace("+", "%20"));

        // A GET request whose path carries the encoded medicine name.
        MgovRequest<Medicine[]> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<Medicine[]>()
        {
            @Override
            public Medicine[] parse(String input)
            {
                // The response must be a top-level JSON array; each element becomes one Medicine.
                Medicine[] medicines = new Gson().fromJson(input, Medicine[].class);
                return medicines;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Posts the caller's search body, which must not be null, and maps the whole response onto a
     * single PharmacyMedicine.
     */
    public static MgovRequest<PharmacyMedicine> getPharmaciesByMedicine(Context ctx, String service, JSONObject body, final Response.Listener<PharmacyMedicine> sender, Response.ErrorListener listener)
    {
        String uri = String.format("/%s/rest/app/get-pharmacies", service);
        MgovRequest<PharmacyMedicine> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<PharmacyMedicine>()
        {
            @Override
            public PharmacyMedicine parse(String input)
            {
                PharmacyMedicine pharmacyMedicine = new Gson().fromJson(input, PharmacyMedicine.class);
                return pharmacyMedicine;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + uri, body.toString(), sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }


    //    PROFILE
    public static MgovRequest<String> getAvatar(Context ctx, Response.Listener<String> response, Response.ErrorListener responseErrorListener)
    {

        MgovRequest<String> request = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<String>()

        {
            @Override
            public String parse(String input)
            {
                // The body is passed through unchanged; decoding it into an image is left to the
                // listener.
                return input;
            }
        }, UrlEnum.PERSON_PROFILE_AVATAR.get() + SharedPreferencesUtils.getToken(ctx), null, response, responseErrorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Uploads the bitmap as Base64 text under "image" to the same avatar URL that getAvatar reads,
     * using a POST instead of a GET.
     */
    public static MgovRequest<Boolean> setAvatar(Context ctx, Bitmap bitmap, Response.Listener<Boolean> response, Response.ErrorListener responseErrorListener)
    {

        JSONObject body = new JSONObject();
        try
        {
            body.put("image", GlobalUtils.bitmapToBase64(bitmap));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        MgovRequest<Boolean> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<Boolean>()
        {
            @Override
            public Boolean parse(String response)
            {
                // parseBoolean gives true only for the text "true" in any letter case; any other
                // body counts as failure.
                return Boolean.parseBoolean(response);
            }
        }, UrlEnum.PERSON_PROFILE_AVATAR.get() + SharedPreferencesUtils.getToken(ctx), body.toString(), response, responseErrorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a DELETE to the same ticket-bearing avatar URL. The result is read the same way as in
     * setAvatar.
     */
    public static MgovRequest<Boolean> deleteAvatar(Context ctx, Response.Listener<Boolean> response, Response.ErrorListener responseErrorListener)
    {

        MgovRequest<Boolean> request = new MgovRequest<>(ctx, Request.Method.DELETE, new MgovResponseParser<Boolean>()
        {
            @Override
            public Boolean parse(String response)
            {
                return Boolean.parseBoolean(response);
            }
        }, UrlEnum.PERSON_PROFILE_AVATAR.get()+SharedPreferencesUtils.getToken(ctx), null, response, responseErrorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Fetches the status of a submitted request for the given service and request number.
     */
    public static MgovRequest<RequestCompleteInformationDictionary> getRequestStatus(Context ctx, String service, String requestNumber, final Response.Listener<RequestCompleteInformationDictionary> sender, Response.ErrorListener listener)
    {
        // REQUEST_STATES_PATH takes the service and then the request number, and is used as the
        // whole URL, without SERVICES_BASE_PATH.
        String uri = String.format(UrlEnum.REQUEST_STATES_PATH.get(), service, requestNumber);
        MgovRequest<RequestCompleteInformationDictionary> request = new MgovRequest<>(
                ctx,
                Request.Method.GET,
                RequestCompleteInformationDictionary.class,
                uri,
                null, sender, listener);

        MgovRequest<RequestCompleteInformationDictionary> request2 = new MgovRequest<>(ctx, Request.Method.GET, new MgovResponseParser<RequestCompleteInformationDictionary>()
        {
            @Override
            public RequestCompleteInformationDictionary parse(String input)
            {
                RequestCompleteInformationDictionary requestStatus = new Gson().fromJson(input, RequestCompleteInformationDictionary.class);
                return requestStatus;
            }
        }, uri, null, sender, listener);

        // Only request is tagged and queued; it maps the response through the model class passed
        // to MgovRequest.
        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

}
