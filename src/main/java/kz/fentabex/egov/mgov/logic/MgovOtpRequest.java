/*
 * Variant of MgovRequest whose four constructors pass every argument unchanged to the matching
 * parent constructor. It keeps the parent's parsing, logging, headers and cache behavior and
 * changes only the declared body content type.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Response;

import java.lang.reflect.Type;

public class MgovOtpRequest<T> extends MgovRequest<T> {

    public MgovOtpRequest(Context context, int method, Type type, String url, String requestBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        super(context, method, type, url, requestBody, responseListener, errorListener);
    }

    public MgovOtpRequest(Context context, boolean isCache, int method, Type type, String url, String requestBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        super(context, isCache, method, type, url, requestBody, responseListener, errorListener);
    }

    public MgovOtpRequest(Context context, int method, MgovResponseParser<T> responseParser, String url, String requestBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        super(context, method, responseParser, url, requestBody, responseListener, errorListener);
    }

    public MgovOtpRequest(Context context, boolean isCache, int method, MgovResponseParser<T> responseParser, String url, String requestBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        super(context, isCache, method, responseParser, url, requestBody, responseListener, errorListener);
    }

    /**
     * Declares the body as form-urlencoded instead of JSON. The parent's getHeaders adds a JSON
     * Content-type only for non-POST/PUT methods or a POST/PUT without a body, so a POST with a
     * body gets no JSON entry from that map.
     */
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }

}
