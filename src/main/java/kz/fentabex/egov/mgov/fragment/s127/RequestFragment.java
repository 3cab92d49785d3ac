/*
 * Collects two text inputs for service 1.27, checks them, and asks DictionaryData for tax payer
 * info. On success it swaps in a ResultFragment that carries both inputs and the response.
 * onCreateView registers this fragment as the TextWatcher of both fields, so afterTextChanged
 * hides the warnings that isFormValid shows. For a user not logged in as a guest, the tax payer
 * field is hidden and prefilled with the stored IIN, and only the payer field is checked. The Next
 * button loader is switched on when a request starts and off on every outcome: invalid form, error
 * code, success or HTTP error.
 */
package kz.fentabex.egov.mgov.fragment.s127;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.TaxPayerInfoDictionary;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher
{
    private EditText _textInnTaxPayer;
    private EditText _textInnPayer;
    private TextView mIinPayerWarningTextView;
    private TextView mInnTaxPayerWarningTextView;
    private ButtonWithLoader _nextButton;

    /**
     * Puts the bundle in the fragment arguments, so the framework keeps them when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle args){
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_1_27_request, container, false);

        _textInnTaxPayer = (EditText)view.findViewById(R.id.iin_tax_payer);
        _textInnPayer = (EditText)view.findViewById(R.id.iin_payer);
        mIinPayerWarningTextView = (TextView) view.findViewById(R.id.iin_payer_warning_text_view);
        mInnTaxPayerWarningTextView = (TextView) view.findViewById(R.id.iin_tax_payer_warning_text_view);

        _textInnTaxPayer.addTextChangedListener(this);
        _textInnPayer.addTextChangedListener(this);

        _nextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendRequest();
            }
        });

        // The hidden field still holds the stored IIN, so SendRequest sends it unchanged and
        // isFormValid does not check it in this case.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            _textInnTaxPayer.setVisibility(View.GONE);
            _textInnTaxPayer.setText(SharedPreferencesUtils.getIin(getActivity()));
            view.findViewById(R.id.iin_tax_payer_title).setVisibility(View.GONE);
        }

        return view;
    }

    private void SendRequest() {

        // The loader is shown before validation, so each branch below must turn it off again.
        _nextButton.toggleLoader(true);

        if (!isFormValid()) {

            _nextButton.toggleLoader(false);

            return;
        }

        DictionaryData.requestTaxPayerInfo(getActivity(), getServicePrefix(), _textInnTaxPayer.getText().toString(), _textInnPayer.getText().toString(), new Response.Listener<TaxPayerInfoDictionary>() {
            @Override
            public void onResponse(TaxPayerInfoDictionary response) {
                // A response can arrive after the fragment has left its activity. Returning here
                // keeps the callback away from getString and the fragment manager, which need an
                // attached activity.
                if (getActivity() == null) return;

                _nextButton.toggleLoader(false);

                // Only a non-empty errorCode counts as a failure, so a null or empty code goes
                // down the success path.
                if (response.errorCode != null && response.errorCode != null && !response.errorCode.isEmpty()) {
                    ShowErrorMessage(response.errorCode, response.errorMessage);
                } else {
                    // The field text is read again when the response arrives, so edits made during
                    // the request reach ResultFragment.
                    ResultFragment resultFragment = ResultFragment.newInstance(new Bundle(),
                            _textInnTaxPayer.getText().toString(),
                            _textInnPayer.getText().toString(),
                            response,
                            getServicePrefix()
                    );

                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        // Adding to the back stack lets Back bring the user to this filled-in
                        // form.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, resultFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;

                _nextButton.toggleLoader(false);

                // Transport failures, as opposed to error codes in a response, are passed to the
                // shared HTTP error handler.
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Replaces the seven known codes with localized strings. Any other code keeps the server's
     * errorMessage; for example, "ERR.050" shows errorMessage unchanged.
     */
    private void ShowErrorMessage(String errorCode, String errorMessage) {
        String message = errorMessage;
        switch (errorCode) {
            case "ERR.001":
                message = getString(R.string.service_p1_27_error_code_001);
                break;
            case "ERR.030":
                message = getString(R.string.service_p1_27_error_code_030);
                break;
            case "ERR.029":
                message = getString(R.string.service_p1_27_error_code_029);
                break;
            case "ERR.049":
                message = getString(R.string.service_p1_27_error_code_049);
                break;
            case "ERR.002":
                message = getString(R.string.service_p1_27_error_code_002);
                break;
            case "ERR.006":
                message = getString(R.string.service_p1_27_error_code_006);
                break;
            case "ERR.007":
                message = getString(R.string.service_p1_27_error_code_007);
                break;
        }
        GlobalUtils.showErrorDialog(message, getActivity());
    }

    /**
     * Tests only for empty text. Every empty field gets its warning instead of stopping at the
     * first one, and any empty field makes the result false. This method never hides warnings;
     * afterTextChanged does that.
     */
    private boolean isFormValid() {
        boolean valid = true;
        // A guest typed both values, so both must be non-empty.
        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            if (_textInnTaxPayer.getText().toString().isEmpty()) {
                mInnTaxPayerWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }
            if (_textInnPayer.getText().toString().isEmpty()) {
                mIinPayerWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }
        } else {
            if (_textInnPayer.getText().toString().isEmpty()) {
                mIinPayerWarningTextView.setVisibility(View.VISIBLE);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The same prefix goes into the request and into ResultFragment.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P1_27.get();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields share this watcher, so it checks both of them whichever one changed. It only
     * hides warnings, so a field cleared again stays without a warning until the next submit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!_textInnTaxPayer.getText().toString().isEmpty()) {
            mInnTaxPayerWarningTextView.setVisibility(View.GONE);
        }
        if (!_textInnPayer.getText().toString().isEmpty()) {
            mIinPayerWarningTextView.setVisibility(View.GONE);
        }
    }
}
