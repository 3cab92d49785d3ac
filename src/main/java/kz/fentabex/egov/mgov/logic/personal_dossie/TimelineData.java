/*
 * Requests the profile timeline for the stored token with one GET and hands the parsed
 * TimelineResponse to the caller's listener. It follows the same pattern as the other profile
 * calls. The difference is that it swaps in a Gson supplied by TimelineResponse before the request
 * is queued.
 */
package kz.fentabex.egov.mgov.logic.personal_dossie;

import android.content.Context;

import com.android.volley.Response;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.timeline.TimelineResponse;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class TimelineData {

    public static final String VOLLEY_TAG = "timeline";

    public static MgovRequest<TimelineResponse> GetTimeline(Context context,
                                                                          Response.Listener<TimelineResponse> callback,
                                                                          Response.ErrorListener errorListener) {
        Class<TimelineResponse> responseType = TimelineResponse.class;
        String uri = String.format(UrlEnum.PROFILE_TIMELINE.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<TimelineResponse> request = new MgovRequest<>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        // The Gson comes from TimelineResponse itself, so the parsing rules for this body live
        // with the model. It is set before queuing so it is already in place once the queue can
        // deliver and parse a response.
        request.setGson(TimelineResponse.getDeserializer());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
