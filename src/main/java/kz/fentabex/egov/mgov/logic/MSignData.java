/*
 * Two mobile-signing requests: one looks up the phone numbers on record for an iin, the other
 * posts a JSON document to the signing endpoint with a phone number and a serial number. Both map
 * the reply with a plain Gson call, tag the request with a caller value and add it to the
 * RequestManager queue.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.UserPhones;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class MSignData {

    public static MgovRequest<UserPhones> getPhoneNumbers(Context context, String iin, Listener<UserPhones> listener, ErrorListener errorListener) {

        // The GET_PHONE_NUMBERS template takes the iin through its format placeholder. The body is
        // an empty string, not null, and the iin is the tag, so lookups for one iin can be
        // cancelled together.
        String url = String.format(UrlEnum.GET_PHONE_NUMBERS.get(), iin);
        MgovRequest<UserPhones> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<UserPhones>() {

            @Override
            public UserPhones parse(String jsonString) {
                return new Gson().fromJson(jsonString, UserPhones.class);
            }
        }, url, "", listener, errorListener);
        request.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<RequestNumber> sendMSign(Context context, JSONObject obj, String serialNumber,
                                                       String datetime, String phoneNumber, Listener<RequestNumber> listener,
                                                       ErrorListener errorListener) {

        // The two placeholders take phoneNumber and serialNumber in that order: phone 7701 and
        // serial AB give ?phoneNumber=7701&serialNumber=AB after the SEND_M_SIGN base.
        String url = String.format(UrlEnum.SEND_M_SIGN.get() + "?phoneNumber=%s&serialNumber=%s", phoneNumber, serialNumber, datetime);
        MgovRequest<RequestNumber> request = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<RequestNumber>() {

            @Override
            public RequestNumber parse(String jsonString) {
                return new Gson().fromJson(jsonString, RequestNumber.class);
            }
        }, url, obj.toString(), listener, errorListener);
        request.setTag(phoneNumber);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
