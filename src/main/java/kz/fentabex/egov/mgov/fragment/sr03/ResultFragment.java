/*
 * Shows the details of one license picked from search results and lets the user download and open
 * its PDF, start the request over, or move to a service assessment screen. newInstance packs the
 * license, request number and service prefix into the arguments. onCreate reads them back, and
 * onCreateView fills the label/value rows, hiding each row whose value is missing. On each resume
 * a vote-status lookup decides whether the assessment button is shown. The download runs in an
 * inner AsyncTask that writes the PDF to app-private storage and retries on end-of-stream errors,
 * then opens the file or shows an error dialog.
 */
package kz.fentabex.egov.mgov.fragment.sr03;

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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.AssessmentFragmentDefault;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.model.Licenses;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only from the arguments in onCreate; onCreateView and the click handler dereference it,
     * so the fragment must be built through newInstance with a non-null license.
     */
    private Licenses mLicense;
    /**
     * Holds the value from setLicenceNumber, which is never null or empty; it is shown as the
     * license number and reused as the suffix of the downloaded PDF's file name.
     */
    private String mLicenseCode;
    private String mRequestNumber;
    private String mServicePrefix;

    private RelativeLayout mDownloadButton;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private RelativeLayout mNewRequestButton;
    private Button mAssessment;

    private TextView mRequestUpdateDate;
    private TextView mLicenseNumber;
    private TextView mDocumentNumber;
    private TextView mApplicationNumber;
    private TextView mNicadNumber;
    private TextView mNicadDocNumber;
    private TextView mExpireStartDate;
    private TextView mExpireEndDate;
    private TextView mIssueDate;
    private TextView mLicenseInfoName;
    private TextView mLicenseStatusName;

    private TextView mLicenseNumberLabel;
    private TextView mDocumentNumberLabel;
    private TextView mApplicationNumberLabel;
    private TextView mNicadNumberLabel;
    private TextView mNicadDocNumberLabel;
    private TextView mExpireStartDateLabel;
    private TextView mExpireEndDateLabel;
    private TextView mIssueDateLabel;
    private TextView mLicenseInfoNameLabel;
    private TextView mLicenseStatusNameLabel;

    /**
     * Each tap on download creates a new task, so this field keeps only the most recent one.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * Arguments go in a Bundle rather than in fields so they survive the system recreating the
     * fragment; the license must be Serializable for putSerializable.
     */
    public static ResultFragment newInstance(Licenses license, String requestNumber, String servicePrefix) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_LICENSE_ITEM, license);
        args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework uses this empty constructor when it recreates the fragment; all state comes
     * back through the arguments.
     */
    public ResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and onCreateView, which dereferences
        // mLicense, cannot proceed; callers are expected to use newInstance.
        if (getArguments() != null) {
            mLicense = (Licenses) getArguments().getSerializable(ExtrasUtils.EXTRA_LICENSE_ITEM);
            mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
            mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sr_03_result, parent, false);

        mTextViewDownloadPDF = (TextView) rootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) rootView.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) rootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mRequestUpdateDate = (TextView) rootView.findViewById(R.id.request_update_date);

        mLicenseNumber = (TextView) rootView.findViewById(R.id.license_number_textview);
        mDocumentNumber = (TextView) rootView.findViewById(R.id.document_number_textview);
        mApplicationNumber = (TextView) rootView.findViewById(R.id.application_number_textview);

        mNicadNumber = (TextView) rootView.findViewById(R.id.nicad_number_textview);
        mNicadDocNumber = (TextView) rootView.findViewById(R.id.nicad_document_number_textview);

        mExpireStartDate = (TextView) rootView.findViewById(R.id.expire_start_date_textview);
        mExpireEndDate = (TextView) rootView.findViewById(R.id.expire_end_date_textview);
        mIssueDate = (TextView) rootView.findViewById(R.id.issue_date_textview);

        mLicenseInfoName = (TextView) rootView.findViewById(R.id.license_info_name_textview);
        mLicenseStatusName = (TextView) rootView.findViewById(R.id.license_status_name_textview);

        mLicenseNumberLabel = (TextView) rootView.findViewById(R.id.license_number_label_textview);
        mDocumentNumberLabel = (TextView) rootView.findViewById(R.id.document_number_label_textview);
        mApplicationNumberLabel = (TextView) rootView.findViewById(R.id.application_number_label_textview);

        mNicadNumberLabel = (TextView) rootView.findViewById(R.id.nicad_number_label_textview);
        mNicadDocNumberLabel = (TextView) rootView.findViewById(R.id.nicad_document_number_label_textview);

        mExpireStartDateLabel = (TextView) rootView.findViewById(R.id.expire_start_date_label_textview);
        mExpireEndDateLabel = (TextView) rootView.findViewById(R.id.expire_end_date_label_textview);
        mIssueDateLabel = (TextView) rootView.findViewById(R.id.issue_date_label_textview);

        mLicenseInfoNameLabel = (TextView) rootView.findViewById(R.id.license_info_name_label_textview);
        mLicenseStatusNameLabel = (TextView) rootView.findViewById(R.id.license_status_name_label_textview);

        mAssessment = (Button) rootView.findViewById(R.id.assessment_button);
        mAssessment.setOnClickListener(this);

        mNewRequestButton = (RelativeLayout) rootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        // One formatter serves both today's header date and the three license dates, so every date
        // shows as two-digit day, two-digit month and four-digit year separated by dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The header shows when the screen was built, not any time taken from the license.
        mRequestUpdateDate.setText(dateFormat.format(new Date()));

        // Computed before the rows so the license-number row and the later PDF file name use the
        // same fallback value; because setLicenceNumber never returns null, this row is never
        // hidden.
        mLicenseCode = setLicenceNumber(mLicense.licenceNumber);
        // hideNullValues hides a row only for null; an empty string still shows the label with a
        // blank value.
        hideNullValues(mLicenseCode, mLicenseNumberLabel, mLicenseNumber);
        hideNullValues(mLicense.documentNumber, mDocumentNumberLabel, mDocumentNumber);
        hideNullValues(mLicense.applicationNumber, mApplicationNumberLabel, mApplicationNumber);
        hideNullValues(mLicense.nicadNumber, mNicadNumberLabel, mNicadNumber);
        hideNullValues(mLicense.nicadDocumentNumber, mNicadDocNumberLabel, mNicadDocNumber);

        // A zero timestamp means no date. The row is hidden here directly because formatting zero
        // would give the epoch date rather than null, so hideNullValues could not catch it.
        if (mLicense.validityStartDate == 0) {
            mExpireStartDateLabel.setVisibility(View.GONE);
            mExpireStartDate.setVisibility(View.GONE);
        } else {
            // DateFormat.format accepts a Number as milliseconds, so the numeric field is
            // formatted without building a Date; the result is never null, so this call only sets
            // the text.
            hideNullValues(dateFormat.format(mLicense.validityStartDate), mExpireStartDateLabel, mExpireStartDate);
        }

        if (mLicense.validityEndDate == 0) {
            mExpireEndDateLabel.setVisibility(View.GONE);
            mExpireEndDate.setVisibility(View.GONE);
        } else {
            hideNullValues(dateFormat.format(mLicense.validityEndDate), mExpireEndDateLabel, mExpireEndDate);
        }

        if (mLicense.issueDate == 0) {
            mIssueDateLabel.setVisibility(View.GONE);
            mIssueDate.setVisibility(View.GONE);
        } else {
            hideNullValues(dateFormat.format(mLicense.issueDate), mIssueDateLabel, mIssueDate);
        }

        // Both nested objects are dereferenced here, so licenseeInfo and status must be non-null.
        hideNullValues(mLicense.licenseeInfo.getLicenseInfoName(getActivity()), mLicenseInfoNameLabel, mLicenseInfoName);
        hideNullValues(mLicense.status.getLicenseStatusName(getActivity()), mLicenseStatusNameLabel, mLicenseStatusName);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the assessment screen queries the status again
        // and updates the button.
        getLikeStatus();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the switch, whichever button was tapped.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.download_button:
                // Null and empty URLs both count as no PDF and lead to the error dialog instead of
                // a download.
                if (mLicense.url != null && !mLicense.url.equals("")) {
                    mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                    // Spaces are encoded by hand before the URL is parsed, e.g. a path ending "my
                    // doc.pdf" becomes "my%20doc.pdf"; other characters pass unchanged. The second
                    // parameter is the license code used for the file name.
                    mDownloadPdfAsyncTask.execute(mLicense.url.replace(" ", "%20"), mLicenseCode);
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.pdf_not_available), getActivity());
                }
                break;
            case R.id.new_request_button:
                // The activity is finished and relaunched with the same intent, so this fragment
                // stack and any state held in it are discarded while the original extras are kept.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.assessment_button:
                // The assessment screen receives only the SR_03 service id. The back-stack entry
                // lets Back return here, which resumes this fragment and runs getLikeStatus again.
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_03.get());
                AssessmentFragmentDefault assessmentFragmentDefault = AssessmentFragmentDefault.newInstance(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, assessmentFragmentDefault)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        // Assumes the service list has an entry for the SR_03 id, since the lookup result is
        // dereferenced directly.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_03.get()).getName().toString();
    }

    /**
     * Asks AssessmentData for the vote status of this request, using the service prefix, the
     * request number and the IIN stored in shared preferences. Only AVAILABLE shows the button;
     * any other non-null status hides it.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                // A null response leaves the button as it was, unlike an error, which hides it.
                if (response != null) {
                    if (response == VoteStatus.AVAILABLE) {
                        mAssessment.setVisibility(View.VISIBLE);
                    } else {
                        mAssessment.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error hides the button, so a failed lookup never offers the
                // assessment.
                mAssessment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null hides both the label and the value; any other string, including an empty one, only sets
     * the text and leaves visibility untouched.
     */
    private void hideNullValues(String value, TextView label, TextView textView) {
        if (value == null) {
            label.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Fallback chain: the license number, then the NICAD number, then DateUtils' current value as
     * a decimal string. For example, licenceNumber "" and nicadNumber "77" give "77", and when
     * both are null or empty the current DateUtils value is used. The result is never null or
     * empty.
     */
    private String setLicenceNumber(String value) {
        if (value == null || value.isEmpty()) {
            value = mLicense.nicadNumber;
        }
        if (value == null || value.isEmpty()) {
            value = Long.toString(DateUtils.getCurrentUnformattedDate());
        }
        return value;
    }

    /**
     * Takes the encoded URL and the license code, and returns the saved file name, or "" on
     * failure. It is an inner class so it can reach the fragment's views and isAdded directly.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * The activity captured at click time; it is used only to open the output file.
         */
        private Context mContext;

        public DownloadPdfAsyncTask(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Passing true disables the button and swaps the label for the spinner, which blocks
         * further taps while a download runs; false restores both.
         */
        private void loadingPDF(boolean status) {
            mDownloadButton.setEnabled(!status);
            if (status) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            String result = "";
            int attempts = 0;

            // Allows up to three attempts. Only an EOFException leads to another try; any other
            // exception ends the loop at once. For example, two EOFExceptions followed by a clean
            // copy return the file name on the third pass.
            while (attempts < 3) {
                try {
                    URL url = new URL(params[0]);
                    url.openConnection().connect();
                    input = new BufferedInputStream(url.openStream(), 8192);

                    // Slashes in the code become underscores so the name stays a single file in
                    // the app's files directory, e.g. code "AB/12" gives "document_AB_12.pdf".
                    String fileName = String.format(Locale.getDefault(),"document_%s.pdf", params[1].replace("/", "_"));
                    // MODE_PRIVATE replaces any existing file of that name, so a retry or a
                    // repeated download starts from an empty file.
                    output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                    byte data[] = new byte[1024];
                    int count;
                    // Copying stops when read returns -1.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    // The name is recorded only after the whole stream has been copied. The break
                    // ends the retry loop, but the finally block still runs and can still clear
                    // the result.
                    result = fileName;
                    break;
                } catch (EOFException e) {
                    ++attempts;
                    Log.e("Error: ", e.toString());

                    // After the third EOFException the loop condition fails and "" is returned.
                    if (attempts == 3) {
                        result = "";
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    result = "";
                    break;
                } finally {
                    // The nested finally closes the input even when flushing or closing the output
                    // throws. Both streams are closed after every attempt, so each retry opens
                    // fresh ones.
                    try {
                        try {
                            if (output != null) {
                                output.flush();
                                output.close();
                            }
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e("Error: ", e.toString());
                        // a stream that fails to close discards the download and stops retrying
                        result = "";
                        attempts = 3;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            loadingPDF(false);

            // If the fragment was detached during the download, getActivity can be null, so
            // nothing is opened or shown.
            if (!isAdded()) {
                return;
            }
            if (!result.isEmpty()) {
                // The full path is rebuilt from the activity's files directory, which is where
                // openFileOutput wrote the file.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + result);
            } else {
                // Every failure, whatever its cause, gets the same generic technical-error dialog.
                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }
    }
}
