/*
 * A form that looks up a person by a 12-character IIN and then enables a sign button that submits
 * that IIN. onCreateView prefills the IIN from shared preferences and wires the views. Each edit
 * runs validadeForm, which enables the lookup only at 12 characters and always turns signing off.
 * A click on the lookup button runs verifyName. On success it flips the ViewSwitcher to its second
 * child, fills the name fields and enables signing. ButtonSignService then calls back into
 * getParamsForEDS, getParamsForMSign, getParamsForOTP and getIIN.
 */
package kz.fentabex.egov.mgov.fragment.s314;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {

    //views
    private EditText mFirstNameEdit, mMiddleNameEdit, mLastNameEdit, mIIN;
    private ButtonSignService mGetDeclaration;
    private ButtonWithLoader mGetPerson;
    private ViewSwitcher mSwitchOption;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment frag = new RequestFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_service_3_14_request, container, false);

        //views
        mSwitchOption = (ViewSwitcher) v.findViewById(R.id.viewSwitcherOption);
        mIIN = (EditText) v.findViewById(R.id.iin_edittext);
        mGetPerson = (ButtonWithLoader) v.findViewById(R.id.find_person);

        mGetDeclaration = (ButtonSignService) v.findViewById(R.id.get_certificate_button);
        // Registers this fragment as the ButtonSignServiceInterface the button calls back for its
        // request parameters, along with the service prefix and title.
        mGetDeclaration.setCallback(this, getServicePrefix(), getActionBarTitle());
        mFirstNameEdit = (EditText) v.findViewById(R.id.first_name_edittext);
        mMiddleNameEdit = (EditText) v.findViewById(R.id.middle_name_edittext);
        mLastNameEdit = (EditText) v.findViewById(R.id.surname_edittext);

        // The text is set before the watcher is attached, so the prefilled value does not run
        // validadeForm. The lookup button starts enabled whatever the stored IIN's length.
        mIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetPerson.setEnabled(true);
        mGetPerson.setOnClickListener(this);
        mIIN.addTextChangedListener(iinTextWatcher);

        return v;
    }

    TextWatcher iinTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validadeForm();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued request tagged with this service's prefix, the same prefix handed
        // to UserData.getPersons.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onClick(View view) {
        hideKeyboard(view);
        if (view.getId() == R.id.find_person) {
            verifyName();
        }
    }

    /**
     * Shows the loader and sends the trimmed IIN. On success the names are shown on switcher child
     * 1 and signing is re-enabled. On error only the HTTP error dialog runs, and the loader is not
     * toggled back.
     */
    private void verifyName() {
        mGetPerson.toggleLoader(true);
        UserData.getPersons(getActivity(), getServicePrefix(), mIIN.getText().toString().trim(),
                new Response.Listener<PersonShort>() {
                    @Override
                    public void onResponse(PersonShort response) {
                        updateLayout(false);
                        mFirstNameEdit.setText(response.name.firstName);
                        mMiddleNameEdit.setText(response.name.middleName);
                        mLastNameEdit.setText(response.name.lastName);

                        mGetDeclaration.setEnabled(true);
                        mGetPerson.toggleLoader(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                });
        // Runs right after the request is queued, so signing stays off until a lookup succeeds.
        mGetDeclaration.setEnabled(false);
    }

    /**
     * Closing the error dialog finishes the whole hosting activity, not just this fragment.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    /**
     * true selects child 0, the reset form. false selects child 1, the looked-up person's details.
     */
    private void updateLayout(boolean bReset) {
        int index;
        if(bReset){
            index = 0;
        }else{
            index = 1;
        }

        mSwitchOption.setDisplayedChild(index);
    }

    private void validadeForm() {

        // Uses the raw, untrimmed length. An 11-character entry switches back to child 0 and
        // disables the lookup.
        if (mIIN.getText().length() == 12) {
            mGetPerson.setEnabled(true);
        } else {
            updateLayout(true);
            mGetPerson.setEnabled(false);
        }
        // Any edit, even to a valid length, turns signing off, so a changed IIN needs a fresh
        // lookup before it can be signed.
        mGetDeclaration.setEnabled(false);
    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_14.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateLayout(b);
    }

    /**
     * Builds {"uin": current text} without trimming, unlike getIIN. Returns null if the put throws
     * JSONException.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            params.put("uin", mIIN.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            params.put("uin", mIIN.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject params = new JSONObject();
        try {
            params.put("uin", mIIN.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public String getIIN() {
        return mIIN.getText().toString().trim();
    }
}
