/*
 * Requests a cadastral declaration: the URL is REQUEST_CADASTRAL formatted with cadastralId and
 * followed by "/TAG/subPath", and the body is parsed into a Cadastral.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.model.Cadastral;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class CadastralData {

    public static MgovRequest<Cadastral> getCadastralDeclaration(Context context, String TAG, String subPath, String cadastralId,
                                                                 Response.Listener<Cadastral> requestListener,
                                                                 Response.ErrorListener errorListener) {

        // With TAG "a" and subPath "b/c" this gives "/a/b/c", appended after the formatted base
        // URL; subPath is used as given, slashes included.
        String path = String.format("/%s/%s", TAG, subPath);

        MgovRequest<Cadastral> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<Cadastral>() {
                            @Override
                            public Cadastral parse(String response) {
                                Type type = new TypeToken<Cadastral>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        String.format(UrlEnum.REQUEST_CADASTRAL.get(), cadastralId) + path,
                        null,
                        requestListener,
                        errorListener);

        // Unlike the other loaders, the tag is cadastralId, not TAG, so requests are grouped by
        // cadastral id.
        request.setTag(cadastralId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
