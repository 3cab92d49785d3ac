/*
 * Collects the user's IIN, prefilled from shared preferences, and a document number, then fetches
 * payment info for that number and opens PaymentInfoDetailFragment with the result. While the
 * request runs, both inputs are disabled and the button shows its loader. An error restores the
 * inputs and the button and reports the error. The fragment acts as the TextWatcher for both
 * fields, registered in onResume and removed in onPause. Pending requests under the fragment's
 * service prefix are cancelled in onDestroyView, and onStart asks the hosting BasePaymentActivity
 * to show its header.
 */
package kz.fentabex.egov.mgov.fragment.s2050;

import android.app.Activity;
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

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.model.PaymentInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher {

    /**
     * Held as a TextView although the layout id names an edit text; only text, enabled state and
     * watchers are used on it.
     */
    private TextView mIinEditText;
    private EditText mTitleDocumentEditText;
    private TextView mTitleDocumentWarningTextView;
    private ButtonWithLoader mGetButton;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_20_50_request, container, false);
        mIinEditText = (TextView) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mTitleDocumentEditText = (EditText) view.findViewById(R.id.title_document_edittext);
        mTitleDocumentWarningTextView = (TextView) view.findViewById(R.id.title_document_warning_text_view);

        mGetButton = (ButtonWithLoader) view.findViewById(R.id.get_button);
        mGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFormValid()) {
                    return;
                }

                // Inputs are locked so the entered number cannot change while the request is in
                // flight.
                setViewState(false);
                mGetButton.toggleLoader(true);

                // Only the trimmed-free document number text is sent; the IIN field's value is not
                // passed.
                ServiceData.getPaymentInfo(getActivity(), mTitleDocumentEditText.getText().toString(), new Response.Listener<PaymentInfo>() {
                    @Override
                    public void onResponse(PaymentInfo paymentInfo) {
                        PaymentInfoDetailFragment fragment = PaymentInfoDetailFragment.newInstance(paymentInfo);
                        // Back-stacked so that Back returns to this form with its entered values.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Re-enables the inputs and stops the loader so the user can correct the
                        // number and retry.
                        setViewState(true);
                        mGetButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getServicePrefix yields P20_50, the same prefix the detail fragment cancels, so pending
        // lookups stop with the view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * true enables both inputs and false disables them; the get button's enabled state is not
     * touched here.
     */
    private void setViewState(boolean state) {
        mIinEditText.setEnabled(state);
        mTitleDocumentEditText.setEnabled(state);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here pairs with adding it in onResume, so it is registered once and
        // runs only while the fragment is resumed.
        mIinEditText.removeTextChangedListener(this);
        mTitleDocumentEditText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIinEditText.addTextChangedListener(this);
        mTitleDocumentEditText.addTextChangedListener(this);
    }

    /**
     * Enables the get button only when the trimmed IIN has exactly 12 characters and the trimmed
     * document number exactly 20; otherwise the button's state is left as it was.
     */
    private void validaForm() {
        String iin = mIinEditText.getText().toString().trim();
        String titleDocument = mTitleDocumentEditText.getText().toString().trim();

        if(!iin.isEmpty() && iin.length() == 12)
        if(!titleDocument.isEmpty() && titleDocument.length() == 20) {
            mGetButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing a field leaves the warning's visibility unchanged.
        if(editable.toString().isEmpty()) {
            return;
        }

        // Hides the document warning when the edited text's hash code equals that of the document
        // field's current text.
        if(editable.hashCode() == mTitleDocumentEditText.getText().hashCode()) {
            mTitleDocumentWarningTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getServicePrefix() {
        // Same prefix that PaymentInfoDetailFragment uses for its payment request.
        return ServicePrefixEnum.P20_50.get();
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        // The header is shown each time the fragment starts; the cast throws ClassCastException if
        // the host activity is not a BasePaymentActivity.
        super.onStart();
        ((BasePaymentActivity)getActivity()).showHeader(true);
    }

    private boolean isFormValid() {
        return true;
    }
}
