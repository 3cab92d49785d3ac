/*
 * Builds payment-center URLs under one base path and sends them through a shared helper. The
 * helper picks POST or GET, turns timeouts and non-200 statuses into numeric exception messages,
 * logs each exchange that gets a response, and parses the JSON reply with Gson into the caller's
 * type.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import kz.fentabex.egov.mgov.model.CityPaymentCenter;
import kz.fentabex.egov.mgov.model.Receipts;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Blocking payment-center calls of service K10.01 (the Volley ones are in ServiceData). A failure
 * is an Exception whose message is the HTTP status, or 1000/2000 for timeouts.
 */
public class Service1001Utils {

    private static final String PATH = UrlEnum.SERVICES_BASE_PATH.get() + "/" + ServicePrefixEnum.K10_01.get() + "/rest/payment-center";

    public static Receipts requestReceipts(Context context, String customerId, String paymentCenterType) throws Exception {
        JSONObject body = new JSONObject();
        body.put("customerId", customerId);
        body.put("paymentCenterType", paymentCenterType);
        // A null paymentCenterType makes JSONObject.put drop that key instead of sending null.
        return request(Receipts.class, context, PATH + "/get-receipts", body.toString());
    }

    public static CityPaymentCenter[] requestCitiesPaymentCenters(Context context, String cityId) throws Exception {
        // cityId is appended unencoded, so it must already be safe in a URL path; the null body
        // selects GET.
        return request(CityPaymentCenter[].class, context, PATH + "/city/" + cityId, null);
    }

    /**
     * POSTs body as JSON, or GETs when it is null.
     */
    private static <T> T request(Class<T> type, Context context, String url, String body) throws Exception {
        HttpResponse response;
        try {
            response = body != null ? HttpUtils.makePostRequest(context, url, body) : HttpUtils.makeGetRequest(context, url);
        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException e) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        }
        int code = response.getStatusLine().getStatusCode();
        // A response without an entity is treated as an empty string; Gson returns null for empty
        // input, so a 200 with no body yields null.
        String result = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        // Logging comes before the status check so that failed calls are recorded too.
        StoredUtils.SaveStringToLog(url, "", body != null ? "POST" : "GET", body != null ? body.getBytes() : new byte[0], code, result);
        // For example, a 404 reply throws Exception("404").
        if (code != 200)
            throw new Exception(Integer.toString(code));
        return new Gson().fromJson(result, type);
    }
}
