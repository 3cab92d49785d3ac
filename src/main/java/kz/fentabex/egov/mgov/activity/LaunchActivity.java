/*
 * Asks the server for its version before moving on to activation. onCreate prepares a loading
 * dialog and queues a GET through the shared RequestManager. The response listener then either
 * blocks with an update message or starts ActivationActivity, and a failed request also continues
 * to activation.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.ServerVersionDictionary;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class LaunchActivity extends FragmentActivity {
    private CustomDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.steps);
        mDialog = new CustomDialog(this, 2);
        mDialog.setTitle("Идет загрузка данных...");
        mDialog.setMessage("Checking version with the server");

            // Loading state is switched on, then the dialog is hidden until a result needs it.
            mDialog.toggleDataLoading(true);
            mDialog.hide();

            // GET to UrlEnum.SERVER_VERSION with no body; the anonymous subclass below adds the
            // headers.
            JsonObjectRequest serverVersionRequest = new JsonObjectRequest(Request.Method.GET, UrlEnum.SERVER_VERSION.get(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject serverResponse) {
                    mDialog.toggleDataLoading(false);
                    Gson gson = new Gson();
                    // The parsed dictionary's string form is read as a float: for example "3.5"
                    // gives 3.5, which is above 3 and blocks, while "3" or "2.9" continues.
                    ServerVersionDictionary serverVersion = gson.fromJson(serverResponse.toString(), ServerVersionDictionary.class);
                    float currentVersion = Float.parseFloat(serverVersion.toString());
                    if (currentVersion > 3) {
                        Constants.logMessage("version " + currentVersion);
                        mDialog.setMessage("The version of this app is not supported by the server. Please update the app to the last version available ("
                                + currentVersion + ")");
                        // Closing the message dismisses it and goes back, leaving the launch
                        // screen.
                        mDialog.setOnCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                onBackPressed();
                            }
                        });
                        mDialog.show();
                    } else {
                        mDialog.dismiss();
                        ContinueActivity();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors do not block: the dialog closes and activation starts as if the
                    // version were accepted.
                    mDialog.toggleDataLoading(false);
                    mDialog.dismiss();
                    ContinueActivity();
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // Every version request carries the header code=passthrough.
                    headers.put("code", "passthrough");
                    return headers;
                }
            };
            RequestManager.getInstance(this).addToRequestQueue(serverVersionRequest);

    }

    /**
     * Starts ActivationActivity without finishing this activity, so it stays on the back stack.
     */
    private void ContinueActivity(){
        Intent activation = new Intent(this, ActivationActivity.class);
        startActivity(activation);
    }
}
