/*
 * Sends one-time-password login requests in two ways. requestPinCodee builds its own OkHttp client
 * with a bundled certificate, posts a form whose step depends on whether a code is given, and
 * reports through an OkHttp callback. generatePin and validatePin put the fields into form strings
 * inside MgovOtpRequest objects, tag them and queue them through RequestManager, reporting through
 * Volley listeners.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.idp.IdpResponse;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Data layer for requesting VOLLEY calls to mgov idp
 */
public class OtpIdpData {

    public static final String VOLLEY_TAG = "idp";

    /**
     * A new client is built on every call, and the callback runs on an OkHttp worker thread. The
     * declared exceptions come from setting up the SSL context.
     */
    public static void requestPinCodee(Context context, String pinCode, String username, String phone, Callback callback) throws KeyManagementException, NoSuchAlgorithmException {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        TrustManager[] trustManager = AppKeyStore.getTrustManagers(context, R.raw.nca_rsa);
        SSLContext sslContext;
        sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManager, new SecureRandom());
        // Requires a non-empty trust manager array whose first entry is an X509TrustManager;
        // otherwise the index or the cast throws before anything is sent.
        builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManager[0]);

        // With redirects turned off, a 3xx reply reaches the callback as it is.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        OkHttpClient client = builder.build();

        FormBody.Builder body = new FormBody.Builder();
        body.add("username", username);
        body.add("phoneNumberOtp", phone);
        body.add("lvl", "1");
        // first step requests the code, second step submits it
        if (!TextUtils.isEmpty(pinCode)) {
            body.add("otpStep", "2");
            body.add("code", pinCode);
        } else {
            body.add("otpStep", "1");
        }
        Request.Builder builder1 = new Request.Builder();
        // The language cookie is read from saved preferences, and FormBody URL-encodes the form
        // fields.
        builder1.url("https://idp.egov.kz/idp/login").
                addHeader("Host", "idp.egov.kz").
                addHeader("User-Agent", "Android Agent").
                addHeader("Content-Type", "application/x-www-form-urlencoded").
                addHeader("Accept", "*/*").
                addHeader("Cookie", "egovLang=" + SharedPreferencesUtils.getLanguage(context)).
                post(body.build());
        Request request = builder1.build();
        client.newCall(request).enqueue(callback);
    }

    public static MgovOtpRequest<IdpResponse> generatePin(Context context, String ident, String phone,
                                                       Response.Listener<IdpResponse> listener, Response.ErrorListener errorListener){
        // The fields go into the form string verbatim through String.format, so the values must
        // need no URL encoding.
        MgovOtpRequest<IdpResponse> request = new MgovOtpRequest<IdpResponse>(context, com.android.volley.Request.Method.POST, IdpResponse.class,
                UrlEnum.GENERATE_LOGIN_OTP.get(),
                String.format("username=%s&phone=%s", ident, phone), listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Works like generatePin but adds the code as a third field and sends the form to the
     * validation URL.
     */
    public static MgovOtpRequest<IdpResponse> validatePin(Context context, String ident, String phone, String code,
                                                       Response.Listener<IdpResponse> listener, Response.ErrorListener errorListener){
        MgovOtpRequest<IdpResponse> request = new MgovOtpRequest<IdpResponse>(context, com.android.volley.Request.Method.POST, IdpResponse.class,
                UrlEnum.VALIDATE_LOGIN_OTP.get(),
                String.format("username=%s&phone=%s&code=%s", ident, phone, code), listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;

    }
}
