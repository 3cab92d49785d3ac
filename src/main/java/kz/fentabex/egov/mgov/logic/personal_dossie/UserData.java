/*
 * Makes the personal cabinet profile calls: loading the profile, its sections and the e-mail, and
 * setting or removing the avatar. Each method formats a UrlEnum template with the stored token,
 * builds an MgovRequest for the response class, tags it personal_dossie and queues it. All but
 * GetUserEmail go through addToRequestQueue. Only setAvatar sends a body, a JSON object built from
 * the bitmap.
 */
package kz.fentabex.egov.mgov.logic.personal_dossie;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.PersonProfileSections;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    /**
     * Shared by all five calls, so a cancelAll with this tag stops any of them still pending on
     * that queue.
     */
    public static final String VOLLEY_TAG = "personal_dossie";

    public static MgovRequest<PersonProfile> GetUserProfile(Context context,
                                                            Response.Listener<PersonProfile> callback,
                                                            Response.ErrorListener errorListener) {
        Class<PersonProfile> responseType = PersonProfile.class;
        String uri = String.format(UrlEnum.PRIVATE_CABINET_GET_PROFILE.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<PersonProfile> request = new MgovRequest<PersonProfile>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PersonProfileSections> GetUserSections(Context context,
                                                                     Response.Listener<PersonProfileSections> callback,
                                                                     Response.ErrorListener errorListener){
        Class<PersonProfileSections> responseType = PersonProfileSections.class;
        String uri = String.format(UrlEnum.PRIVATE_CABINET_SECTIONS_INFO.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<PersonProfileSections> request = new MgovRequest<>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<EmailModel> GetUserEmail(Context context,
                                                       Response.Listener<EmailModel> callback,
                                                       Response.ErrorListener errorListener){
        Class<EmailModel> responseType = EmailModel.class;
        String uri = String.format(UrlEnum.PRIVATE_CABINET_GET_USER_EMAIL.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<EmailModel> request = new MgovRequest<>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        // Added straight to the queue returned by getRequestQueue_2 instead of through
        // addToRequestQueue. Cancelling it by tag must therefore target that second queue, since
        // Volley's cancelAll works per queue.
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> setAvatar(Context context, Bitmap bitmap,
                                                      Response.Listener<ResponseInfo> callback,
                                                      Response.ErrorListener errorListener) {
        Class<ResponseInfo> responseType = ResponseInfo.class;
        String uri = String.format(UrlEnum.PERSON_PROFILE_SET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        // The body carries the bitmap as Base64 text under "image", with "mimeType" fixed to
        // "png", e.g. {"image":"...","mimeType":"png"}.
        JSONObject object = new JSONObject();
        try {
            object.put("image", GlobalUtils.bitmapToBase64(bitmap));
            object.put("mimeType", "png");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, MgovRequest.Method.POST,
                responseType, uri, object.toString(), callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> deleteAvatar(Context context, Response.Listener<ResponseInfo> callback,
                                                         Response.ErrorListener errorListener) {
        Class<ResponseInfo> responseType = ResponseInfo.class;
        // Uses the same URL template as setAvatar; only the method differs, DELETE with no body.
        String uri = String.format(UrlEnum.PERSON_PROFILE_SET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, MgovRequest.Method.DELETE,
                responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
