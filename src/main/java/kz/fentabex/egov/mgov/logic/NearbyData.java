/*
 * Volley requests for nearby-place map data: the list of place types, and the icon and balloon
 * icon paths for one type. Each method builds a URL from a UrlEnum host and the stored token and
 * supplies a parser that turns the body into its result. It then tags the request with
 * VOLLEY_MARKERS and queues it through RequestManager. Because all three kinds of request share
 * one tag, they can be matched together in the queue.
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
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.PlaceType;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class NearbyData {

    /**
     * Shared tag for every request in this class.
     */
    public final static String VOLLEY_MARKERS = "nearby_markers";

    public static MgovRequest<ArrayList<PlaceType>> getMarkers(Context context, final Response.Listener<ArrayList<PlaceType>> listener, Response.ErrorListener errorListener) {
        String language = context.getString(R.string.language);
        // Only the exact language value KZ selects the KZ host; any other value falls back to the
        // RU host. The token is appended with no separator, so host H and token t give Ht.
        String url = language.equals("KZ") ? UrlEnum.GEO_HOST_KZ.get() : UrlEnum.GEO_HOST_RU.get();
        url += SharedPreferencesUtils.getToken(context);

        MgovRequest<ArrayList<PlaceType>> mgovRequest = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<PlaceType>>() {
            @Override
            public ArrayList<PlaceType> parse(String response) {
                // The TypeToken keeps the ArrayList element type, so Gson builds PlaceType objects
                // rather than maps.
                Type type = new TypeToken<ArrayList<PlaceType>>() {
                }.getType();
                return new Gson().fromJson(response, type);
            }
        }, url, null, listener, errorListener);
        mgovRequest.setTag(VOLLEY_MARKERS);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<String> getPlaceIconUrl(Context context, String id, String dpi, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // id and dpi fill path segments and the token fills the ticket query. For example, id 5
        // and dpi xhdpi give /placetypeicon/path/5/android/xhdpi?ticket= followed by the token,
        // prefixed with the GEO host.
        String url = String.format("/placetypeicon/path/%s/android/%s?ticket=%s", id, dpi, SharedPreferencesUtils.getToken(context));

        MgovRequest<String> mgovRequest = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<String>() {
            @Override
            public String parse(String response) {
                // MgovRequest rejects empty non-204 bodies before they reach the parser, so this
                // branch handles an empty 204 body and yields an empty path.
                if (response == null || response.length() == 0) {
                    return "";
                }
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Only iconPath is read; other fields are ignored.
                String png = jsonObject.get("iconPath").getAsString();
                return png;
            }
        }, UrlEnum.GEO.get() + url, null, listener, errorListener);
        mgovRequest.setTag(VOLLEY_MARKERS);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<String> getPlaceIconBalloonUrl(Context context, String id, String dpi, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Differs from getPlaceIconUrl only by the _balloon suffix after dpi, for example
        // xhdpi_balloon.
        String url = String.format("/placetypeicon/path/%s/android/%s_balloon?ticket=%s", id, dpi, SharedPreferencesUtils.getToken(context));

        MgovRequest<String> mgovRequest = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<String>() {
            @Override
            public String parse(String response) {
                if (response == null || response.length() == 0) {
                    return "";
                }
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                String png = jsonObject.get("iconPath").getAsString();
                return png;
            }
        }, UrlEnum.GEO.get() + url, null, listener, errorListener);
        mgovRequest.setTag(VOLLEY_MARKERS);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

}
