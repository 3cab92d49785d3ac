/*
 * Wraps the REST calls for a service's process: reading the state of a request, paying, posting
 * legal-person and departure data, cancelling a registration and checking payments. Each method
 * follows the same path. It formats the URL from serviceId and any ids, builds an MgovRequest with
 * the JSON body as a string, tags it with serviceId, adds it to the shared RequestManager queue
 * and returns it. The reply is parsed into the class given as the type argument and passed to the
 * callback, and failures go to the error listener.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import kz.fentabex.egov.mgov.model.DepartureDictionary;
import kz.fentabex.egov.mgov.model.LegalOrganization;
import kz.fentabex.egov.mgov.model.RegistrationStateBuilder;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.pshep.CheckPaymentResponse;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class ServiceRequestData {
    /**
     * This is a GET with a null body. The URL is SERVICES_BASE_PATH plus
     * /{serviceId}/rest/request-states/{processId}; for example, serviceId "S" and processId "42"
     * give base + "/S/rest/request-states/42".
     */
    public static MgovRequest<RequestState> getState(Context context, String serviceId,
                                                     String processId, Response.Listener<RequestState> callback, Response.ErrorListener errorCallback) {
        MgovRequest<RequestState> request = new MgovRequest<>(context, Request.Method.GET,
                RequestState.class, UrlEnum.SERVICES_BASE_PATH.get() + String.format("/%s/rest/request-states/%s", serviceId, processId),
                null, callback, errorCallback);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts to Constants.PAYMENT_HOST formatted with serviceId. A null body throws
     * NullPointerException at body.toString() before anything is queued.
     */
    public static MgovRequest<Transaction> pay(Context context, String serviceId,
                                               JSONObject body, Response.Listener<Transaction> callback, Response.ErrorListener errorCallback) {
        MgovRequest<Transaction> request = new MgovRequest<>(context, Request.Method.POST,
                Transaction.class, String.format(Constants.PAYMENT_HOST, serviceId),
                body.toString(), callback, errorCallback);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Uses the same PAYMENT_HOST URL and POST as pay, and only the expected reply differs: here it
     * is an array of organizations.
     */
    public static MgovRequest<LegalOrganization[]> sendLegalPerson(Context context, String serviceId,
                                                                   JSONObject body, Response.Listener<LegalOrganization[]> callback, Response.ErrorListener errorCallback) {
        MgovRequest<LegalOrganization[]> request = new MgovRequest<>(context, Request.Method.POST,
                LegalOrganization[].class, String.format(Constants.PAYMENT_HOST, serviceId),
                body.toString(), callback, errorCallback);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same URL and method as pay and sendLegalPerson, but the reply is parsed as a
     * DepartureDictionary.
     */
    public static MgovRequest<DepartureDictionary> sendDepartureRequest(Context context, String serviceId,
                                                                        JSONObject body, Response.Listener<DepartureDictionary> callback, Response.ErrorListener errorCallback) {
        MgovRequest<DepartureDictionary> request = new MgovRequest<>(context, Request.Method.POST,
                DepartureDictionary.class, String.format(Constants.PAYMENT_HOST, serviceId),
                body.toString(), callback, errorCallback);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to SERVICES_BASE_PATH plus
     * /{serviceId}/rest/process/send/{processId}/{registrationId}. The three ids fill the path in
     * that order, so swapping processId and registrationId targets a different path. A null body
     * throws before queueing.
     */
    public static MgovRequest<RegistrationStateBuilder> cancelServiceRegistration(Context
                                                                                              context, final String serviceId, String processId, String registrationId, JSONObject
                                                                                              body,
                                                                                  Response.Listener<RegistrationStateBuilder> callback, Response.ErrorListener
                                                                                          errorCallback) {
        MgovRequest<RegistrationStateBuilder> request = new MgovRequest<>(context, Request.Method
                .POST,
                RegistrationStateBuilder.class, UrlEnum.SERVICES_BASE_PATH.get() + String.format
                ("/%s/rest/process/send/%s/%s", serviceId, processId, registrationId),
                body.toString(), callback, errorCallback);
        // Tagged by serviceId like every method here, so one cancelAll on that tag stops all
        // pending calls from this class for the service.
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts the body to SERVICES_BASE_PATH plus /{serviceId}/rest/app/check-payment, not to
     * PAYMENT_HOST as pay does. For example, serviceId "S" gives base +
     * "/S/rest/app/check-payment".
     */
    public static MgovRequest<CheckPaymentResponse> checkPayments(Context context, String serviceId,
                                                  JSONObject body, Response.Listener<CheckPaymentResponse> callback, Response.ErrorListener errorCallback) {
        MgovRequest<CheckPaymentResponse> request = new MgovRequest<>(context, Request.Method.POST,
                CheckPaymentResponse.class, UrlEnum.SERVICES_BASE_PATH.get() + String.format("/%s/rest/app/check-payment", serviceId),
                body.toString(), callback, errorCallback);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
