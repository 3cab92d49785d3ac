/*
 * Builds and queues the Volley requests for account activation and profile data: token generation,
 * citizen lookup by IIN, person profile, avatar (as a model or as a decoded bitmap), citizen-info
 * update, login statistics and the user agreement. Each static method fills a UrlEnum template,
 * hands the caller's listeners to a request object, tags it with VOLLEY_TAG and adds it to the
 * shared RequestManager queue before returning it. Most URLs carry the token read from
 * SharedPreferencesUtils; GetToken sends credentials instead, and getUserAgreement uses the saved
 * language. Callers get the request back only to cancel it, since it is already queued.
 */
package kz.fentabex.egov.mgov.logic.activation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.MgovResponseParser;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CitizenError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.StatisticsBuilder;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.model.activation.Avatar;
import kz.fentabex.egov.mgov.model.activation.Login;
import kz.fentabex.egov.mgov.model.activation.UserAgreement;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountData {

    /**
     * Makes POST request to obtain a login token for the given credentials
     *
     * @param username User name
     * @param password Password
     * @return Request with login data
     */
    public static JsonRequest<Login> GetToken(final Context context, final String username, final String password, Response.Listener<Login> listener, Response.ErrorListener errorListener){
        // The token endpoint is used as-is; no stored token is read here because this is the call
        // that obtains one.
        String strReq = UrlEnum.GENERATE_TOKEN.get();
        // The body argument is null because getBody is overridden below to send a form-encoded
        // body instead of JSON.
        JsonRequest<Login> req = new JsonRequest<Login>(Request.Method.POST, strReq, null, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // Replaces the JSON content type that JsonRequest would declare, so the server
                // reads the body as form fields.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // Each value is URL-encoded, so reserved characters cannot break the form; for
                // example, user "a b" with password "p&q" becomes "username=a+b&password=p%26q".
                String str = "username=" + formEncode(username) + "&password=" + formEncode(password);
                return str.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Adds a "code" header computed by SecurityUtils.encryptIin from the username.
                headers.put("code", SecurityUtils.encryptIin(username));
                return headers;
            }

            @Override
            protected Response<Login> parseNetworkResponse(NetworkResponse response) {
                // The whole body is parsed into Login with Gson, and it is passed with a null
                // cache entry, so Volley does not cache the token response.
                String json = new String(response.data);
                Gson gson = new Gson();
                Login login = gson.fromJson(json, Login.class);
                return Response.success(login, null);
            }
        };
        // All requests in this class share one tag, so cancelling VOLLEY_TAG on the queue stops
        // any of them still pending.
        req.setTag(VOLLEY_TAG);
        // The request is queued here, so callers must not add the returned object to a queue
        // again.
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Encodes a value for a form-urlencoded body
     */
    private static String formEncode(String value) {
        try {
            // String.valueOf turns a null argument into the text "null", so a missing credential
            // is sent as that word rather than throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this fallback, which returns
            // the value unencoded, is not expected to run.
            return String.valueOf(value);
        }
    }

    /**
     * Makes GET request for citizen info by IIN
     *
     * @param iin Iin
     * @return Request with citizen info
     */
    public static MgovRequest<CitizenInfo> GetInfoByIIN(final Context context, final String iin, Response.Listener<CitizenInfo> listener, Response.ErrorListener errorListener){
        // The template's two placeholders are filled in order: the IIN first, then the stored
        // token.
        String strReq = String.format(UrlEnum.GET_INFO_BY_IIN.get(), iin, SharedPreferencesUtils.getToken(context));
        // MgovRequest receives the target class for deserialization and a null body, as this is a
        // GET.
        MgovRequest<CitizenInfo> req = new MgovRequest<CitizenInfo>(context, Request.Method.GET, CitizenInfo.class, strReq, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Makes GET request for the profile of the current user
     *
     * @return Request with the person profile
     */
    public static MgovRequest<PersonProfile> GetPersonProfile(final Context context, Response.Listener<PersonProfile> listener, Response.ErrorListener errorListener){
        // The profile URL has a single placeholder, filled with the stored token.
        String strReq = String.format(UrlEnum.PERSON_PROFILE.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<PersonProfile> req = new MgovRequest<PersonProfile>(context, Request.Method.GET, PersonProfile.class, strReq, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Makes GET request for the avatar of the current user
     *
     * @return Request with the avatar
     */
    public static MgovRequest<Avatar> GetAvatar(final Context context, Response.Listener<Avatar> listener, Response.ErrorListener errorListener){
        String strReq = String.format(UrlEnum.GET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<Avatar> req = new MgovRequest<Avatar>(context, Request.Method.GET, Avatar.class, strReq, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Calls the same endpoint as GetAvatar but parses the response into a Bitmap, so the listener
     * receives an image instead of the Avatar model.
     */
    public static MgovRequest<Bitmap> GetAvatarBitmap(final Context context, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener){
        String strReq = String.format(UrlEnum.GET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        MgovResponseParser<Bitmap> parser = new MgovResponseParser<Bitmap>() {

            @Override
            public Bitmap parse(String response) {
                Avatar avatar = new Gson().fromJson(response, Avatar.class);
                // Only response code 100 counts as success; any other code makes the listener
                // receive null rather than an error callback.
                if(avatar.responseInfo.code==100){
                    // Flag 0 is Base64.DEFAULT; BitmapFactory returns null when the decoded bytes
                    // are not a supported image.
                    byte[] decoded = Base64.decode(avatar.imageBase64, 0);
                    return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                } else {
                    return null;
                }
            }
        };
        MgovRequest<Bitmap> req = new MgovRequest<Bitmap>(context, Request.Method.GET, parser, strReq, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * The ticket query parameter carries the stored token, and the IIN, MSISDN and XML are wrapped
     * in an Update model that is sent as the JSON body.
     */
    public static MgovRequest<Object> UpdateCitizenInfo(final Context context, String iin, String msisdn, String xml, Response.Listener<Object> listener, Response.ErrorListener errorListener){
        String strReq = UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/update?ticket=" + SharedPreferencesUtils.getToken(context);
        Update update = new Update();
        Gson gson = new Gson();
        update.iin = iin;
        update.msisdn = msisdn;
        update.requestXml = xml;
        String reqBody = gson.toJson(update);
        MgovRequest<Object> req = new MgovRequest<Object>(context, Request.Method.POST, new MgovResponseParser<Object>() {
            @Override
            public Object parse(String json) throws JSONException {
                JSONObject obj = new JSONObject(json);
                // The presence of an "error" key picks the result type, CitizenError or Update, so
                // the listener gets an Object and must check its class.
                if(obj.has("error")){
                    return new Gson().fromJson(json, CitizenError.class);
                } else {
                    return new Gson().fromJson(json, Update.class);
                }
            }
        }, strReq, reqBody, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Makes POST request to send login statistics to the server
     *
     * @param type Type
     * @param xin Xin
     * @param value Login result
     * @param stringValue String value, sent only when value is false
     * @return Request with data
     */
    public static MgovRequest<StatisticsBuilder> setLoginStatistics(final Context context, String type, String xin, boolean value, String stringValue, Response.Listener<StatisticsBuilder> listener, Response.ErrorListener errorListener){
        String strReq = String.format(UrlEnum.LOGIN_STATISTICS.get(), SharedPreferencesUtils.getToken(context));
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("platform", DEFAULT_PLATAFORM);
            data.put("xin", xin);
            // The timestamp pattern asks DateUtils for seven fractional-second digits.
            data.put("statDate", DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS"));
            // The result is sent as the string "true" or "false", not as a JSON boolean.
            data.put("result", Boolean.toString(value));
            // The stringValue field is included only for a failed login.
            if (!value)
                data.put("stringValue", stringValue);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with the fields that were
            // added before it.
            e.printStackTrace();
        }
        MgovRequest<StatisticsBuilder> req = new MgovRequest<StatisticsBuilder>(context, Request.Method.POST, StatisticsBuilder.class, strReq, data.toString(), listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<UserAgreement> getUserAgreement(final Context context, Response.Listener<UserAgreement> listener, Response.ErrorListener errorListener){
        String lan = SharedPreferencesUtils.getLanguage(context);
        // The agreement URL is keyed by the saved interface language and carries no token.
        String strReq = String.format(UrlEnum.USER_AGREEMENT.get(), lan);
        MgovRequest<UserAgreement> req = new MgovRequest<UserAgreement>(context, Request.Method.GET, UserAgreement.class, strReq, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * The tag shared by every request built in this class.
     */
    public static final String VOLLEY_TAG = "person_profile";

    /**
     * Sent as the "platform" field of login statistics.
     */
    private static final String DEFAULT_PLATAFORM = "ANDROID";
}
