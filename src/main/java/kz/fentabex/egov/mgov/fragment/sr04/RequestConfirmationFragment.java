/*
 * Shows a confirmed payment receipt and lets the user download its PDF. newInstance stores the
 * ReceiptCheck in the argument bundle, and onCreate reads it back into mReceiptCheck. onCreateView
 * then uses that receipt without a null check, so the fragment must be built through newInstance
 * with a non-null receipt. A download runs in the inner DownloadPdfAsyncTask, which writes the
 * file into the app's private files directory and passes the name to handleResult, which opens it
 * or reports a failure. onStop and onDestroy cancel a pending task, and loadingPDF switches the
 * shared button and spinner state.
 */
package kz.fentabex.egov.mgov.fragment.sr04;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.AssessmentFragmentDefault;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.ReceiptCheck;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class RequestConfirmationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the latest download task so the lifecycle methods can cancel it. Each tap on download
     * replaces it with a new task.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    /**
     * Filled in onCreate from the arguments. Both the view setup and the download task read it
     * without a null check.
     */
    private ReceiptCheck mReceiptCheck;
    private View mRootView;
    private TextView mUpdateDateTextView,
            mTitleKbkTextView, mTitleKnoTextView,
            mPayerName, mBankName,
            mBankPhoneNumber, mTransactionNumber,
            mTransactionDate, mAuthorizationCode,
            mKBK, mKNO, mAmount, mTextViewDownloadPDF;
    private RelativeLayout mNewRequestButton, mDownloadButton;
    private LoadingIcon mLoadingPDFIcon;
    public final RegularExpression phoneNumberValidation = new RegularExpression(
            "^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");


    /**
     * The receipt goes into the arguments bundle because Android restores fragment arguments when
     * it re-creates the fragment, while plain fields are lost.
     */
    public static RequestConfirmationFragment newInstance(ReceiptCheck receiptCheck) {
        RequestConfirmationFragment fragment = new RequestConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_RECEIPT_CHECK, receiptCheck);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mReceiptCheck = (ReceiptCheck) getArguments().getSerializable(ExtrasUtils.EXTRA_RECEIPT_CHECK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_sr_04_result, container, false);
        mUpdateDateTextView = (TextView) mRootView.findViewById(R.id.request_update_date);
        mTextViewDownloadPDF = (TextView) mRootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) mRootView.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) mRootView.findViewById(R.id.download_button);


        mDownloadButton.setOnClickListener(this);
        mTitleKbkTextView = (TextView) mRootView.findViewById(R.id.title_kbk_textview);
        mTitleKnoTextView = (TextView) mRootView.findViewById(R.id.title_kno_textview);

        mPayerName = (TextView) mRootView.findViewById(R.id.payer_name_textView);
        mPayerName.setText(mReceiptCheck.payerName);
        mBankName = (TextView) mRootView.findViewById(R.id.bank_name_textView);
        mTransactionDate = (TextView) mRootView.findViewById(R.id.transaction_date_textView);
        mBankPhoneNumber = (TextView) mRootView.findViewById(R.id.bank_telephone_textView);
        mTransactionNumber = (TextView) mRootView.findViewById(R.id.transaction_number_textView);
        mAuthorizationCode = (TextView) mRootView.findViewById(R.id.code_authorization_textView);
        mAuthorizationCode.setText(mReceiptCheck.authorizationCode);
        mKBK = (TextView) mRootView.findViewById(R.id.kbk_textView);
        // kbk and kno each resolve a display name through the activity. If the name is null, both
        // the value and its title label are hidden, so no empty labelled row is left on screen.
        String kbkNameValue = mReceiptCheck.kbk.getName(getActivity());
        if (kbkNameValue != null) {
            mKBK.setText(kbkNameValue);
        } else {
            mKBK.setVisibility(View.GONE);
            mTitleKbkTextView.setVisibility(View.GONE);
        }
        mKNO = (TextView) mRootView.findViewById(R.id.kno_textView);
        String knoNameValue = mReceiptCheck.kno.getName(getActivity());
        if (knoNameValue != null) {
            mKNO.setText(knoNameValue);
        } else {
            mKNO.setVisibility(View.GONE);
            mTitleKnoTextView.setVisibility(View.GONE);
        }


        mAmount = (TextView) mRootView.findViewById(R.id.amount_edittext);

        // Bank name, support phone and transaction id are set only when they are non-empty.
        // Otherwise the view keeps whatever text the layout gives it.
        if (mReceiptCheck.bankName != null && !mReceiptCheck.bankName.equals("")) {
            mBankName.setText(mReceiptCheck.bankName);
        }
        if (mReceiptCheck.supportPhoneNumber != null && !mReceiptCheck.supportPhoneNumber.equals("")) {
            mBankPhoneNumber.setText(mReceiptCheck.supportPhoneNumber);
        }

        // The same formatter is used for the payment time and the update time: day-month-year, a
        // pipe, then 24-hour hours and minutes. payDate must be non-null here; RequestFragment
        // only opens this screen when it is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        mTransactionDate.setText(dateFormat.format(mReceiptCheck.payDate));

        if (mReceiptCheck.transactionId != null && !mReceiptCheck.transactionId.equals("")) {
            mTransactionNumber.setText(mReceiptCheck.transactionId);
        }

        // Locale.ENGLISH forces a dot as the decimal separator on every device, always with two
        // decimals. For example, 1500 shows as "1500.00" and 0.5 as "0.50".
        mAmount.setText(String.format(Locale.ENGLISH, "%.2f", mReceiptCheck.amount));

        mNewRequestButton = (RelativeLayout) mRootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        Date currentDate = new Date();
        // This shows when the screen was built, not a value taken from the receipt.
        mUpdateDateTextView.setText(dateFormat.format(currentDate));


        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the worker thread. A cancelled AsyncTask never calls
        // onPostExecute, so handleResult does not run afterwards.
        if (mDownloadPdfAsyncTask != null) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.new_request_button:
                // Restarts the host activity with the intent that launched it. This drops this
                // fragment and its back stack, so the user starts a new lookup from scratch.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.download_button:
                // If downloadUrl is null or empty, an error dialog is shown and no task is
                // started.
                if (mReceiptCheck.downloadUrl == null || mReceiptCheck.downloadUrl.equals("")) {
                    GlobalUtils.showErrorDialog(getString(R.string.pdf_not_available), getActivity());
                    return;
                }
                mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                // Spaces in the URL are percent-encoded before it reaches the request builder in
                // downloadPdf.
                mDownloadPdfAsyncTask.execute(mReceiptCheck.downloadUrl.replace(" ","%20"));
                break;
            case R.id.assessment_button:
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_04.get());
                // Opens the rating screen for the SR_04 service. It is added to the back stack, so
                // Back returns to this receipt.
                AssessmentFragmentDefault assessmentFragmentDefault = AssessmentFragmentDefault.newInstance(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, assessmentFragmentDefault)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the service list entry for SR_04. The result of getServiceById is
        // dereferenced without a null check.
        return ServiceListManager
                .getInstance(getActivity())
                .getServiceById(ServicePrefixEnum.SR_04.get()).getName().toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, the root view takes focus and the soft keyboard is
        // hidden. The null check covers the case where the view was never created.
        if (mRootView != null) {
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        // Only a running task is cancelled here. Because a cancelled task skips onPostExecute,
        // loadingPDF(false) is called directly to re-enable the button and bring back its label.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
            mDownloadPdfAsyncTask.loadingPDF(false);
        }

        super.onStop();
    }

    /**
     * Class for downloading
     * PDF file.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, String, String> {

        /**
         * This is the activity context. It is used both to load the trust managers and for
         * openFileOutput.
         */
        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        /**
         * Runs on the main thread, from onPreExecute, handleResult and onStop. While loading, the
         * button is disabled, so a second tap cannot start another task.
         */
        private void loadingPDF(boolean flag) {
            mDownloadButton.setEnabled(!flag);
            if (flag) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the saved file name. If any step fails, it returns an empty name, which
         * handleResult treats as failure.
         */
        protected String downloadPdf(String... params) {
            Constants.logMessage("SRO4 download");
            String filename = "";
            Response response = null;
            OutputStream fileOutputStream = null;
            try {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                Request.Builder requestBuilder = new Request.Builder();
                // The TLS context trusts only the managers built from the raw pki_rsa resource.
                // OkHttp also needs the X509TrustManager, so the first entry is cast to that type.
                SSLContext context = SSLContext.getInstance("SSL");
                TrustManager[] trustManagers = AppKeyStore.getTrustManagers(mContext, R.raw.pki_rsa);
                context.init(null, trustManagers, new SecureRandom());
                clientBuilder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trustManagers[0]);
                // Redirects are not followed. A 3xx reply, such as 302, fails isSuccessful
                // (200–299), returns an empty name and ends in the error dialog.
                clientBuilder.followRedirects(false);
                clientBuilder.followSslRedirects(false);
                requestBuilder.url(params[0]);
                OkHttpClient httpClient = clientBuilder.build();
                Request request = requestBuilder.build();
                response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    return "";
                }
                InputStream is = response.body().byteStream();
                // The name is built from transactionId: an id of "12345" gives
                // "document_12345.pdf". Mode 0 (private) overwrites an earlier file saved for the
                // same id.
                filename = String.format(Locale.getDefault(), "document_%s.pdf", mReceiptCheck.transactionId);
                fileOutputStream = mContext.openFileOutput(filename, 0);
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies the body in chunks of up to 1024 bytes until read returns -1 at the end
                // of the stream.
                while ((read = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                is.close();
            } catch (Exception ex) {
                Log.e("erro", "PDF download failed", ex);
                filename = "";
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (response != null) {
                    response.body().close();
                }
            }
            return filename;
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadPdf(params);
        }

        @Override
        protected void onPostExecute(String filename) {
            handleResult(filename);
        }

        /**
         * loadingPDF runs before the isAdded check so the button state is restored even when the
         * fragment has been detached. After detaching, getActivity would be null, so no dialog is
         * shown and no file is opened.
         */
        protected void handleResult(String filename) {
            super.onPostExecute(filename);

            loadingPDF(false);

            if (!isAdded()) {
                return;
            }

            if (!filename.isEmpty()) {

                // The full path joins getFilesDir with the name, which is the same directory
                // openFileOutput wrote into.
                GlobalUtils.openPdf(
                        getActivity(),
                        getActivity().getFilesDir() + File.separator + filename
                );
            } else {
                // An empty name from any failure path in downloadPdf ends here as a generic
                // technical-error dialog.
                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }
    }
}
