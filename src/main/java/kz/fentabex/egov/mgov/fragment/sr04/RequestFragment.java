/*
 * Collects an IIN and a receipt number and looks up the payment through UserData.checkReceipt. On
 * success it pushes RequestConfirmationFragment with the returned ReceiptCheck. The fragment is
 * itself the TextWatcher for both inputs: the search button is enabled only while the IIN has 12
 * characters and the receipt field is non-empty. A QR scan started here comes back through
 * onActivityResult, where links are pulled from the scanned text and the first one is shown.
 * onStop cancels requests tagged with the service prefix and resets the button.
 */
package kz.fentabex.egov.mgov.fragment.sr04;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.QRCodeReaderActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.ReceiptCheck;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener {

    private EditText mIINInputText, mBill;
    private ButtonWithLoader mSearch;
    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    private static int QRCODE_READER = 10;
    private TextView mLink;

    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sr_04_request, container, false);
        mSearch = (ButtonWithLoader) rootView.findViewById(R.id.iin_search_button);
        mSearch.setOnClickListener(this);
        rootView.findViewById(R.id.qrcode_reader_button).setOnClickListener(this);
        mIINInputText = (EditText) rootView.findViewById(R.id.iin_edittext);
        mIINInputText.addTextChangedListener(this);
        mBill = (EditText) rootView.findViewById(R.id.check_edittext);
        mBill.addTextChangedListener(this);
        mLink = (TextView)rootView.findViewById(R.id.link_text_view);
        
        // A non-guest user gets their stored IIN filled in. The watcher is already attached, so
        // this setText also runs onTextChanged and can enable the search button at once.
        if(!SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
            mIINInputText.setText(SharedPreferencesUtils.getIin(getActivity()));

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels every queued Volley request tagged with getServicePrefix().
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // A cancelled request never calls back, so the loader is turned off here.
        mSearch.toggleLoader(false);
        // Called with dummy arguments only to recompute the button's enabled state. onTextChanged
        // ignores its parameters and reads both fields directly.
        onTextChanged(null, 0, 0, 0);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.iin_search_button:
                // The loader stays on until one of the two callbacks below, or onStop, turns it off.
                mSearch.toggleLoader(true);
                UserData.checkReceipt(
                        getActivity(),
                        getServicePrefix(),
                        mIINInputText.getText().toString(),
                        mBill.getText().toString(),
                        new Response.Listener<ReceiptCheck>() {
                            @Override
                            public void onResponse(ReceiptCheck response) {

                                // A null response or one without payDate counts as "nothing
                                // found". The confirmation screen formats payDate, so a receipt
                                // without it must never reach that screen.
                                if (response == null || response.payDate == null) {
                                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_list), getActivity());
                                } else {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, RequestConfirmationFragment.newInstance(response))
                                            .addToBackStack(null)
                                            .commit();
                                }
                                mSearch.toggleLoader(false);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mSearch.toggleLoader(false);

                                // Only an HTTP 404 is shown as "data not found". Every other
                                // error, including ones with no network response at all, goes to
                                // handleHttpError.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                    CustomDialog dialog = new CustomDialog(getActivity(), 2);
                                    dialog.setTitle(R.string.dialog_title_error);
                                    dialog.setMessage(R.string.data_not_found);
                                    dialog.show();
                                } else {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                }
                            }
                        }
                );
                break;

            case R.id.qrcode_reader_button:
                startActivityForResult(new Intent(getActivity(), QRCodeReaderActivity.class), QRCODE_READER);
                break;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_04.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCODE_READER && resultCode == Activity.RESULT_OK) {
            
            // With RESULT_OK, data is assumed non-null; a null intent would throw here.
            String input = data.getStringExtra(ExtrasUtils.EXTRA_CODE_READER);
            
            ArrayList<String> links = pullLinks(input);

            // Only the first link found is shown. LinkMovementMethod lets link spans in the
            // rendered text respond to taps; if no link is found, an invalid-QR dialog appears.
            if(links.size() > 0) {
                mLink.setMovementMethod(LinkMovementMethod.getInstance());
                mLink.setText(Html.fromHtml(links.get(0)));
            } else {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_qr_code), getActivity());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only lengths are checked, not digits. "123456789012" with a bill of "7" enables the
        // button, while an 11-character IIN or an empty bill disables it.
        if (mIINInputText.getText().length() == 12 && mBill.getText().length() > 0) {
            mSearch.setEnabled(true);
        } else {
            mSearch.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    private ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<String>();

        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while(m.find()) {
            String urlStr = m.group();
            // Strip surrounding parentheses around a link
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }
}
