/*
 * Builds two sign-on requests: one POSTs the stored ticket and IIN to a token-generation endpoint,
 * and the other GETs the login XML. Both add a code header holding an IIN encrypted by
 * SecurityUtils, tag themselves with VOLLEY_TAG and go through RequestManager.addToRequestQueue.
 * requestProlongationToken reads its values from SharedPreferencesUtils, while requestXML works
 * from the IIN its caller passes.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class SsoData {
    public static final String VOLLEY_TAG = "sso";

    /**
     * The endpoint follows the saved sign-in choice: SIGN_WITH_EDS picks GENERATE_TOKEN_BY_EDS,
     * and any other value picks GENERATE_TOKEN. token is read once here and captured, while the
     * IIN for the body and header is read again each time Volley asks for them.
     */
    public static MgovRequest<ResponseInfo> requestProlongationToken(final Context context, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        final String token = SharedPreferencesUtils.getToken(context);
        UrlEnum urlEnum = (SharedPreferencesUtils.getChoosedSignIn(context) == ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS)
                ? UrlEnum.GENERATE_TOKEN_BY_EDS : UrlEnum.GENERATE_TOKEN;
        MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(context, Request.Method.POST, ResponseInfo.class, urlEnum.get(), null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // Form body rather than JSON, matching getBodyContentType; with ticket t and IIN n
                // it is ticket=t&username=n, with the values written as stored. getBytes() uses
                // the platform default charset, which is UTF-8 on Android, in line with the
                // declared charset.
                String s = "ticket=" + token +
                        "&username=" + SharedPreferencesUtils.getIin(context);
                return s.getBytes();
            }

            @Override
            public Priority getPriority() {
                // IMMEDIATE puts this request ahead of lower-priority ones waiting in the same
                // Volley queue.
                return Priority.IMMEDIATE;
            }
            
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Recomputed on each getHeaders call, and this map is the whole header set this
                // override returns.
                String encryptedIin = SecurityUtils.encryptIin(context);
                params.put("code", encryptedIin);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static StringRequest requestXML(Context context, final String iin, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // GET with no body; the response reaches listener as a raw String for the caller to parse.
        StringRequest request = new StringRequest(Request.Method.GET, UrlEnum.GET_LOGIN_XML.get(), listener, errorListener) {
            
            // no request parameters are sent
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Encrypts the iin argument through the String overload of encryptIin, not a value
                // read from preferences.
                String encryptedIin = SecurityUtils.encryptIin(iin);
                params.put("code", encryptedIin);
                return params;
            }
        };
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
