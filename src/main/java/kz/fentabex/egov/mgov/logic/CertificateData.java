/*
 * Builds and queues the Volley requests for the certificate and signing flow: verification types,
 * XML to sign, submitting signed XML, the sign-by-user service and application details. Each
 * static method formats a target URL from a UrlEnum template or from a template the caller passes
 * in. It then wraps an anonymous MgovResponseParser that turns the response body into a model with
 * Gson, tags the request, hands it to RequestManager's queue and returns it as a handle. Results
 * arrive asynchronously through the listener or errorListener, and the class keeps no state
 * between calls.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.model.AppDetails;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.VerificationTypes;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

/**
 * Holds only static factory methods. Each call creates, queues and returns a fresh request, and
 * each parser builds its own Gson instance.
 */
public class CertificateData {

    public static MgovRequest<VerificationTypes> getVerificationTypes(Context context, String appCode, String docId, Response.Listener<VerificationTypes> listener, Response.ErrorListener errorListener) {

        // appCode becomes the first path segment and docId the uin query value, both inserted as
        // given. For appCode "A1" and docId "42" the endpoint is
        // "/A1/rest/app/verification-types?uin=42", which is appended to the services base path.
        String endpoint = String.format("/%s/rest/app/verification-types?uin=%s", appCode, docId);

        // A GET with a null body; the inline parser maps the whole response body onto
        // VerificationTypes.
        MgovRequest<VerificationTypes> request = new MgovRequest<VerificationTypes>(context, Request.Method.GET,
                new MgovResponseParser<VerificationTypes>() {
                    @Override
                    public VerificationTypes parse(String response) {

                        Type type = new TypeToken<VerificationTypes>() {
                        }.getType();

                        Gson gson = new Gson();

                        // Gson returns null for an empty body and throws JsonSyntaxException for
                        // malformed JSON; neither case is handled inside parse.
                        return gson.fromJson(response, type);

                    }
                }, UrlEnum.SERVICES_BASE_PATH.get() + endpoint, null, listener, errorListener);

        // Volley can cancel queued requests by tag, so tagging with appCode groups every request
        // made for one application.
        request.setTag(appCode);
        // The request is already queued when it is returned, so the caller only keeps it as a
        // handle and does not submit it again.
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * POSTs the JSON body as text to the REQUEST_XML template. tag fills the template's
     * placeholder and also becomes the request tag, and the reply maps onto XmlTimestamp.
     */
    public static MgovRequest<XmlTimestamp> getXML(Context context, JSONObject json, final String tag, Response.Listener<XmlTimestamp> listener, Response.ErrorListener errorListener) {

        MgovRequest<XmlTimestamp> request = new MgovRequest<XmlTimestamp>(context, Request.Method.POST,
                new MgovResponseParser<XmlTimestamp>() {
                    @Override
                    public XmlTimestamp parse(String response) {

                        Type type = new TypeToken<XmlTimestamp>() {
                        }.getType();

                        Gson gson = new Gson();

                        return gson.fromJson(response, type);
                    }
                }, String.format(UrlEnum.REQUEST_XML.get(), tag), json.toString(), listener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Works like the overload above, except that the caller supplies the format template.
     * String.format(url, tag) puts tag at the first %s, and if url has no specifier the extra
     * argument is ignored and the URL stays unchanged.
     */
    public static MgovRequest<XmlTimestamp> getXML(Context context, JSONObject json, final String tag, final String url, Response.Listener<XmlTimestamp> listener, Response.ErrorListener errorListener) {

        MgovRequest<XmlTimestamp> request = new MgovRequest<XmlTimestamp>(context, Request.Method.POST,
                new MgovResponseParser<XmlTimestamp>() {
                    @Override
                    public XmlTimestamp parse(String response) {

                        Type type = new TypeToken<XmlTimestamp>() {
                        }.getType();

                        Gson gson = new Gson();

                        return gson.fromJson(response, type);
                    }
                }, String.format(url, tag), json.toString(), listener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }


    /**
     * Submits signed XML. docId fills the SEND_SIGNED_XML template and tags the request, the JSON
     * is sent as its string form, and the whole reply is mapped onto RequestNumber.
     */
    public static MgovRequest<RequestNumber> sendSignedXML(Context context, JSONObject json, final String docId, Response.Listener<RequestNumber> listener, Response.ErrorListener errorListener) {

        MgovRequest<RequestNumber> request = new MgovRequest<RequestNumber>(context, Request.Method.POST,
                new MgovResponseParser<RequestNumber>() {
                    @Override
                    public RequestNumber parse(String response) {

                        Type type = new TypeToken<RequestNumber>() {
                        }.getType();

                        Gson gson = new Gson();

                        return gson.fromJson(response, type);

                    }
                }, String.format(UrlEnum.SEND_SIGNED_XML.get(), docId), json.toString(), listener, errorListener);

        request.setTag(docId);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * Overload that takes its own URL template and formats it with docId, in the same way as the
     * url overload of getXML.
     */
    public static MgovRequest<RequestNumber> sendSignedXML(Context context, JSONObject json, final String docId, final String url, Response.Listener<RequestNumber> listener, Response.ErrorListener errorListener) {

        MgovRequest<RequestNumber> request = new MgovRequest<RequestNumber>(context, Request.Method.POST,
                new MgovResponseParser<RequestNumber>() {
                    @Override
                    public RequestNumber parse(String response) {

                        Type type = new TypeToken<RequestNumber>() {
                        }.getType();

                        Gson gson = new Gson();

                        return gson.fromJson(response, type);

                    }
                }, String.format(url, docId), json.toString(), listener, errorListener);

        request.setTag(docId);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * Posts to the same endpoint as the three-argument sendSignedXML, but hands the listener only
     * the requestNumber value as a String instead of the full model.
     */
    public static MgovRequest<String> sendSignedXML_stringResponse(Context context, JSONObject json, final String docId, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.POST,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String response) {

                        JsonParser parser = new JsonParser();
                        // The body must be a JSON object. Malformed text makes parse throw, and an
                        // array, primitive or empty body makes getAsJsonObject throw
                        // IllegalStateException.
                        JsonObject obj = parser.parse(response).getAsJsonObject();

                        Type type = new TypeToken<String>() {
                        }.getType();

                        Gson gson = new Gson();

                        // For a reply such as {"requestNumber":"R1"} the result is "R1", and a
                        // numeric value such as 17 comes back as "17". A missing key gives a null
                        // element, which Gson turns into a null result.
                        return (gson.fromJson(obj.get("requestNumber"), type));

                    }
                }, String.format(UrlEnum.SEND_SIGNED_XML.get(), docId), json.toString(), listener, errorListener);

        request.setTag(docId);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * The target is built from the mgov.host system property, with a built-in default when the
     * property is unset, and requestNumber as the last path segment. The url argument is used only
     * as the request tag.
     */
    public static MgovRequest<String> getSignedXML(Context context, JSONObject json, final String url, final String requestNumber, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.POST,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String response) {

                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(response).getAsJsonObject();

                        Type type = new TypeToken<String>() {
                        }.getType();

                        Gson gson = new Gson();

                        // Only the signedXml field of the reply object reaches the listener; the
                        // result is null when that key is absent.
                        return (gson.fromJson(obj.get("signedXml"), type));

                    }
                }, String.format(System.getProperty("mgov.host", "https://signing.example") + "/SigningTools/rest/sign-service/sign-by-user/%s", requestNumber), json.toString(), listener, errorListener);

        request.setTag(url);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }


    /**
     * Same shape as sendSignedXML, but against the SEND_EDS_ESC template; docId fills the
     * placeholder and tags the request.
     */
    public static MgovRequest<RequestNumber> sendEdsEsc(Context context, JSONObject json, final String docId, Response.Listener<RequestNumber> listener, Response.ErrorListener errorListener) {

        MgovRequest<RequestNumber> request = new MgovRequest<RequestNumber>(context, Request.Method.POST,
                new MgovResponseParser<RequestNumber>() {
                    @Override
                    public RequestNumber parse(String response) {

                        Type type = new TypeToken<RequestNumber>() {
                        }.getType();

                        Gson gson = new Gson();

                        return gson.fromJson(response, type);
                    }
                }, String.format(UrlEnum.SEND_EDS_ESC.get(), docId), json.toString(), listener, errorListener);

        request.setTag(docId);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * POSTs the JSON body to GET_APP_DETAILS formatted with docId. Because AppDetails is not
     * generic, its class is passed straight to Gson without a TypeToken.
     */
    public static MgovRequest<AppDetails> getAppDetails(Context context, JSONObject json, final String docId, Response.Listener<AppDetails> listener, Response.ErrorListener errorListener) {

        MgovRequest<AppDetails> request = new MgovRequest<AppDetails>(context, Request.Method.POST,
                new MgovResponseParser<AppDetails>() {
                    @Override
                    public AppDetails parse(String response) {

                        Gson gson = new Gson();

                        return gson.fromJson(response, AppDetails.class);
                    }
                }, String.format(UrlEnum.GET_APP_DETAILS.get(), docId), json.toString(), listener, errorListener);

        request.setTag(docId);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }


}
