/*
 * Fetches document details for a scanned QR code. It sends a GET to REQUEST_DOC_INFO with docId as
 * the last path segment and maps the reply onto DocsEGovQrCode with Gson.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.model.DocsEGovQrCode;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class DocumentData {


    public static MgovRequest<DocsEGovQrCode> getInfoByDocId(Context context, final String mEgovQR, final String docId, Response.Listener<DocsEGovQrCode> listener, Response.ErrorListener errorListener) {

        // For docId "D1" the endpoint is "/D1", appended to the REQUEST_DOC_INFO base.
        String endpoint = String.format("/%s", docId);

        // Logs the full request URL at error level, with the QR value folded into the log tag.
        Log.e("Get Info By QR Code " + mEgovQR + "-", UrlEnum.REQUEST_DOC_INFO.get() + endpoint);

        MgovRequest<DocsEGovQrCode> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<DocsEGovQrCode>() {
                    @Override
                    public DocsEGovQrCode parse(String response) {

                        Type type = new TypeToken<DocsEGovQrCode>() {
                        }.getType();
                        Gson gson = new Gson();

                        return gson.fromJson(response, type);
                    }
                },
                UrlEnum.REQUEST_DOC_INFO.get() + endpoint,
                null, listener, errorListener);

        // mEgovQR is used only for that log line and as the request tag, which groups requests per
        // scanned code for tag-based cancelling.
        request.setTag(mEgovQR);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }
}
