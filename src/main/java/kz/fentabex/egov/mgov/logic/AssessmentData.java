/*
 * Reads and sets a user's vote on a request number through the like endpoints. getLikeStatus sends
 * a GET with the request number and user id in the path. The vote overloads send a JSON POST, with
 * the shorter one delegating with a null comment. When SharedPreferencesUtils reports a guest
 * login, both paths replace the user id with the fixed guest id. Each response must be an object
 * whose "voteState" member becomes the VoteStatus, and each request is tagged with TAG and queued
 * before it is returned.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.model.VoteValue;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentData {

    public static MgovRequest<VoteStatus> getLikeStatus(Context context,
                                                        String TAG,
                                                        String requestNumber,
                                                        String userId,
                                                        Response.Listener<VoteStatus> requestListener,
                                                        Response.ErrorListener errorListener) {

        // guests are identified by a fixed placeholder id
        String path = String.format("/%s/rest/like/%s/%s", TAG, requestNumber, SharedPreferencesUtils
                .getLoggedAsGuest(context) ? "999999999999" : userId);

        // The guest check is made when the URL is built, so a later change of login state does not
        // alter a request already made.
        MgovRequest<VoteStatus> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<VoteStatus>() {
                            @Override
                            public VoteStatus parse(String response) {
                                // Only the voteState member is read; any other members are
                                // ignored, and a missing voteState gives a null VoteStatus.
                                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                                VoteStatus voteStatus = new Gson().fromJson(jsonObject.get("voteState"), VoteStatus.class);
                                return voteStatus;
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;

    }

    public static MgovRequest<VoteStatus> vote(Context context,
                                               String TAG,
                                               String requestNumber,
                                               String userId,
                                               VoteValue value,
                                               Response.Listener<VoteStatus> requestListener,
                                               Response.ErrorListener errorListener) {
        // Passes a null comment, so the POST body then has no comment key.
        return vote(context, TAG, requestNumber, userId, value, null, requestListener, errorListener);
    }

    public static MgovRequest<VoteStatus> vote(Context context,
                                               String TAG,
                                               String requestNumber,
                                               String userId,
                                               VoteValue value,
                                               String comment,
                                               Response.Listener<VoteStatus> requestListener,
                                               Response.ErrorListener errorListener) {


        String path = String.format("/%s/rest/like/vote", TAG);

        // The login state is read again at call time, and userId is replaced before it enters the
        // body under the key uin.
        userId = SharedPreferencesUtils
                .getLoggedAsGuest(context) ? "999999999999" : userId;
        // Body keys are requestNumber, uin and voteValue, plus comment when one is given; a null
        // requestNumber or userId makes put remove that key instead of storing null.
        JSONObject postData = new JSONObject();
        try {
            postData.put("requestNumber", requestNumber);
            postData.put("uin", userId);
            // value must be non-null, because toString() on null throws NullPointerException,
            // which the JSONException catch does not handle.
            postData.put("voteValue", value.toString());
            if(comment!=null){
                postData.put("comment",comment);
            }
        } catch (JSONException e) {
            // Only JSONException is caught; it is printed and the request is sent with whatever
            // keys were added before the failure.
            e.printStackTrace();
        }
        Log.e("url",UrlEnum.SERVICES_BASE_PATH.get() + path);
        Log.e("post",postData.toString());
        MgovRequest<VoteStatus> request =
                new MgovRequest<>(
                        context,
                        Request.Method.POST,
                        new MgovResponseParser<VoteStatus>() {
                            @Override
                            public VoteStatus parse(String response) {
                                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                                // Same conversion as getLikeStatus, so both calls hand the
                                // listener a VoteStatus of the same shape.
                                VoteStatus voteStatus = new Gson().fromJson(jsonObject.get("voteState"), VoteStatus.class);
                                return voteStatus;
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        postData.toString(),
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;

    }
}
