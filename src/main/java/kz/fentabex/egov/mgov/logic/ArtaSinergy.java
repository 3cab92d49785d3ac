/*
 * Sends POST requests for ArtaSinergy types, dates, date approval and payment start, each URL made
 * by formatting a UrlEnum pattern with the caller's tag. GetArtaSinergy also formats an
 * ArtaSinergyEnum value into its pattern and takes the list from an "items" member of the
 * response. The other three send the caller's JSONObject text as the body and pass a model class
 * to MgovRequest. Every method tags its request with tag, queues it through RequestManager and
 * returns it.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ArtaSinergyDates;
import kz.fentabex.egov.mgov.model.ArtaSinergyDatesApproval;
import kz.fentabex.egov.mgov.model.ArtaSinergyType;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class ArtaSinergy {
    public static MgovRequest<ArrayList<ArtaSinergyType>> GetArtaSinergy(Context context, final ArtaSinergyEnum type, final String tag, Response.Listener<ArrayList<ArtaSinergyType>> requestListener,
                                                                         Response.ErrorListener errorListener) {

        // %s on an enum constant prints its name, such as LANGUAGE_LEVELS, because ArtaSinergyEnum
        // does not override toString; tag and type are the format arguments in that order.
        String url = String.format(UrlEnum.GET_ARTA_SINERGY_TYPES.get(),tag,type);

        // A POST with a null body: the choice of list is carried only in the URL.
        MgovRequest<ArrayList<ArtaSinergyType>> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                new MgovResponseParser<ArrayList<ArtaSinergyType>>() {
                    @Override
                    public ArrayList<ArtaSinergyType> parse(String response) {
                        // The response must be a JSON object, or getAsJsonObject throws
                        // IllegalStateException; if it has no "items" member, get returns null and
                        // Gson then returns null as the list.
                        JsonObject itemsObject = new JsonParser().parse(response).getAsJsonObject();
                        return new Gson().fromJson(itemsObject.get("items"), new TypeToken<ArrayList<ArtaSinergyType>>() {
                        }.getType());
                    }
                },
                url,
                null, requestListener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * body is required because toString() is called on it. Its text is passed as the request body
     * of this POST.
     */
    public static MgovRequest<ArtaSinergyDates> GetArtaSinergyDates(Context context, final String tag, JSONObject body, Response.Listener<ArtaSinergyDates> requestListener,
                                                                    Response.ErrorListener errorListener) {

        MgovRequest<ArtaSinergyDates> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ArtaSinergyDates.class,
                String.format(UrlEnum.GET_ARTA_SINERGY_DATES.get(),tag),
                body.toString(),
                requestListener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Works like GetArtaSinergyDates with its own URL pattern and ArtaSinergyDatesApproval as the
     * result; body must also be non-null.
     */
    public static MgovRequest<ArtaSinergyDatesApproval> GetArtaSinergyDatesApproval(Context context, final String tag, JSONObject body, Response.Listener<ArtaSinergyDatesApproval> requestListener,
                                                                    Response.ErrorListener errorListener) {

        MgovRequest<ArtaSinergyDatesApproval> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ArtaSinergyDatesApproval.class,
                String.format(UrlEnum.GET_ARTA_SINERGY_DATES_APPROVAL.get(),tag),
                body.toString(),
                requestListener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same shape again, with the GET_ARTA_SINERGY_PAY pattern and a Transaction result; body must
     * be non-null.
     */
    public static MgovRequest<Transaction> StartTransaction(Context context, final String tag, JSONObject body, Response.Listener<Transaction> requestListener,
                                                                    Response.ErrorListener errorListener) {

        MgovRequest<Transaction> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                Transaction.class,
                String.format(UrlEnum.GET_ARTA_SINERGY_PAY.get(),tag),
                body.toString(),
                requestListener, errorListener);

        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * The constant names are written into the types URL as text, so renaming a constant changes
     * the request URL.
     */
    public enum ArtaSinergyEnum {
        TYPES, LANGUAGE_LEVELS, CATEGORIES
    }
}
