/*
 * Lets the user look up violations by a driver license number typed into one field. Pressing the
 * find button checks the field, locks input behind a loader and calls ViolationsData. On success
 * this screen is replaced with SearchResultFragment. On failure the error goes to GlobalUtils and
 * input is unlocked. A warning label appears when the field is empty at click time and hides once
 * text is typed. Requests tagged with the P21_01 prefix are cancelled when the fragment stops.
 */
package kz.fentabex.egov.mgov.fragment.s2101;

import android.app.Activity;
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

public class CCSearchFragment extends BaseFragment implements View.OnClickListener {

    private EditText mCCEditText;
    private ButtonWithLoader mFindButton;
    private TextView warning_textview;

    /**
     * The bundle becomes the fragment arguments, which the framework keeps when it re-creates the
     * fragment.
     */
    public static CCSearchFragment newInstance(Bundle bundle) {
        CCSearchFragment fragment = new CCSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_21_01_cc_search, container, false);

        this.warning_textview = (TextView) view.findViewById(R.id.warning_text_view);

        mCCEditText = (EditText) view.findViewById(R.id.cc_edittext);
        // The watcher only ever hides the warning. If the field is cleared after the warning has
        // gone, it stays hidden until the next empty click.
        mCCEditText.addTextChangedListener(hideWarningWatcher);

        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // Losing focus closes the soft keyboard for this field.
        mCCEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley's cancelAll by tag drops every pending request with this tag, including ones from
        // other screens sharing it. No response or error callback then reaches this stopped
        // fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());

    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the id check, so even an empty-field click, which only
        // shows the warning, closes it.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (view.getId() == R.id.find_button) {
            if (mCCEditText.getText().toString().isEmpty()) {
                warning_textview.setVisibility(View.VISIBLE);
                return;
            }
            // Shows the loader and disables the field while the lookup runs. Only the error path
            // reverses this.
            enableButtons(false);
            JSONObject requestJson = new JSONObject();
            try {
                // A JSONException is only logged, so the request still goes out with whatever the
                // object holds.
                requestJson.put("driverLicenseNumber", mCCEditText.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            ViolationsData.getViolationsByDriverLicense(getActivity(), requestJson, new Response.Listener<ArrayList<Violation>>() {
                @Override
                public void onResponse(ArrayList<Violation> violations) {
                    // Any list, including an empty one, opens the results screen; this lookup has
                    // no not-found dialog.
                    SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(new Violations(violations));
                    // With addToBackStack, going back re-runs onCreateView, so the controls are
                    // rebuilt enabled even though success never re-enables them here.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchResultFragment).addToBackStack(null).commit();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalUtils.handleHttpError(getActivity(), error);
                    enableButtons(true);
                }
            });
        }
    }

    /**
     * false shows the loader and disables the field; true hides the loader and enables it.
     */
    public void enableButtons(boolean enable) {
        mFindButton.toggleLoader(!enable);
        mCCEditText.setEnabled(enable);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.ccSearchFragmentActionBarTitle_2101);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shared by the field in onCreateView, so it must be initialised before the view is created,
     * which field initialisation guarantees.
     */
    TextWatcher hideWarningWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!mCCEditText.getText().toString().isEmpty()) warning_textview.setVisibility(View.GONE);
        }
    };
}
