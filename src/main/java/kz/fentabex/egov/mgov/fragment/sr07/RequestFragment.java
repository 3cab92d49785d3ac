/*
 * Collects a licence plate number, checks that it is not blank and sends it as a vehicle
 * inspection lookup. On success it replaces itself with StatusFragment on the back stack, handing
 * over its own arguments and the returned VehicleInspection. This fragment is its own click
 * listener and text watcher: a button click hides the keyboard and calls startRequest, while
 * typing hides the blank-plate warning. Pending requests are cancelled in onDestroyView using the
 * service prefix, the same value passed to VehicleData when the lookup is sent.
 */
package kz.fentabex.egov.mgov.fragment.sr07;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.VehicleData;
import kz.fentabex.egov.mgov.model.VehicleInspection;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request fragment for SR-07 service
 */

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener {

    private ButtonWithLoader mSearchButton;
    private EditText mEditTextLicencePlate;

    /**
     * Arguments are stored unchanged and later passed on to StatusFragment, which reads its action
     * bar title from them.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(args);
        return requestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sr_07_request, container, false);
        mEditTextLicencePlate = (EditText) rootView.findViewById(R.id.editTextLicencePlate);
        mSearchButton = (ButtonWithLoader) rootView.findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(this);
        ((BaseServiceActivity) getActivity()).showHeader(true);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is attached only between onStart and onStop, so onTextChanged, which calls
        // getView(), runs only while the view exists.
        mEditTextLicencePlate.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEditTextLicencePlate.removeTextChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged with this service prefix, so no callback tries to
        // update a destroyed view or swap fragments after leaving this screen.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_07.get();
    }

    private void startRequest() {
        // Leading and trailing whitespace is dropped, so input of only spaces trims to an empty
        // string and takes the warning branch without sending a request.
        String plate = mEditTextLicencePlate.getText().toString().trim();

        if (plate.isEmpty()) {
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.VISIBLE);
        } else {
            // The loader is switched off again in both the success callback and the error
            // callback.
            mSearchButton.toggleLoader(true);
            JSONObject rootObject = new JSONObject();
            try {
                // The text is read and trimmed again instead of reusing plate, so the result
                // matches plate unless the field changes in between.
                rootObject.put("vehicleNumber", mEditTextLicencePlate.getText().toString().trim());

                Response.Listener<VehicleInspection> listener = new Response.Listener<VehicleInspection>() {
                    @Override
                    public void onResponse(VehicleInspection response) {
                        mSearchButton.toggleLoader(false);
                        // The status screen is added to the back stack, so Back returns here;
                        // commitAllowingStateLoss lets the transaction run even if the response
                        // arrives after the activity has saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, StatusFragment.newInstance(getArguments(), response, getServicePrefix())).commitAllowingStateLoss();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSearchButton.toggleLoader(false);
                        // A null error shows the server fault dialog; an error with no network
                        // response (timeout, no connection) gets the shared handler's message.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                // A 404 is shown as missing inspection data and is not passed to
                                // the generic HTTP handler.
                                if (error.networkResponse.statusCode == 404) {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_inspection_data), getActivity());
                                } else {
                                    // Any other HTTP status goes to the shared handler with a
                                    // close action that only dismisses the dialog.
                                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                        @Override
                                        public void onClick(CustomDialog customDialog) {
                                            customDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        } else {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        }
                    }
                };

                // Sends the lookup under the service prefix, the value onDestroyView cancels by;
                // the outcome reaches the two listeners above.
                VehicleData.getVehicleInspections(getActivity(), getServicePrefix(), rootObject, listener, errorListener);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchButton) {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            startRequest();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The warning is only hidden here, once the trimmed text is non-blank; clearing the field
        // again does not bring it back, and only a search with a blank plate shows it.
        if (!mEditTextLicencePlate.getText().toString().trim().isEmpty())
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
