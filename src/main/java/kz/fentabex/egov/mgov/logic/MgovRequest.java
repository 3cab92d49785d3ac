/*
 * A Volley request that the data classes here use to call the backend and turn a JSON response
 * into a typed result. Conversion takes one of two paths: Gson into the Type given to the
 * constructor, or a caller-supplied MgovResponseParser. Before conversion, parseNetworkResponse
 * rejects empty or malformed bodies and rewrites some responses (verificationTypes for listed
 * service codes, and service-info fields). It then pairs the result with a cache entry of fixed
 * lifetimes. getHeaders attaches the SSO token and encrypted IIN from shared preferences unless
 * the user is a guest, and errors are logged to analytics before delivery.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgovRequest<T> extends JsonRequest<T> {

    /**
     * Target type for the Gson path; stays null when a parser is supplied.
     */
    private Type type;
    /**
     * Custom parser; when it is non-null it is tried before the Gson path.
     */
    private MgovResponseParser<T> mParser;
    private Gson gson;
    private boolean mIsCached;
    /**
     * Kept for error logging and for the substring checks in parseNetworkResponse.
     */
    private String mUrl;
    /**
     * Needed by getHeaders to read the guest flag, the token and the IIN.
     */
    private Context mContext;

    /**
     * Creating new custom request
     * Request for GET or POST request with JSON body
     */

    public MgovRequest(Context context, int method, Type t, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(context, false, method, t, url, requestBody, listener, errorListener);
    }

    /**
     * Base constructor for the Gson path; mIsCached must be set before init runs, because init
     * passes it to setShouldCache.
     */
    public MgovRequest(Context context, boolean isCache, int method, Type t, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mContext = context;
        type = t;
        mIsCached = isCache;
        mUrl = url;
        init();
    }


    /**
     * Custom response parser for every custom response
     */

    public MgovRequest(Context context, int method, MgovResponseParser<T> parser, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(context, false, method, parser, url, requestBody, listener, errorListener);
    }

    /**
     * Parser constructor; type is set to null explicitly, so the Gson fallback has no target type.
     */
    public MgovRequest(Context context, boolean isCache, int method, MgovResponseParser<T> parser, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mContext = context;
        type = null;
        mParser = parser;
        mIsCached = isCache;
        mUrl = url;
        init();
    }

    /**
     * Runs last in each full constructor. It also creates the Gson that isJSONValid and the
     * fallback conversion both rely on.
     */
    private void init() {
        Constants.logMessage(getUrl());
        setShouldCache(mIsCached);
        setShouldRetryServerErrors(false);
        // DefaultRetryPolicy gets a 500000 ms initial timeout (about 8.3 minutes) and a retry
        // count of -1, which leaves no retry attempt, so each request is sent once.
        setRetryPolicy(new DefaultRetryPolicy(500000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create());
    }

    /**
     * Logs the failure before Volley builds the error. With a response body, the status, method,
     * URL without its query and the body go to API analytics; otherwise the message goes to crash
     * logging. Only GET is named as such, and any other method is reported as POST. For example, a
     * URL /a/b?ticket=x is logged as /a/b.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            if (volleyError.networkResponse.data != null) {
                Constants.logApiLytics(volleyError.networkResponse.statusCode, getMethod() == Method.GET ? "GET" : "POST", mUrl.split("\\?")[0], new String(volleyError.networkResponse.data));
            } else {
                Constants.logCrashLytics("VOLLEY_ERROR ", volleyError.getMessage());
            }
        } else {
            Constants.logCrashLytics("VOLLEY_ERROR ", volleyError.getMessage());
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * Validates, rewrites and converts a response. A 204 skips the null, empty and JSON-validity
     * checks, so its body passes on to conversion. Any other status with no data, zero bytes or
     * malformed JSON becomes an error, logged with either the body or "Response null".
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Constants.logMessage("status code = " + response.statusCode);
        Constants.logMessage("response data " + new String(response.data));

        byte[] data = response.data;

        if (response.statusCode != 204) {
            if (response == null) {

                Constants.logApiLytics(response.statusCode, getMethod() == Method.GET ? "GET" : "POST", mUrl, "Response null");
                return Response.error(new VolleyError("response is null"));
            }

            if (data == null) {
                Constants.logApiLytics(response.statusCode, getMethod() == Method.GET ? "GET" : "POST", mUrl, "Response null");
                return Response.error(new VolleyError("data is null"));
            }

            if (data.length == 0) {
                Constants.logApiLytics(response.statusCode, getMethod() == Method.GET ? "GET" : "POST", mUrl, "Response null");
                return Response.error(new VolleyError("data length is null"));
            }
        }

        String jsonString = new String(data);

        // Validity means Gson can parse the string into an Object; a failed parse of a 204 body is
        // ignored.
        if (!isJSONValid(jsonString)) {
            if (response.statusCode != 204) {
                Constants.logApiLytics(response.statusCode, getMethod() == Method.GET ? "GET" : "POST", mUrl, jsonString);
                return Response.error(new VolleyError("json error"));
            }
        }

        Constants.logMessage("Service " + jsonString);

        // Triggers on a plain substring match anywhere in the body, not only on a top-level key.
        if (jsonString.contains("verificationTypes")) {
            Constants.logMessage("verTypes = " + jsonString);
            List<String> verTypes = new ArrayList<>();

            List<String> edsUrl = new ArrayList<>(Arrays.asList("P7.02", "P2.30", "P40.04", "P30.05", "P7.03", "P2.03", "P30.01", "P3.08", "P3.05", "P30.02", "P2.04", "P3.061", "P30.04", "P30.03", "P3.14", "P25.01"));

            // Stops at the first listed code found in the URL. A URL containing P2.30 gets ["EDS",
            // "OTP"], which replaces whatever verificationTypes the server sent; with no match the
            // list stays empty and the body is left as received.
            for (String url : edsUrl) {
                if (mUrl.contains(url)) {
                    verTypes.add("EDS");
                    verTypes.add("OTP");
                    break;
                }
            }

            if (!verTypes.isEmpty()) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(jsonString);
                    jsonObject.put("verificationTypes", new JSONArray(verTypes));
                    jsonString = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mUrl.contains("/service-info/")) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(jsonString);
                jsonObject.remove("mainCategory");

                // org.json's get throws JSONException when authority is absent, so the catch below
                // runs after mainCategory has already been removed.
                if (jsonObject.get("authority") == null) {
                    jsonObject.remove("authority");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // jsonObject is non-null whenever the body parsed, even if a later step threw, so the
            // removal of mainCategory is kept; it stays null only when the body was not a JSON
            // object.
            if (jsonObject != null) {
                jsonString = jsonObject.toString();
            }
        }

        // The parser result is returned with the fixed-lifetime cache entry. If the parser throws
        // JSONException, the error is printed and control falls through to the Gson conversion
        // below.
        if (mParser != null) {
            try {
                Constants.logMessage("mparser");
                return Response.success(mParser.parse(jsonString), parseIgnoreCacheHeaders(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Gson path: converts into the constructor's Type; a JsonSyntaxException here is not
        // caught in this method.
        return Response.success(gson.fromJson(jsonString, type), parseIgnoreCacheHeaders(response));

    }

    /**
     * This one method just check Json response for validity for handle possible exceptions
     */

    public boolean isJSONValid(String test) {
        // Returns false only on JsonSyntaxException and relies on the gson field that init sets.
        try {
            gson.fromJson(test, Object.class);
            return true;
        } catch (JsonSyntaxException ex) {
            return false;
        }
    }

    /**
     * For parsing incoming response
     */

    public void setGson(Gson gsonEntity) {
        this.gson = gsonEntity;
    }

    /**
     * Builds a cache entry that ignores the server's cache headers and uses
     * fixed expiration times instead.
     */

    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        // Used on both success paths whatever mIsCached is; setShouldCache in init decides whether
        // Volley stores the entry. With now = T, softTtl is T + 180000 ms and ttl is T + 86400000
        // ms. serverDate is the Date header as epoch milliseconds or 0 when absent, and etag is
        // null when absent.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 3 * 60 * 1000L; // in 3 minutes cache will be hit, but also refreshed on background
        final long cacheExpired = 24 * 60 * 60 * 1000L; // in 24 hours this cache entry expires completely
        long softExpire = now + cacheHitButRefreshed;
        long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Delivers to the error listener first, then logs the status, URL and body, or just the
        // error text when there was no response.
        super.deliverError(error);
        if (error.networkResponse != null) {
            Constants.logMessage("Http status: " + error.networkResponse.statusCode + " URL: " + getUrl());
            Constants.logMessage("Response: " + new String(error.networkResponse.data));
        } else {
            Constants.logMessage("Http error: " + error.toString() + " URL: " + getUrl());
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are built fresh on each call from shared preferences, so a login or guest change
        // applies to requests sent afterwards. A logged-in user sends the SSO token and the
        // encrypted IIN under code; a guest sends code passthrough and no token.
        HashMap<String, String> headers = new HashMap<String, String>();
        // check if we logged as guest
        boolean isGuest = SharedPreferencesUtils.getLoggedAsGuest(mContext);
        if (!isGuest) {
            headers.put("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(mContext));
            String encryptedIin = SecurityUtils.encryptIin(mContext); // encrypted Iin
            headers.put("code", encryptedIin);
        } else {
            headers.put("code", "passthrough");
        }
        // GET, DELETE and other methods always get a JSON Content-type entry. POST and PUT get one
        // only when there is no body, which leaves a body's type to getBodyContentType, the method
        // MgovOtpRequest overrides.
        switch (getMethod()) {
            case Method.PUT:
            case Method.POST:
                if (getBody() == null) {
                    headers.put("Content-type", "application/json");
                }
                break;
            default:
                headers.put("Content-type", "application/json");
        }

        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
