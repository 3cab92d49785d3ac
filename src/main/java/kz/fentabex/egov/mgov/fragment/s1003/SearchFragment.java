/*
 * First step of the phone payment service: the user types or chooses a phone number, and
 * phoneWatcher reformats it while typing. validateForm enables the send button only when the text
 * matches phoneNumberValidation. Sending requests the receipt for the digits of the number; on
 * success it opens RequestFragment with the returned PhonePaymentInfo, and on failure it unlocks
 * the field and calls handleHttpError. A save item in the options menu asks for a name and stores
 * the number as a contract. A number delivered to onChooseElement is held in mPhoneNumber and
 * written into the field on the next onResume.
 */
package kz.fentabex.egov.mgov.fragment.s1003;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.AutofillContactFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.model.Contract;
import kz.fentabex.egov.mgov.model.PhonePaymentInfo;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ServiceInformationFragment
        implements View.OnClickListener, AutofillContactFragment.OnChooseElementListener {

    private AutoCompleteTextView mPhoneEditText;
    private ImageButton mChooseContactButton;
    private ButtonWithLoader mSendButton;
    private PhonePaymentInfo paymentInfo;

    /**
     * Filled by onChooseElement and written into the phone field on the next onResume, then
     * emptied. While it is empty, resuming leaves the field as it is.
     */
    private String mPhoneNumber = "";

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accepts only the full formatted form, e.g. "(7172) 12-34-56". It gates both the send button
     * and saving a contract.
     */
    public final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the save item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_service_10_03_search, container, false);

        mPhoneEditText = (AutoCompleteTextView) view.findViewById(R.id.phone_edittext);
        mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);

        // Guests get no contact picker: the button is hidden and gets no click listener.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mChooseContactButton.setOnClickListener(this);
        } else {
            mChooseContactButton.setVisibility(View.GONE);
        }

        mSendButton = (ButtonWithLoader) view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);
        mPhoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field moves the cursor to the end, so typed digits are appended
                // after the formatting characters.
                mPhoneEditText.setSelection(mPhoneEditText.getText().length());
            }
        });
        mPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        mPhoneEditText.addTextChangedListener(phoneWatcher);

        return view;
    }

    /**
     * lengthBefore and mVerifChanges are set in beforeTextChanged and read in afterTextChanged of
     * the same edit. mVerifChanges is the number of characters that edit inserts.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        int lengthBefore = 0;
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lengthBefore = mPhoneEditText.getText().toString().length();
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String oldPhone = mPhoneEditText.getText().toString();
            // The watcher is removed while the text is rewritten, because setText and changes to s
            // would call it again and re-enter this method.
            mPhoneEditText.removeTextChangedListener(phoneWatcher);
            // Inserting more than two characters at once, such as a pasted number or the ten
            // digits set in onResume, reformats the whole text. Single keystrokes are adjusted in
            // place by inputPhonePretty, using the previous length.
            if (mVerifChanges == 10 || mVerifChanges > 2) {
                mPhoneEditText.setText(GlobalUtils.mobilePhonePlain4xText2REGEX(oldPhone));
            } else {
                GlobalUtils.inputPhonePretty(oldPhone, s, lengthBefore);
            }
            mPhoneEditText.addTextChangedListener(phoneWatcher);

            // The form is checked again because the text may have been rewritten after
            // onTextChanged ran, while the watcher was detached.
            validateForm();
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);
        // The chosen number fills the field once and is then cleared, so later resumes keep what
        // the user typed. The setText call triggers phoneWatcher, which reformats the digits.
        if (mPhoneNumber.length() > 0) {
            mPhoneEditText.setText(mPhoneNumber);
            mPhoneNumber = "";
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service1003, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_save:
                // Saving an incomplete number shows an error and consumes the item without opening
                // the name dialog.
                if (!phoneNumberValidation.matches(mPhoneEditText.getText().toString())) {
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1003), getActivity());
                    return true;
                }
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.styled_edittext, null);
                final EditText nameEdit = (EditText) view.findViewById(R.id.name_edittext);
                final CustomDialog dialog = new CustomDialog(getActivity(), 1, view);
                dialog.setTitle(R.string.title_indicate_name);
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank name shows an error and leaves the dialog open. Otherwise the
                        // dialog closes right after the insert request is issued, before its
                        // result arrives.
                        if (nameEdit.getText().toString().trim().length() == 0) {
                            GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name), getActivity());
                        } else {
                            JSONObject jData = new JSONObject();
                            try {
                                jData.put("name", nameEdit.getText().toString());
                                jData.put("provider", "KAZAKTELECOM");
                                // The contract stores the number in its formatted form, unlike the
                                // receipt request, which sends digits only.
                                jData.put("contractValue", mPhoneEditText.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ServiceData.insertContract(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), jData, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    GlobalUtils.showErrorDialog(getString(R.string.success), getString(R.string.contact_saved), getActivity());
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                                }
                            });
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                // The save item is consumed here; any other item goes to the superclass.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the Volley requests in the shared queue that are tagged with this service
        // prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            // Opens the contact list in place of this screen and keeps this screen on the back
            // stack, so Back returns here.
            case R.id.choose_contact_button:
                AutofillContactFragment fragment = AutofillContactFragment.newInstance(getServicePrefix(), getActionBarTitle(), true);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.send_button:
                // Shows the loader and locks the phone field; the error callback restores both. On
                // success this screen is replaced instead.
                mSendButton.toggleLoader(true);
                setEnable(false);

                // Non-digits are stripped, so "(7172) 12-34-56" is sent as "7172123456".
                ServiceData.requestReceipt(getActivity(), mPhoneEditText.getText().toString().replaceAll("[^0-9]",""), new Response.Listener<PhonePaymentInfo>() {
                    @Override
                    public void onResponse(PhonePaymentInfo response) {

                            // The arguments passed to newInstance are replaced by the bundle
                            // below. RequestFragment therefore gets only the receipt and the
                            // action bar title copied from this fragment's arguments.
                            RequestFragment fragment = RequestFragment.newInstance(getArguments());
                            Bundle args = new Bundle();
                            args.putSerializable("PhonePaymentInfo", response);
                            args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
                            fragment.setArguments(args);
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSendButton.toggleLoader(false);
                        setEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
        }
    }

    /**
     * Only the phone field is locked; the send and contact buttons are left as they are.
     */
    private void setEnable(boolean enable) {
        mPhoneEditText.setEnabled(enable);
    }


    private void validateForm() {
        // The button is disabled first and re-enabled only on a full match, so a partial "(7172)
        // 12-34-5" keeps it off.
        mSendButton.setEnabled(false);
        if (phoneNumberValidation.matches(mPhoneEditText.getText().toString())) {
            mSendButton.setEnabled(true);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.K10_03.get();
    }


    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onChooseElement(Contract contract) {
        // Only brackets, spaces and hyphens are stripped, so "(7172) 12-34-56" becomes
        // "7172123456". Other characters, such as "+", stay.
        mPhoneNumber = contract.contractNumber.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
    }
}
