/*
 * Fetches a bank reference list for a given service. The service code picks both the URL path and
 * the request tag, and the JSON array reply is parsed into a list of Bank objects before the
 * shared queue delivers it.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.pshep.Bank;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

/**
 * Data layer for requesting VOLLEY calls to mgov PSHEP services
 */
public class PSHEPData {

    public static MgovRequest<ArrayList<Bank>> getBanks(Context context, String serviceCode,
                                                        Response.Listener<ArrayList<Bank>> listener, Response.ErrorListener errorListener){
        // For serviceCode "X1" the path is "/X1/rest/reference/banks".
        String restPath = String.format("/%s/rest/reference/banks", serviceCode);

        MgovRequest<ArrayList<Bank>> request = new MgovRequest<ArrayList<Bank>>(context, Request.Method.GET, new MgovResponseParser<ArrayList<Bank>>() {
            @Override
            public ArrayList<Bank> parse(String response) {
                // The TypeToken keeps the generic element type that erasure would lose, so Gson
                // builds Bank objects rather than maps.
                Type returnType = new TypeToken<ArrayList<Bank>>(){}.getType();
                return new Gson().fromJson(response, returnType);
            }
        },
                UrlEnum.SERVICES_BASE_PATH.get() + restPath, null, listener, errorListener);
        request.setTag(serviceCode);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;

    }


}
