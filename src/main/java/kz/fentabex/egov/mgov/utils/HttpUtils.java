/*
 * Builds and runs Apache HttpClient requests against a caller-supplied URL: GET, POST with a JSON
 * or form body, and PUT. Each request gets 60-second connect and read timeouts and a new
 * DefaultHttpClient. Headers carry the token from SharedPreferencesUtils and a value from
 * SecurityUtils.encryptIin. When getLoggedAsGuest is true, the String-body POST and the PUT
 * instead send only a fixed code header. Responses are returned unread, leaving status checks and
 * body reading to the caller, and network failures surface as IOException.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Delegates with fresh default params, because the overload below writes both timeouts into
     * whatever params it receives.
     */
    public static HttpResponse makeGetRequestJson(final Context context, final String url) throws IOException {
        final HttpParams httpParams = new BasicHttpParams();
        return makeGetRequestJson(httpParams, context, url);
    }

    /**
     * Overwrites any timeouts already in httpParams with 60 000 ms. Unlike makeGetRequest, it also
     * adds a JSON Content-type header to the GET.
     */
    public static HttpResponse makeGetRequestJson(final HttpParams httpParams, final Context context, final String url) throws IOException {
        
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        final HttpGet httpGet = new HttpGet(url);

        httpGet.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
        httpGet.setHeader("Content-type", "application/json");
        httpGet.setHeader("code", SecurityUtils.encryptIin(context));
        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpGet);
    }

    /**
     * Serialises the object with toString and sends it through the String overload, so it gets
     * that overload's logging and guest handling.
     */
    public static HttpResponse makePostRequest(final Context context, final String url, final JSONObject par) throws IOException {
        return makePostRequest(context, url, par.toString());
    }

    /**
     * Same headers as makeGetRequestJson except Content-type, and it sends the token without
     * checking for a guest login.
     */
    public static HttpResponse makeGetRequest(final Context context, final String url) throws IOException {
        final HttpParams httpParams = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        final HttpGet httpGet = new HttpGet(url);

        httpGet.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
        httpGet.setHeader("code", SecurityUtils.encryptIin(context));
        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpGet);
    }

    public static HttpResponse makePostRequest(final Context context, final String url, final String par) throws IOException {
        Constants.logMessage("URL: " + url);
        Constants.logMessage("BODY: " + par);
        Constants.logMessage("METHOD: post");
        final HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        final HttpPost httpPost = new HttpPost(url);

        // Guest sessions send no token and a fixed "passthrough" code; other sessions send both
        // the token and the encrypted code.
        if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
            httpPost.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
            httpPost.setHeader("code", SecurityUtils.encryptIin(context));
        } else {
            httpPost.setHeader("code", "passthrough");
        }

        httpPost.setHeader("Content-type", "application/json");

        // The body is encoded as UTF-8 explicitly, since StringEntity otherwise defaults to
        // ISO-8859-1.
        httpPost.setEntity(new StringEntity(par, "UTF-8"));

        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpPost);
    }

    public static HttpResponse makePostRequest(final Context context, final String url, final List<NameValuePair> par) throws IOException {
        final HttpParams httpParams = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        Constants.logMessage("URL: " + url);
        Constants.logMessage("METHOD: post");
        final HttpPost httpPost = new HttpPost(url);
        // The form pairs are URL-encoded as UTF-8 to match the charset declared in this header.
        // This overload always sends the token, with no guest branch.
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        httpPost.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
        httpPost.setHeader("code", SecurityUtils.encryptIin(context));
        httpPost.setEntity(new UrlEncodedFormEntity(par, "UTF-8"));
        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpPost);
    }

    /**
     * Sends headers only, with no request entity. Its guest handling matches the String-body POST.
     */
    public static HttpResponse makePutRequest(final Context context, final String url) throws IOException {
        Log.v("url", url);
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

        // create HttpPut request
        final HttpPut httpPut = new HttpPut(url);

        if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
            httpPut.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
            httpPut.setHeader("code", SecurityUtils.encryptIin(context));
        } else {
            httpPut.setHeader("code", "passthrough");
        }


        httpPut.setHeader("Content-type", "application/json");

        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpPut);
    }

    public static void handleRequestError(final Context context)  {
    }

}
