/*
 * Collects an IIN and a license number, either typed in or read from a QR code, and posts them as
 * a JSON body through UserData.getLicenses under the SR_03 prefix. On success, the returned
 * LicenseBuilder is passed to ResultSearchFragment, which replaces this screen on the back stack.
 * While a request is pending, setFormEnable locks the inputs and shows the search button's loader.
 * The form is unlocked again on response, on error, on a JSON failure and in onStop. Validation
 * warnings are shown by isFormValid and hidden as the matching field is edited.
 */
package kz.fentabex.egov.mgov.fragment.sr03;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.QRCodeReaderActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.LicenseBuilder;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * This request code is matched in onActivityResult to recognise the scanner's reply.
     */
    private static int QRCODE_READER = 10;

    private ButtonWithLoader mSearchIIN, mQRCodeReader;
    private EditText mIINInputText, mLicenseInputText;
    private TextView warning_iin, warning_number;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_sr_03_iin_search, container, false);

        mSearchIIN = (ButtonWithLoader) v.findViewById(R.id.iin_search_button);

        //read qrcode
        mQRCodeReader = (ButtonWithLoader) v.findViewById(R.id.iin_qrcode_reader_button);
        mIINInputText = (EditText) v.findViewById(R.id.iin_edittext);
        mLicenseInputText = (EditText) v.findViewById(R.id.license_edittext);

        warning_iin = (TextView) v.findViewById(R.id.warning_text_iin);
        warning_number = (TextView) v.findViewById(R.id.warning_text_number);

        // One watcher serves both fields, so afterTextChanged has to work out which field changed.
        mIINInputText.addTextChangedListener(this);
        mLicenseInputText.addTextChangedListener(this);

        mSearchIIN.setOnClickListener(this);
        mQRCodeReader.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping in-flight requests means no callback runs once the screen is stopped.
        // Re-enabling the form means that a user who comes back finds it editable rather than
        // stuck with the loader showing.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        setFormEnable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }


    @Override
    public void onClick(View view) {

        hideKeyboard(view);

        switch (view.getId()) {
            case R.id.iin_qrcode_reader_button:
                // The fields are cleared before scanning, so a rejected code leaves both fields
                // empty rather than holding stale values.
                mIINInputText.setText("");
                mLicenseInputText.setText("");

                Intent intent = new Intent(getActivity(), QRCodeReaderActivity.class);
                startActivityForResult(intent, QRCODE_READER);
                break;

            case R.id.iin_search_button:
                startRequest();
                break;
        }
    }

    private void startRequest() {

        // Invalid input stops the request before the form is locked, so the warnings stay
        // interactive.
        if (!isFormValid()) {
            return;
        }

        setFormEnable(false);
        try {
            UserData.getLicenses(
                    getActivity(),
                    getServicePrefix(),
                    getPost(),
                    new Response.Listener<LicenseBuilder>() {
                        @Override
                        public void onResponse(LicenseBuilder licenseBuilder) {
                            setFormEnable(true);

                            // The form is unlocked before navigating, so the search button's
                            // loader is already cleared when back returns to this screen.
                            ResultSearchFragment fragment = ResultSearchFragment.newInstance(licenseBuilder);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                            setFormEnable(true);
                        }
                    }
            );
        } catch (JSONException e) {
            // If building the body fails, no request is sent, so the form is unlocked here instead
            // of in a callback.
            e.printStackTrace();
            setFormEnable(true);
        }
    }

    /**
     * Both values are trimmed, so surrounding spaces never reach the server. The JSON keys are the
     * exact body field names the request sends.
     */
    private JSONObject getPost() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uin", mIINInputText.getText().toString().trim());
        object.put("nikadUindrNumber", mLicenseInputText.getText().toString().trim());
        return object;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * Passing false disables both inputs and the scan button and starts the search button's
     * loader; passing true reverses all of this.
     */
    private void setFormEnable(boolean value) {
        mIINInputText.setEnabled(value);
        mLicenseInputText.setEnabled(value);
        mQRCodeReader.setEnabled(value);
        mSearchIIN.toggleLoader(!value);
    }

    /**
     * Rejects only when the license field is empty and the IIN is empty or not exactly 12
     * characters. For example, IIN "123" with an empty license fails and shows only the number
     * warning, while an empty IIN with an empty license shows both warnings. Any non-empty license
     * passes, whatever the IIN holds.
     */
    private boolean isFormValid() {

        if ((mIINInputText.getText().toString().isEmpty() || mIINInputText.getText().length() != 12) && mLicenseInputText.getText().toString().isEmpty()) {
            if (mLicenseInputText.getText().toString().isEmpty() || mIINInputText.getText().length() != 12) {
                warning_number.setVisibility(View.VISIBLE);
            }
            if (mIINInputText.getText().toString().isEmpty()) {
                warning_iin.setVisibility(View.VISIBLE);
            }
            return false;
        }

        // Both warnings are cleared only on success, so a failed check keeps any earlier warning
        // visible.
        warning_iin.setVisibility(View.GONE);
        warning_number.setVisibility(View.GONE);

        return true;
    }

    @Override
    public String getServicePrefix() {
        // This prefix tags the requests that onStop and onDestroyView cancel.
        return ServicePrefixEnum.SR_03.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A change to the checked state discards both entries, so values typed for the previous
        // choice are not carried over.
        mIINInputText.setText("");
        mLicenseInputText.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, data is read without a null check, so the scanner must always return an
        // intent.
        if (requestCode == QRCODE_READER && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra(ExtrasUtils.EXTRA_CODE_READER);
            // The scanned text is split on newlines: line one is the IIN and line two is the
            // license. A text of "123456789012\nX\nY" gives three parts and fills both fields,
            // while a two-line text fails the length check and shows the error dialog.
            String codeArrays[] = code.split("\n");

            if (codeArrays.length > 2 && codeArrays[0].trim().length() == 12) {
                mIINInputText.setText(codeArrays[0].trim());
                mLicenseInputText.setText(codeArrays[1].trim());
            } else {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_qr_code), getActivity());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The field is identified by comparing the hash of its current text with the hash of the
        // edited text, and the matching warning is hidden.
        if (mIINInputText.getText().hashCode() == editable.hashCode()) {
            warning_iin.setVisibility(View.GONE);
        }
        if (mLicenseInputText.getText().hashCode() == editable.hashCode()) {
            warning_number.setVisibility(View.GONE);
        }
    }

    /**
     * These two callbacks are required by TextWatcher; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
