package kz.fentabex.egov.mgov.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import kz.fentabex.egov.mgov.model.activation.Login;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking sign-in calls to the mobile SSO; they must run off the main thread. Both POST a
 * form-urlencoded body with the "code" header and read a Login JSON reply.
 */
public class SSOUtils {

    /**
     * Signs in with IIN and password. Returns the ticket; any failure is an Exception whose message
     * is a number: Constants.UNAUTHORIZED for a wrong IIN or password (Login code 104), 1000 or
     * 2000 for timeouts, otherwise the HTTP status or Login code.
     */
    public static String requestGenerateToken(Context context, String iin, String password) throws Exception {
        Login login = post(UrlEnum.GENERATE_TOKEN.get(), SecurityUtils.encryptIin(iin),
                Arrays.<NameValuePair>asList(new BasicNameValuePair("username", iin), new BasicNameValuePair("password", password)));
        if (login.code != 100)
            throw new Exception(Integer.toString(login.code == 104 ? Constants.UNAUTHORIZED : login.code));
        return login.ticket;
    }

    /**
     * Signs in with the signed login XML. A failed call comes back as a Login whose code is the
     * HTTP status, or 1000/2000 for timeouts.
     */
    public static Login buildCertificate(Context context, String signedXml) throws Exception {
        return post(UrlEnum.GENERATE_TOKEN_BY_EDS.get(), SecurityUtils.encryptIin(context),
                Arrays.<NameValuePair>asList(new BasicNameValuePair("xml", signedXml)));
    }

    private static Login post(String url, String code, List<NameValuePair> form) throws Exception {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, Constants.CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, Constants.SOCKET_TIME_OUT);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("code", code);
        httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        Login login = new Login();
        try {
            HttpResponse response = new DefaultHttpClient(httpParams).execute(httpPost);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200)
                return new Gson().fromJson(body, Login.class);
            login.code = response.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException e) {
            login.code = Constants.CONNECTION_TIMED_OUT_CODE;
        } catch (SocketTimeoutException e) {
            login.code = Constants.SOCKET_TIMED_OUT_CODE;
        }
        return login;
    }
}
