/*
 * Loads the whole service catalog from UrlEnum.SERVICE_CATALOG as a list of ServiceInformation.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ServiceInformation;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class CatalogData {

    public static final String VOLLEY_TAG = "services-catalog";

    public static MgovRequest<ArrayList<ServiceInformation>> requestCatalogServices(
            Context context,
            Response.Listener<ArrayList<ServiceInformation>> requestListener,
            Response.ErrorListener errorListener) {

        // The generic Type is built with TypeToken because ArrayList<ServiceInformation> has no
        // class literal; it is given to MgovRequest directly instead of a parser.
        Type type = new TypeToken<ArrayList<ServiceInformation>>(){}.getType();

        MgovRequest<ArrayList<ServiceInformation>> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        type,
                        UrlEnum.SERVICE_CATALOG.get(),
                        null,
                        requestListener,
                        errorListener);

        // All catalog requests share the one VOLLEY_TAG constant, so they carry the same tag.
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
