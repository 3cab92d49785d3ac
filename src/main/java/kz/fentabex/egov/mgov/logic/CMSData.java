/*
 * Fetches one service's information from the CMS_SERVICE_INFO URL, formatted with code and smena,
 * and parses it into a ServiceInfo.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;

import kz.fentabex.egov.mgov.model.ServiceInfo;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class CMSData {

    /**
     * Every request made here carries this one fixed tag.
     */
    public static final String VOLLEY_TAG = "cmsegov";

    public static MgovRequest<ServiceInfo> getServiceInfo(
            Context context,
            String code,
            String smena,
            Response.Listener<ServiceInfo> requestListener,
            Response.ErrorListener errorListener) {

        MgovRequest<ServiceInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ServiceInfo.class,
                String.format(UrlEnum.CMS_SERVICE_INFO.get(), code, smena),
                null,
                requestListener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        // Date fields in the body must match yyyy-MM-dd'T'HH:mm:ssZ, where Z takes an offset
        // written like +0600. The Gson is set before the request is queued, so it is in place when
        // the response is parsed.
        request.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
