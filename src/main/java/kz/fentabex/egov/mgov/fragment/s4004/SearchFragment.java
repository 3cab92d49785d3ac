/*
 * A request form for the user's own IIN plus a type chosen from a three-item dialog. Index 0 is
 * the user alone, 1 is a child and 2 is a spouse. For types 1 and 2 a partner IIN field appears,
 * and GetRelationship asks the server to verify the relationship once that field reaches 12
 * characters. The verdict lands in isValidPartner. mSelectedItem and isValidPartner are the shared
 * state read by isFormValid and by the payload builder. ButtonSignService is given this fragment
 * both as the source of request parameters and as the form validator.
 */
package kz.fentabex.egov.mgov.fragment.s4004;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface, StateChangeListener {

    //views
    private EditText mIinTextView, mIinPartnerEditText;
    private TextView mIinPartnerLabelTextView;
    private TextView mTypeWarningTextView;
    private CustomDialog mSelectTypeDialog;
    private MGOVPicker mSelectTypeButton;
    private ButtonSignService mContinueButton;

    private GetRelationship mRelathionShip;
    /**
     * -1 until the dialog is used. Otherwise it is the item's position in service_4004_type_array.
     * getParamsForEDS treats 1 as CHILD, 2 as SPOUSE and anything else as SELF.
     */
    private int mSelectedItem = -1;
    /**
     * Written only by the server response in GetRelationship.onResponse. It is cleared whenever
     * the partner text is not exactly 12 characters long.
     */
    private boolean isValidPartner = false;

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment frag = new SearchFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSelectTypeDialog = new CustomDialog(getActivity(), 2);

        View v = inflater.inflate(R.layout.fragment_service_40_04_search, container, false);
        mIinTextView = (EditText) v.findViewById(R.id.iin_edittext);
        mIinTextView.setText(SharedPreferencesUtils.getIin(getActivity()));
        mIinTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the warning once the field is non-empty. isFormValid is what makes it
                // visible.
                if (!mIinTextView.getText().toString().isEmpty())
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
            }
        });
        mIinPartnerLabelTextView = (TextView) v.findViewById(R.id.inn_partner_label_textview);
        mIinPartnerEditText = (EditText) v.findViewById(R.id.inn_partner_edittext);
        mIinPartnerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIinPartnerEditText.getText().toString().isEmpty())
                    getView().findViewById(R.id.iin_partner_warning_text_view).setVisibility(View.GONE);
            }
        });
        mSelectTypeButton = (MGOVPicker) v.findViewById(R.id.type_button);
        mTypeWarningTextView = (TextView) v.findViewById(R.id.type_warning_text_view);
        mContinueButton = (ButtonSignService) v.findViewById(R.id.continue_button);
        // Passes this fragment twice: as the parameter source and as the FormValidationInterface
        // whose isFormValid gates the button.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        mSelectTypeButton.bindDialog(mSelectTypeDialog);
        mSelectTypeButton.setEnabled(true);


        mSelectTypeDialog.setTitle(R.string.title_select_option);
        mSelectTypeDialog.setItems(R.array.service_4004_type_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the partner field fires the GetRelationship watcher with an empty
                // string, which resets isValidPartner. A verification made under the previous type
                // therefore does not carry over.
                mIinPartnerEditText.setText("");
                String titleShown = adapterView.getItemAtPosition(i).toString();
                mSelectTypeButton.setText(titleShown);

                /* JSON Preparation*/
                mSelectedItem = i;
                mTypeWarningTextView.setVisibility(View.GONE);
                // Type 0 needs no partner, so its fields are hidden. Types 1 and 2 get their own
                // label and hint and are shown.
                if (mSelectedItem == 0) {
                    mIinPartnerLabelTextView.setVisibility(View.GONE);
                    mIinPartnerEditText.setVisibility(View.GONE);
                } else {
                    if (mSelectedItem == 1) {
                        mIinPartnerLabelTextView.setText(R.string.title_child_iin);
                        mIinPartnerEditText.setHint(R.string.hint_child_iin);
                    } else if (mSelectedItem == 2) {
                        mIinPartnerLabelTextView.setText(R.string.title_wife_husband_iin);
                        mIinPartnerEditText.setHint(R.string.hint_spouse_iin);
                    }
                    mIinPartnerLabelTextView.setVisibility(View.VISIBLE);
                    mIinPartnerEditText.setVisibility(View.VISIBLE);
                }

                mSelectTypeDialog.dismiss();
            }
        });

        // Hides the soft keyboard when either IIN field loses focus.
        mIinTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) hideKeyboard(view);
            }
        });

        mIinPartnerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) hideKeyboard(view);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here rather than in onCreateView. It is detached again in onDestroyView so the
        // watcher does not outlive the view.
        mRelathionShip = new GetRelationship(mIinPartnerEditText);
        mIinPartnerEditText.addTextChangedListener(mRelathionShip);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests tagged with the service prefix and dismisses a still-showing
        // progress dialog. It relies on onViewCreated having created mRelathionShip.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        if (mRelathionShip.mDialog != null && mRelathionShip.mDialog.isShowing())
            mRelathionShip.mDialog.dismiss();
        mIinPartnerEditText.removeTextChangedListener(mRelathionShip);
    }

    private void validateForm() {
        // Enabled when the partner is server-verified or the type is 0, and the trimmed own IIN
        // has 12 characters. With no type chosen (-1) and no verification it stays disabled.
        mContinueButton.setEnabled((isValidPartner || mSelectedItem == 0) && mIinTextView.getText().toString().trim().length() == 12);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_04.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            // For a spouse or child, "iin" is the partner's number and "declarantUin" the user's.
            // For type 0 or no selection, only the user's own IIN is sent, as SELF. For example,
            // type 1 gives {iin: partner, declarantUin: own, relationship: CHILD}.
            if (mSelectedItem == 2) {
                params.put("iin", mIinPartnerEditText.getText().toString());
                params.put("declarantUin", mIinTextView.getText().toString());
                params.put("relationship", "SPOUSE");
            } else if (mSelectedItem == 1) {
                params.put("iin", mIinPartnerEditText.getText().toString());
                params.put("declarantUin", mIinTextView.getText().toString());
                params.put("relationship", "CHILD");
            } else {
                params.put("iin", mIinTextView.getText().toString());
                params.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }

        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // EDS, mSign and OTP all send the identical payload.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return mIinTextView.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        // Every check runs rather than stopping at the first failure, so all relevant warnings
        // appear at once.
        boolean isValid = true;

        // A type counts as chosen only if the picker shows non-empty text, which is set from the
        // dialog item.
        if (mSelectTypeButton.getText().toString().isEmpty()) {
            mTypeWarningTextView.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (mIinTextView.getText().toString().isEmpty()) {
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.VISIBLE);
            isValid = false;
        }

        // For types 1 and 2, both an exact 12-character partner IIN and a positive server check
        // are required.
        if ((mSelectedItem == 1 || mSelectedItem == 2) && (mIinPartnerEditText.getText().toString().length() != 12 || !isValidPartner)) {
            getView().findViewById(R.id.iin_partner_warning_text_view).setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onStateChange() {

    }

    /**
     * Watches the partner field and doubles as the Volley listener for the relationship check.
     * mDialog is the progress dialog shown while a check is pending.
     */
    private class GetRelationship implements TextWatcher, Response.ErrorListener, Response.Listener<Boolean> {

        private EditText mEditText;
        private ProgressDialog mDialog;

        GetRelationship(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checks only at exactly 12 characters, with type 1 or 2 selected and a non-empty
            // picker label. The keyboard is hidden and a progress dialog shown before the request.
            if (editable.toString().length() == 12) {
                if ((mSelectedItem == 1 || mSelectedItem == 2) && mSelectTypeButton.getText().toString().trim().length() > 0) {

                    hideKeyboard(mEditText);

                    mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

                    if (mSelectedItem == 1) {
                        // The argument order differs by type. checkChild gets the partner IIN
                        // first, while checkSpouse gets the user's IIN first.
                        UserData.checkChild(getActivity(), getServicePrefix(), mIinPartnerEditText.getText().toString(),
                                mIinTextView.getText().toString(), this, this);
                    } else if (mSelectedItem == 2) {
                        UserData.checkSpouse(getActivity(), getServicePrefix(), mIinTextView.getText().toString(),
                                mIinPartnerEditText.getText().toString(), this, this);
                    }
                }
            } else {
                // Any length other than 12 invalidates an earlier verification.
                isValidPartner = false;
            }
        }

        @Override
        public void onResponse(Boolean response) {
            // Stores the server's verdict. A false verdict shows a child- or spouse-specific
            // error, chosen by the type currently selected.
            mContinueButton.toggleLoader(false);

            isValidPartner = response;
            if (!isValidPartner) {
                if (mSelectedItem == 1)
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.child_iins_not_valids), getActivity());
                else if (mSelectedItem == 2)
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.spouse_iins_not_valids), getActivity());
            }

            mDialog.dismiss();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On a failed request the progress dialog closes and a generic HTTP error is shown.
            // isValidPartner is left as it was.
            mDialog.dismiss();
            GlobalUtils.handleHttpError(getActivity(), error);
        }

    }
}
