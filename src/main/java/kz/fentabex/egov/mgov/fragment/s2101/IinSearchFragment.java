/*
 * Looks up penalties by the value typed in a single field. The field is pre-filled from stored
 * preferences unless the session is a guest one. The find button validates the field, hides the
 * keyboard, shows the loader and calls ViolationsData.getPenaltiesByIin with the "P21.01" prefix.
 * A null or empty result stops the loader and shows a not-found dialog here. A non-empty result
 * replaces this screen with SearchResultFragment on the back stack. An error goes to GlobalUtils
 * and stops the loader. Requests tagged P21_01 are cancelled in onStop.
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
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ViolationsData;
import kz.fentabex.egov.mgov.model.p2101.Penalties;
import kz.fentabex.egov.mgov.model.p2101.Penalty;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class IinSearchFragment extends BaseFragment implements View.OnClickListener {

    private EditText mIinEdittext;
    private ButtonWithLoader mFindButton;
    private TextView warning_textview;


    public static IinSearchFragment newInstance(Bundle bundle) {
        IinSearchFragment fragment = new IinSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_21_01_cid_search, container, false);

        this.warning_textview = (TextView) view.findViewById(R.id.warning_text_view);

        mIinEdittext = (EditText) view.findViewById(R.id.iin_edittext);
        // Hides the empty-field warning as soon as the field has text; it never shows it again.
        mIinEdittext.addTextChangedListener(new TextChangedHandler());

        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // setText also runs the watcher added above, so a non-empty stored value leaves the
        // warning hidden.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIinEdittext.setText(SharedPreferencesUtils.getIin(getActivity()));
        }

        mIinEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        // Cancels every pending request under this tag, so a late response or error never touches
        // this stopped fragment's views.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.find_button) {
            // Validation runs before the keyboard is hidden, so an empty-field click leaves the
            // keyboard open and only shows the warning.
            if (mIinEdittext.getText().toString().isEmpty()) {
                warning_textview.setVisibility(View.VISIBLE);
                return;
            }

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Only the button shows the loader; the field stays editable while the request is
            // pending.
            mFindButton.toggleLoader(true);
            ViolationsData.getPenaltiesByIin(getActivity(), "P21.01", mIinEdittext.getText().toString(), new Response.Listener<ArrayList<Penalty>>() {
                @Override
                public void onResponse(ArrayList<Penalty> response) {
                    // Both null and zero-size results count as not found. The user stays on this
                    // screen with the loader stopped.
                    if (response == null || response.size() == 0) {
                        mFindButton.toggleLoader(false);
                        openDialog(R.string.penalties_not_found);
                    } else {
                        SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(new Penalties(response));
                        // The loader is not stopped on this path. Going back rebuilds the view
                        // through onCreateView, which also re-applies the stored pre-fill.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchResultFragment).addToBackStack(null).commit();
                    }

                }
            }, new Response.ErrorListener() {



                @Override
                public void onErrorResponse(VolleyError error) {
                    // After the error is handed to GlobalUtils, stopping the loader lets the user
                    // retry with the same input.
                    GlobalUtils.handleHttpError(getActivity(), error);
                    mFindButton.toggleLoader(false);
                }
            });
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.cidSearchFragmentActionBarTitle_2101);
    }

    private void openDialog(int messageId) {
        // Shows a dialog holding the given string resource; here it is used only for the not-found
        // result.
        CustomDialog customDialog = new CustomDialog(getActivity(), 2);
        customDialog.setMessage(messageId);
        customDialog.show();
    }

    /**
     * Clears the warning once the field is non-empty. Deleting the text back to empty leaves the
     * warning hidden.
     */
    private class TextChangedHandler implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!mIinEdittext.getText().toString().isEmpty()) warning_textview.setVisibility(View.GONE);
        }
    }
}
