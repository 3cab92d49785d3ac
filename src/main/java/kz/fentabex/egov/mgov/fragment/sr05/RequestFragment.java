/*
 * Looks up a document of the SR_05 service either by IIN plus request code or by document id, and
 * opens a result screen for what the server returns. The IIN and code come from typing or from a
 * scanned QR code. onTextChanged enables the search button only for valid input. onClick sends the
 * request through UserData or DocumentData and swaps in ResultDetailFragment or
 * ResultDetailQRCodeFragment. onActivityResult fills the fields from the QR reader and sets
 * mScanned, so that the next onResume does not overwrite them. onStop cancels requests tagged with
 * the service prefix and resets the loader.
 */
package kz.fentabex.egov.mgov.fragment.sr05;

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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.QRCodeReaderActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DocumentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.DocsEGov;
import kz.fentabex.egov.mgov.model.DocsEGovQrCode;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener{
    /**
     * Request code passed to startActivityForResult for the QR reader; onActivityResult only
     * reacts when the result comes back with this same code.
     */
    private static int QRCODE_READER = 10;
    private EditText mIINInputText;
    private EditText mCode;
    private EditText mDocId;
    private TextView mDocIdLabel;
    private ButtonWithLoader mSearch;
    private ButtonWithLoader mQRCodeReader;
    private TextView mLink;
    /**
     * Chooses the lookup in onClick: false searches by IIN and code, true searches by the document
     * id field.
     */
    private boolean mQrCode = false;
    /**
     * Set only by a successful scan in onActivityResult and cleared by the following onResume, so
     * the scanned IIN survives exactly one resume.
     */
    private boolean mScanned = false;

    /**
     * Stores the given bundle unchanged as the fragment arguments; nothing in this class reads
     * them back.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View clockView = inflater.inflate(R.layout.fragment_service_sr_05_request, container, false);

        mSearch = (ButtonWithLoader)clockView.findViewById(R.id.iin_search_button);
        mSearch.setOnClickListener(this);

        mQRCodeReader = (ButtonWithLoader)clockView.findViewById(R.id.qrcode_reader_button);
        mQRCodeReader.setOnClickListener(this);

        mIINInputText = (EditText)clockView.findViewById(R.id.iin_edittext);
        mIINInputText.addTextChangedListener(this);
        mCode = (EditText)clockView.findViewById(R.id.code_edittext);
        mCode.addTextChangedListener(this);
        mDocId = (EditText)clockView.findViewById(R.id.doc_id_qrcode_edittext);
        mDocIdLabel = (TextView)clockView.findViewById(R.id.doc_id_qrcode_label_textview);
        mLink = (TextView)clockView.findViewById(R.id.link_text_view);

        // The document id input and its label start hidden, so by default only the IIN and code
        // fields are shown.
        mDocId.setVisibility(View.GONE);
        mDocIdLabel.setVisibility(View.GONE);

        return clockView;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onStop() {
        // The queue is cancelled by tag, which removes every pending request tagged with this
        // service's prefix. Volley delivers no callback for cancelled requests, so the loader is
        // switched off here by hand.
        super.onStop();
        RequestQueue queue = RequestManager.getInstance(getActivity()).getRequestQueue();
        queue.cancelAll(getServicePrefix());
        mSearch.toggleLoader(false);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for both buttons before either acts.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()){
            case R.id.iin_search_button:
                // The loader stays on until one of the four callbacks below turns it off, whether
                // the lookup succeeds, returns nothing or fails.
                mSearch.toggleLoader(true);
                if(!mQrCode){
                    // The raw field texts are sent, and the same texts, trimmed, are passed on to
                    // the detail screen.
                    UserData.getDocsEgov(getActivity(), getServicePrefix(), mIINInputText.getText().toString(), mCode.getText().toString(), new Response.Listener<DocsEGov>() {
                        @Override
                        public void onResponse(DocsEGov response) {
                            // A response counts as found if at least one of creation date, user
                            // name or download URLs is present. A non-null object with all three
                            // null shows the empty-list dialog instead.
                            if(response != null
                                    && (response.creationDate != null
                                    || response.userName != null || response.downloadUrls != null)) {
                                ResultDetailFragment resultDetailFragment = ResultDetailFragment.newInstance(response, mIINInputText.getText().toString().trim(), mCode.getText().toString().trim());
                                // Replaces the container content and adds it to the back stack, so
                                // Back returns to this form.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, resultDetailFragment)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_list), getActivity());
                            }
                            mSearch.toggleLoader(false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                            mSearch.toggleLoader(false);
                        }
                    });
                } else {
                    // Document-id lookup; a null response shows the same empty-list dialog as the
                    // IIN branch.
                    DocumentData.getInfoByDocId(getActivity(), getServicePrefix(), mDocId.getText().toString(), new Response.Listener<DocsEGovQrCode>() {
                        @Override
                        public void onResponse(DocsEGovQrCode response) {
                            if(response == null){
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_list), getActivity());
                            } else {
                                ResultDetailQRCodeFragment resultDetailQRCodeFragment = ResultDetailQRCodeFragment.newInstance(response);
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, resultDetailQRCodeFragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                            mSearch.toggleLoader(false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                            mSearch.toggleLoader(false);
                        }
                    });
                }
                break;
            case R.id.qrcode_reader_button:
                // The result arrives in onActivityResult with QRCODE_READER as its request code.
                Intent codeReaderIntent = new Intent(getActivity(), QRCodeReaderActivity.class);
                startActivityForResult(codeReaderIntent, QRCODE_READER);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity)getActivity()).showHeader(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the IIN field is refilled from preferences each time, or
        // cleared for guests, replacing whatever it held, except right after a QR scan.
        if (mScanned)
            mScanned = false;
        else if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
            mIINInputText.setText(SharedPreferencesUtils.getIin(getActivity()));
        else
            mIINInputText.setText(null);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getServicePrefix() {
        // Used both as the Volley request tag (cancelled in onStop) and as the service identifier
        // passed to the data calls.
        return ServicePrefixEnum.SR_05.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QRCODE_READER && resultCode == Activity.RESULT_OK) {
            // The scanned text is split into lines. It must have at least three lines, and the
            // first, trimmed, must be exactly 12 characters. For "123456789012\nA1\nx" the IIN
            // becomes 123456789012 and the code A1. Any later lines are ignored.
            String[] lines = data.getStringExtra(ExtrasUtils.EXTRA_CODE_READER).split("\n");
            if (lines.length > 2 && lines[0].trim().length() == 12) {
                // These setText calls fire onTextChanged, which re-evaluates the search button
                // from the new values.
                mIINInputText.setText(lines[0].trim());
                mCode.setText(lines[1].trim());
                mScanned = true;
            } else {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_qr_code), getActivity());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Search is enabled only for an IIN of exactly 12 characters together with a non-empty
        // code. An 11-character IIN, or a 13-character one, leaves it disabled. The check reads
        // both fields, not just the one that changed.
        if (mIINInputText.getText().length() == 12 && mCode.getText().length() > 0) {
            mSearch.setEnabled(true);
        } else {
            mSearch.setEnabled(false);
        }
    }
}
