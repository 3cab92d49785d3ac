/*
 * Queues a GET for the jobless results of one IIN, with the IIN as the last path segment after the
 * fixed P6.40 prefix. For example, iin "123" gives "/P6.40/rest/app/jobless-results/123" under the
 * services base path. The body is turned into a P640JoblessResponse by an inline parser instead of
 * a response class.
 */
package kz.fentabex.egov.mgov.logic.p640;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.MgovResponseParser;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class RequestData {

    public static MgovRequest<P640JoblessResponse> getJoblessResult(Context context, String iin,
                                                                    Response.Listener<P640JoblessResponse> callback, Response.ErrorListener errorListener) {
        String uri = String.format("/P6.40/rest/app/jobless-results/%s", iin);

        // Each parse call builds a fresh default Gson and reads the whole body as one
        // P640JoblessResponse; malformed JSON makes fromJson throw.
        MgovResponseParser<P640JoblessResponse> parser = new MgovResponseParser<P640JoblessResponse>() {
            @Override
            public P640JoblessResponse parse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<P640JoblessResponse>() {
                }.getType();
                return gson.fromJson(response, type);
            }
        };

        MgovRequest<P640JoblessResponse> request = new MgovRequest<P640JoblessResponse>(context, MgovRequest.Method.GET,
                parser, UrlEnum.SERVICES_BASE_PATH.get() + uri, null, callback, errorListener);
        // Tagged by service prefix rather than by IIN, so every queued P6.40 request shares one
        // cancel tag.
        request.setTag(ServicePrefixEnum.P6_40.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
