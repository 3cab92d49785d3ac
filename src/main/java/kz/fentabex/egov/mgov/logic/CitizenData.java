/*
 * Issues the citizen-account requests: lookups by IIN or phone, the codeword lookup, registration
 * and update, new-user registration, the password reminder and change, and reading and editing the
 * e-mail contact. Each method builds its URL from a UrlEnum base path and adds the stored session
 * ticket where the endpoint takes one. It creates an MgovRequest with either a model class or an
 * inline parser, tags it with VOLLEY_TAG and queues it. The e-mail methods use RequestManager's
 * second queue, and the rest use addToRequestQueue. Results come back through the listener pair.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Locale;

import kz.fentabex.egov.mgov.model.ChangePasswordError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.Codeword;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.Register;
import kz.fentabex.egov.mgov.model.RegisterUser;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class CitizenData {

    /**
     * One tag shared by every request in this class, so Volley's tag-based cancel stops them all
     * as a group.
     */
    public static final String VOLLEY_TAG = "esb";

    public static MgovRequest<CitizenInfo> getInfoByIin(Context context, final String iin, Response.Listener<CitizenInfo> listener, Response.ErrorListener errorListener) {

        // The IIN is a path segment and the stored token is the ticket value. For iin "123" and
        // token "t" the endpoint is "/mobilecitizen/getinfobyiin/123?ticket=t". String
        // concatenation turns a null token into the text "null".
        String endpoint = "/mobilecitizen/getinfobyiin/" + iin + "?ticket=" + SharedPreferencesUtils.getToken(context);

        // Uses the MgovRequest form that takes a model class rather than an inline parser.
        MgovRequest<CitizenInfo> request = new MgovRequest<>(context, Request.Method.GET,
                CitizenInfo.class,
                UrlEnum.CDB_BASE_PATH.get() +
                        endpoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<CitizenInfo> getInfoByPhone(Context context, final String phone, Response.Listener<CitizenInfo> listener, Response.ErrorListener errorListener) {

        // Same shape as getInfoByIin, with the phone number inserted as given as the path segment.
        String endpoint = "/mobilecitizen/getinfobyphone/" + phone + "?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<CitizenInfo> request = new MgovRequest<>(context, Request.Method.GET,
                CitizenInfo.class,
                UrlEnum.CDB_BASE_PATH.get() +
                        endpoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<Register> registerCitizen(Context context, final String iin, final String phone, final String requestXml, Response.Listener<Register> listener, Response.ErrorListener errorListener) {

        String json = null;
        String endpoint = "/mobilecitizen/register?ticket=" + SharedPreferencesUtils.getToken(context);
        // The body is this Register model serialized by Gson, with the phone sent under msisdn.
        // Gson leaves out null fields by default, so a null requestXml is simply absent from the
        // JSON.
        final Register register = new Register();
        register.iin = iin;
        register.msisdn = phone;
        register.requestXml = requestXml;
        Gson gson = new Gson();
        json = gson.toJson(register);

        // Register serves as both the request body model and the response type.
        MgovRequest<Register> request = new MgovRequest<>(context, Request.Method.POST,
                Register.class,
                UrlEnum.CDB_BASE_PATH.get() +
                        endpoint, json, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<Update> updateCitizen(Context context, final String iin, final String phone, final String requestXml, Response.Listener<Update> listener, Response.ErrorListener errorListener) {


        String json = null;
        // Mirrors registerCitizen against the update endpoint, using Update for both the body and
        // the response.
        String endpoint = "/mobilecitizen/update?ticket=" + SharedPreferencesUtils.getToken(context);
        final Update update = new Update();
        update.iin = iin;
        update.msisdn = phone;
        update.requestXml = requestXml;
        Gson gson = new Gson();
        json = gson.toJson(update);
        MgovRequest<Update> request = new MgovRequest<>(context, Request.Method.POST,
                Update.class,
                UrlEnum.CDB_BASE_PATH.get() +
                        endpoint, json, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<RegisterUser> registerNewUser(Context context, RegisterUser user, Response.Listener<RegisterUser> listener, Response.ErrorListener errorListener) {

        String json = null;
        // No ticket is added here. The caller's RegisterUser is serialized whole and posted under
        // REGISTER_NEW_USER_BASE_PATH, the same base path that changePassword uses.
        String endpoint = "/registerNewUser";

        Gson gson = new Gson();
        json = gson.toJson(user);

        MgovRequest<RegisterUser> request = new MgovRequest<>(context, Request.Method.POST,
                RegisterUser.class,
                UrlEnum.REGISTER_NEW_USER_BASE_PATH.get() +
                        endpoint, json, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }


    /**
     * The response is passed through unparsed. userName is percent-encoded into the query.
     */
    public static MgovRequest<String> forgotPassword(Context context, String userName, Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {

        String endpoint = String.format("/remindPassword?userName=%s", Uri.encode(userName));
        // Goes to the HTTP_GW base path; the identity parser hands the raw body, even an empty
        // one, to the listener.
        MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String response) {
                        return response;
                    }
                },
                UrlEnum.HTTP_GW_BASE_PATH.get() + endpoint, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }


    /**
     * The user name sent is the IIN that SharedPreferencesUtils has stored, not an argument, so
     * the call applies to the stored user.
     */
    public static MgovRequest<ChangePasswordError> changePassword(Context context,
                                                                  String oldPassword,
                                                                  String newPassword,
                                                                  Response.Listener<ChangePasswordError> listener,
                                                                  Response.ErrorListener errorListener) {

        String endpoint = "/changeUserPassword";

        JSONObject json = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever keys were
        // added before the failure.
        try {
            json.put("userName", SharedPreferencesUtils.getIin(context));
            json.put("oldPassword", oldPassword);
            json.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ChangePasswordError> request = new MgovRequest<ChangePasswordError>(context, Request.Method.POST,
                new MgovResponseParser<ChangePasswordError>() {
                    @Override
                    public ChangePasswordError parse(String response) {
                        Gson gson = new Gson();
                        // The reply body is read as ChangePasswordError, the model this call's
                        // listener receives.
                        return gson.fromJson(response, ChangePasswordError.class);
                    }
                },
                UrlEnum.REGISTER_NEW_USER_BASE_PATH.get() + endpoint, json.toString(), listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    public static MgovRequest<EmailModel> getEmail(Context context, Response.Listener<EmailModel> listener, Response.ErrorListener errorListener) {

        MgovRequest<EmailModel> request = new MgovRequest<>(context, Request.Method.GET,
                EmailModel.class,
                String.format(Locale.getDefault(), UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + "/contact/mail/?ticket=%s", SharedPreferencesUtils.getToken(context)),
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);


        Constants.logMessage("mail get");

        // Added directly to RequestManager's second queue instead of going through
        // addToRequestQueue, as changeEmail and addEmail do too.
        RequestManager.getInstance(context).getRequestQueue_2().add(request);

        return request;

    }

    public static MgovRequest<EmailModel> changeEmail(Context context, long id, String userMail, Response.Listener<EmailModel> listener, Response.ErrorListener errorListener) {

        MgovRequest<EmailModel> request = new MgovRequest<>(context, Request.Method.POST,
                EmailModel.class,
                String.format(Locale.getDefault(), UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + "/contact/mail/%d/%s?ticket=%s", id, userMail, SharedPreferencesUtils.getToken(context)),
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);


        Constants.logMessage("mail changeEmail");

        RequestManager.getInstance(context).getRequestQueue_2().add(request);

        return request;

    }

    public static MgovRequest<EmailModel> addEmail(Context context, String userMail, Response.Listener<EmailModel> listener, Response.ErrorListener errorListener) {
        // Without an id, the mail value comes straight after /contact/mail/ as given; the token is
        // the ticket value.
        String endpoint = String.format(Locale.getDefault(), "/contact/mail/%s?ticket=%s", userMail, SharedPreferencesUtils.getToken(context));

        MgovRequest<EmailModel> request = new MgovRequest<>(context, Request.Method.POST,
                EmailModel.class,
                UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + endpoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);

        return request;
    }


    public static MgovRequest<Codeword> getCodeWord(Context context, final String iin, Response.Listener<Codeword> listener, Response.ErrorListener errorListener) {

        // Unlike the other CDB_BASE_PATH calls here, no ticket query parameter is appended, so the
        // IIN is the only input.
        String endpoint = "/mobilecitizen/getcodeword/" + iin;

        MgovRequest<Codeword> request = new MgovRequest<>(context, Request.Method.GET,
                Codeword.class,
                UrlEnum.CDB_BASE_PATH.get() +
                        endpoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }
}
