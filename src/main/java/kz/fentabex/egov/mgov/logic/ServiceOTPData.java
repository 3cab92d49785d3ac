/*
 * Builds and queues the Volley requests for the one-time-password steps of a service. genOTP asks
 * for a code, sendOTP posts the entered code back, and getOTPCode fetches a code from the gateway
 * using the identity saved in shared preferences. Each method builds the request, tags it, adds it
 * to the shared RequestManager queue and returns it so the caller can keep or cancel it. Results
 * reach the caller only through the listeners passed in.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kz.fentabex.egov.mgov.model.GenOTPResponse;
import kz.fentabex.egov.mgov.model.OTPResponse;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class ServiceOTPData {
    /**
     * The endpoint depends on serviceId: the fifteen ids listed go to GENERATE_OTP and any other
     * id goes to GEN_OTP. Matching is exact and case-sensitive, and the chosen template is then
     * formatted with serviceId. A null serviceId or body throws NullPointerException before
     * anything is queued.
     */
    public static MgovRequest<GenOTPResponse> genOTP(Context context, JSONObject body, final String serviceId, Response.Listener<GenOTPResponse> callback, Response.ErrorListener errorCallback) {
        // These services use the GENERATE_OTP endpoint, all others use GEN_OTP
        String url = (serviceId.equals("P2.09") || serviceId.equals("P2.05") || serviceId.equals("P2.06")
                || serviceId.equals("P2.07") || serviceId.equals("P40.08") || serviceId.equals("P7.04")
                || serviceId.equals("P7.05") || serviceId.equals("P7.06") || serviceId.equals("P3.16")
                || serviceId.equals("P40.42") || serviceId.equals("P2.10") || serviceId.equals("P2.08")
                || serviceId.equals("P40.41") || serviceId.equals("P2.15") || serviceId.equals("P66.01")) ? UrlEnum.GENERATE_OTP.get() : UrlEnum.GEN_OTP.get();
        MgovRequest<GenOTPResponse> request = new MgovRequest<>(context, Request.Method.POST,
                GenOTPResponse.class, String.format(url, serviceId), body.toString(), callback, errorCallback);
        // Tagging with serviceId lets the queue's cancelAll(tag) drop pending OTP requests for
        // that service.
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * code is the first format argument and serviceId the second, so the order of placeholders in
     * SEND_OTP decides where each value goes in the URL.
     */
    public static MgovRequest<OTPResponse> sendOTP(Context context, final String serviceId, JSONObject body, final String code, Response.Listener<OTPResponse> callback, Response.ErrorListener errorCallback) {
        MgovRequest<OTPResponse> request = new MgovRequest<>(context, Request.Method.POST,
                OTPResponse.class, String.format(UrlEnum.SEND_OTP.get(), code, serviceId), body.toString(), callback, errorCallback);
        // Tagged with the code rather than the serviceId, so cancelling by serviceId does not
        // reach this request.
        request.setTag(code);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * serviceId is not part of the URL and is used only as the tag. The path carries the stored
     * IIN and MSISDN, and the ticket query carries the stored token, all read once when the URL is
     * built.
     */
    public static StringRequest getOTPCode(final Context context, String serviceId, Response.Listener<String> callback, Response.ErrorListener errorCallback) {
        String url = String.format(UrlEnum.HTTP_GW_BASE_PATH.get() + "/security/otp/service/%s/%s?ticket=%s",
                SharedPreferencesUtils.getIin(context),
                SharedPreferencesUtils.getMsisdn(context),
                SharedPreferencesUtils.getToken(context)
        );
        StringRequest request = new StringRequest(Request.Method.GET, url, callback, errorCallback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> requestHeaders = new HashMap<String, String>();
                // A signed-in user sends the SSO token plus the encrypted IIN, while a guest sends
                // only the fixed "passthrough" code.
                if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
                    requestHeaders.put("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
                    requestHeaders.put("code", SecurityUtils.encryptIin(context));
                } else {
                    requestHeaders.put("code", "passthrough");
                }

                // This request is built as GET, so the else branch runs and Content-type is always
                // set.
                if (getMethod() == Method.POST) {
                    if (getBody() == null)
                        requestHeaders.put("Content-type", "application/json");
                } else {
                    requestHeaders.put("Content-type", "application/json");
                }
                return requestHeaders;
            }
        };

        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
