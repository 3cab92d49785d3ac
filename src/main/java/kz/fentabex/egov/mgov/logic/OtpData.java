/*
 * Volley requests for one-time PIN handling against the HTTP gateway: generating a PIN for an IIN
 * and phone, fetching a PIN by two path values, and validating an entered PIN. Each call adds the
 * stored token as the ticket query and prefixes HTTP_GW_BASE_PATH. It then tags the request otp
 * and queues it through RequestManager. validatePin sends the same iin, type id and msisdn fields
 * as generatePin and adds the pin.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import kz.fentabex.egov.mgov.model.Otp;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class OtpData {

    /**
     * One tag for every OTP request in this class.
     */
    public static final String VOLLEY_TAG = "otp";

    public static MgovRequest<Otp> generatePin(Context context, String iin, String phone, final Response.Listener<Otp> listener, Response.ErrorListener errorListener) {
        String url = "/security/otp/generate-pin?ticket=" + SharedPreferencesUtils.getToken(context);

        Otp otp = new Otp();
        otp.iin = iin;
        // validatePin sends the same type id 2. The Otp object is serialized with a plain Gson,
        // not the date-formatted one in MgovRequest.
        otp.otpTypeId = "2";
        otp.msisdn = phone;

        String body = new Gson().toJson(otp);
        // Posted as JSON through the base MgovRequest, not MgovOtpRequest, and the reply is
        // converted back into an Otp.
        MgovRequest<Otp> mgovRequest = new MgovRequest<>(context, Request.Method.POST, Otp.class, UrlEnum.HTTP_GW_BASE_PATH.get() + url, body, listener, errorListener);
        mgovRequest.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<String> getPinCode(Context context, String py, String code, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = String.format("/security/otp/%s/%s?ticket=%s", py, code, SharedPreferencesUtils.getToken(context));

        MgovRequest<String> mgovRequest = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<String>() {
            @Override
            public String parse(String response) {
                // Returns the body as it stands after MgovRequest's validity check and rewrites.
                return response;
            }
        }, UrlEnum.HTTP_GW_BASE_PATH.get() + url, null, listener, errorListener);
        mgovRequest.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<Otp> validatePin(Context context, String iin, String code, String phone, final Response.Listener<Otp> listener, Response.ErrorListener errorListener) {
        String url = "/security/otp/validate-pin?ticket=" + SharedPreferencesUtils.getToken(context);

        Otp otp = new Otp();
        otp.iin = iin;
        otp.otpTypeId = "2";
        otp.msisdn = phone;
        otp.pin = code;

        String body = new Gson().toJson(otp);
        MgovRequest<Otp> mgovRequest = new MgovRequest<>(context, Request.Method.POST, Otp.class, UrlEnum.HTTP_GW_BASE_PATH.get() + url, body, listener, errorListener);
        mgovRequest.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

}
