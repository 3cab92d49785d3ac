/*
 * Collects a VIN and a technical passport number, checks that both are filled, and posts them as a
 * JSON body through ViolationsData.getViolationsByVehicleInfo. onCreateView wires both fields,
 * their warnings and the Find button, and onClick either shows warnings for empty fields or locks
 * the form and sends the request. On success a SearchResultFragment holding the returned
 * violations replaces the container and goes on the back stack; on error the form is unlocked
 * again. Requests still queued under the P21_01 tag are cancelled in onStop.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ViolationsData;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.Violations;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class VINSearchFragment extends BaseFragment implements View.OnClickListener {
    private EditText mVINEditText;
    private EditText mTecnicalPassportEditText;
    private ButtonWithLoader mFindButton;

    /**
     * Warnings shown by onClick for an empty field and hidden by warningHidingWatcher once that
     * field has text.
     */
    private TextView warning_vin;
    private TextView warning_number;

    public static VINSearchFragment newInstance(Bundle extras) {
        VINSearchFragment fragment = new VINSearchFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_01_vin_search, container, false);

        warning_vin = (TextView) v.findViewById(R.id.warning_vin);
        warning_number = (TextView) v.findViewById(R.id.warning_number);

        mVINEditText = (EditText)v.findViewById(R.id.vin_edittext);
        // One watcher serves both fields and re-checks both on every edit.
        mVINEditText.addTextChangedListener(warningHidingWatcher);

        mTecnicalPassportEditText = (EditText)v.findViewById(R.id.tecnical_passport_edittext);
        mTecnicalPassportEditText.addTextChangedListener(warningHidingWatcher);

        mFindButton = (ButtonWithLoader) v.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // Hides the keyboard when the field loses focus; the passport field below does the same.
        mVINEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mTecnicalPassportEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The P21_01 tag is shared with ProtocolSearchFragment, so stopping this screen drops
        // every queued request under that tag.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click before the id is checked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v.getId() == R.id.find_button) {
            // sending request
            if(mVINEditText.getText().toString().isEmpty() || mTecnicalPassportEditText.getText().toString().isEmpty()) {
                // Each empty field gets its own warning so both gaps show at once, and no request
                // is sent; text of spaces counts as filled.
                if(mVINEditText.getText().toString().isEmpty()) {
                    warning_vin.setVisibility(View.VISIBLE);
                }
                if(mTecnicalPassportEditText.getText().toString().isEmpty()){
                    warning_number.setVisibility(View.VISIBLE);
                }
            } else {
                // Locks the form and starts the loader so repeated taps cannot send again; only
                // the error listener unlocks it, since success moves to another screen.
                enableButtons(false);

                JSONObject body = new JSONObject();

                try {
                    // The VIN field's text is sent under the transportNumber key.
                    body.put("transportNumber", mVINEditText.getText());
                    body.put("technicalPassportNumber", mTecnicalPassportEditText.getText());
                } catch (JSONException e) {
                    // A JSON failure is only printed; the request below is still sent with
                    // whatever keys were already put.
                    e.printStackTrace();
                }

                ViolationsData.getViolationsByVehicleInfo(getActivity(),
                        body,
                        new Response.Listener<ArrayList<Violation>>() {
                            @Override
                            public void onResponse(ArrayList<Violation> response) {
                                // move to the next fragment with object
                                SearchResultFragment fragment = SearchResultFragment.newInstance(new Violations(response));
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment).addToBackStack(null).commit();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Shows the HTTP error through GlobalUtils and unlocks the form so
                                // the user can correct the input and retry.
                                GlobalUtils.handleHttpError(getActivity(), error);
                                enableButtons(true);
                            }
                        });
            }
        }

    }

    /**
     * Passing false shows the loader and disables both fields; true hides the loader and enables
     * them again.
     */
    public void enableButtons(boolean status) {
        mFindButton.toggleLoader(!status);
        mVINEditText.setEnabled(status);
        mTecnicalPassportEditText.setEnabled(status);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.vinSearchFragmentActionBarTitle_2101);
    }

    /**
     * Uses the window token of the given view, which is the field that just lost focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Never shows a warning; it only hides one once its field is non-empty, leaving onClick as the
     * sole place warnings appear.
     */
    TextWatcher warningHidingWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mVINEditText.getText().toString().isEmpty()) {
                warning_vin.setVisibility(View.GONE);
            }
            if (!mTecnicalPassportEditText.getText().toString().isEmpty()) {
                warning_number.setVisibility(View.GONE);
            }
        }
    };

}
