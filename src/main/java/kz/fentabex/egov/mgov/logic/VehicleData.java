/*
 * Posts a caller-built body to the vehicle inspections endpoint for a service and maps the reply
 * onto a VehicleInspection model, using the same pattern as UserData: build the request, tag it,
 * queue it and return it.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import kz.fentabex.egov.mgov.model.VehicleInspection;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

/**
 * Logic class for API methods
 * vehicle services
 */
public class VehicleData
{

    public static MgovRequest<VehicleInspection> getVehicleInspections(Context ctx, String service, JSONObject body,final Response.Listener<VehicleInspection> sender, Response.ErrorListener listener)
    {

        // VEHICLE_INSPECTIONS is a template that receives only the service name, and it is used as
        // the whole URL.
        String uri = String.format(UrlEnum.VEHICLE_INSPECTIONS.get(), service);

        MgovRequest<VehicleInspection> request = new MgovRequest<>(ctx, Request.Method.POST, new MgovResponseParser<VehicleInspection>()
        {
            @Override
            public VehicleInspection parse(String response)
            {
                VehicleInspection inspection = new Gson().fromJson(response, VehicleInspection.class);
                return inspection;
            }
        }, uri, body.toString(), sender, listener);

        request.setTag(service);

        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

}
