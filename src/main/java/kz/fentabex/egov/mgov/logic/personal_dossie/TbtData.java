/*
 * Fetches the recommender list for the signed-in user with a GET under the second private-cabinet
 * base path. It passes SECTION_TAG as serviceType and the stored token as ticket. The result
 * reaches the caller as a TbtResponse through the listener, and the request is tagged "tbt" so it
 * can be cancelled as a group.
 */
package kz.fentabex.egov.mgov.logic.personal_dossie;

import android.content.Context;

import com.android.volley.Response;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.tbt.TbtResponse;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class TbtData {

    public static final String VOLLEY_TAG = "tbt";
    /**
     * Sent as the serviceType query value, so the query reads "serviceType=mgov&ticket=" followed
     * by the token.
     */
    public static final String SECTION_TAG = "mgov";

    public static MgovRequest<TbtResponse> GetTbtList(Context context,
                                                                Response.Listener<TbtResponse> callback,
                                                                Response.ErrorListener errorListener) {

        // The token is placed as the ticket value without URL encoding, after serviceType.
        String uri = UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + String.format("/recommender?serviceType=%s&ticket=%s", SECTION_TAG, SharedPreferencesUtils.getToken(context));
        Class<TbtResponse> responseType = TbtResponse.class;
        MgovRequest<TbtResponse> request = new MgovRequest<TbtResponse>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;

    }

}
