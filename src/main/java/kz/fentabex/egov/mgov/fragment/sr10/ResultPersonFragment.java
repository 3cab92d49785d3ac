/*
 * Shows the outcome of one service request: its number, declarant, status, dates and legal-person
 * code, plus buttons to download result documents, rate the service and start over. The request
 * state either comes in through the arguments or is fetched with ServiceRequestData.getState, and
 * every fetch is followed by a vote-status query that decides whether the assessment button
 * appears. Downloaded documents are written to app-private storage by the inner
 * DownloadPdfAsyncTask, and their file names are kept per result index in mPdfLocations, which the
 * fragment and the task share. onCreate must read the arguments before onCreateView uses them, and
 * onDestroy deletes the stored files.
 */
package kz.fentabex.egov.mgov.fragment.sr10;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Acts as the click listener for the download, assessment and new-request views and dispatches on
 * the view id in onClick.
 */
public class ResultPersonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until it is passed in the arguments or fetched; each refresh replaces it with the
     * newest response.
     */
    private RequestState mRequestState;
    private String mRequestNumber;
    private TextView mRequestNumberTextView, mdeclaranteNameTextView;
    private TextView mRequestStatusTextView, mRequestDateTextView, mRequestUpdateDate, mLegalPerson, mTextViewServiceName;

    private ProgressDialog mDialog;
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    private RelativeLayout mDownloadButton;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private String mServicePrefix;

    /**
     * One slot per downloadable result, holding the stored file name relative to the app files
     * directory, or null while that result has not been downloaded.
     */
    private String[] mPdfLocations;

    /**
     * Marker URL: when the first result carries it, a bundled document is opened instead of
     * downloading anything.
     */
    public static final String STATIC_PDF_FILE = "file:static";


    private RelativeLayout mNewRequestButton;
    private Button mAssessmentButton;

    public ResultPersonFragment() {
    }

    /**
     * The state may be null; the fragment then fetches it itself in onCreateView.
     */
    public static ResultPersonFragment newInstance(RequestState requestState, String requestNumber, String servicePrefix) {

        ResultPersonFragment fragment = new ResultPersonFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, requestState);
        args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p_3010_result, container, false);

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        mTextViewServiceName = (TextView) view.findViewById(R.id.textViewServiceName);
        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);

        mdeclaranteNameTextView = (TextView) view.findViewById(R.id.declarant_name_textView);

        mRequestStatusTextView = (TextView) view.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);
        mRequestUpdateDate = (TextView) view.findViewById(R.id.request_update_date);
        mLegalPerson = (TextView) view.findViewById(R.id.legal_person);

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);
        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);


        mTextViewServiceName.setText(getActionBarTitle());

        // The dialog must exist before requestState runs below, because requestState shows it
        // right away.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        // The array is allocated only when absent, so that file names stored by an earlier view of
        // this same fragment instance survive a view rebuild.
        if (mRequestState != null && mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {
            setEnablePdfButton(true);
            mDownloadButton.setVisibility(View.VISIBLE);
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            }
        } else {
            setEnablePdfButton(false);
        }


        // With a state already at hand, it is rendered and the vote is queried directly; otherwise
        // the fetch callback does both steps.
        if (mRequestState != null) {
            updateRequestState();
            getLikeStatus();
        } else {
            requestState();
        }

        return view;
    }

    /**
     * A disabled button is also shown with the disabled text colour.
     */
    private void setEnablePdfButton(boolean enable) {
        mDownloadButton.setEnabled(enable);
        mTextViewDownloadPDF.setTextColor(enable ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_disabled));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these fields are ready when the view code reads
        // them.
        mRequestState = (RequestState) getArguments().getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(false);
    }

    @Override
    public String getActionBarTitle() {
        // The title always belongs to the P30_10 service, whatever mServicePrefix holds.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P30_10.get()).getName().toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each selection counts as handled here, but only refresh
        // triggers a reload.
        if (item.getItemId() == R.id.action_refresh)
            requestState();
        return true;
    }

    /**
     * Fills the views from mRequestState, which must be non-null by the time the date lines run.
     */
    private void updateRequestState() {

        if ((mRequestState != null) & (mRequestState.getStatus() != null)) {
            // The status name, lowercased, is looked up as a string resource name; for example,
            // status IN_PROCESSING reads the string in_processing, so each status needs a matching
            // resource.
            String key = mRequestState.getStatus().toString().toLowerCase(Locale.getDefault());
            int resId = getResources().getIdentifier(key, "string", MGovApplication.PACKAGE_NAME);
            String translation = getResources().getString(resId);
            mRequestStatusTextView.setText(translation);
        }

        // Day-month-year, then a bar, then 24-hour time.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        mRequestNumberTextView.setText(mRequestNumber);
        // getUpdatedDate is used as milliseconds since the epoch, which is what Date(long) takes.
        Date requestDate = new Date(mRequestState.getUpdatedDate());
        mRequestDateTextView.setText(timeFormat.format(requestDate));
        mdeclaranteNameTextView.setText(mRequestState.getDeclarantName());

        // A fresh array on each update forgets earlier file names, so each result is downloaded
        // again on its next tap.
        if (mRequestState.getResultsForDownload()!=null && mRequestState.getResultsForDownload().length > 0) {
            mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            mDownloadButton.setVisibility(View.VISIBLE);
            setEnablePdfButton(true);
        }
        if (mRequestState.getStatusGo() != null) {
            Log.e("not null", "code: " + mRequestState.getStatusGo().getCode());
            String code = mRequestState.getStatusGo().getCodeAsString(getActivity());

            mLegalPerson.setText(code);

        }
        Date updDate = new Date(mRequestState.getUpdatedDate());
        mRequestUpdateDate.setText(timeFormat.format(updDate));
    }


    /**
     * The assessment button shows only when voting is AVAILABLE and the request is not
     * IN_PROCESSING; a null response leaves the button as it was. Both callbacks dismiss the
     * dialog that requestState showed.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber, SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE
                                    && mRequestState != null && mRequestState.getStatus() != RequestStatus.IN_PROCESSING) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        if (mDialog != null) mDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) mDialog.dismiss();
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the progress dialog, then fetches the state. Once the state has arrived, the vote
     * status is queried, and its callback dismisses the dialog.
     */
    private void requestState() {
        mDialog.show();

        ServiceRequestData.getState(getActivity(), mServicePrefix, mRequestNumber,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        // The new state is rendered first, and then the vote is queried; the
                        // dialog stays up until that query's callback.
                        mRequestState = response;
                        updateRequestState();
                        getLikeStatus();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The vote query never runs on failure, so the dialog is dismissed here
                        // instead.
                        mDialog.dismiss();

                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.download_button:
                // Nothing happens when the state has no results.
                if (mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {

                    // Only the first entry is checked for the static-file marker.
                    if (mRequestState.getResultsForDownload()[0].url.equals(STATIC_PDF_FILE)) {
                        GlobalUtils.openDummyPDF(getActivity(), getResources(), mRequestNumber);
                        return;
                    }

                    // With more than one result, the user picks one from a list of names; a single
                    // result downloads at once.
                    if (mRequestState.getResultsForDownload().length > 1) {
                        String[] items = new String[mRequestState.getResultsForDownload().length];
                        for (int i = 0; i < mRequestState.getResultsForDownload().length; i++)
                            items[i] = mRequestState.getResultsForDownload()[i].getName(getActivity());

                        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                        dialog.setTitle(R.string.title_documents);
                        dialog.setItems(items, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                downloadPdf(position);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        downloadPdf(0);
                    }
                }
                break;

            case R.id.assessment_button:
                // The assessment screen receives the service prefix and request number and
                // replaces this fragment on the back stack, so Back returns here.
                Bundle args = new Bundle();

                args.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, assessmentFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.new_request_button:
                // Restarts the activity with its own launch intent, which begins a fresh request.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
        }

    }

    /**
     * Opens the cached file for this index if one exists, and otherwise downloads it. Only spaces
     * in the URL are encoded; for example, "a b.pdf" becomes "a%20b.pdf".
     */
    private void downloadPdf(int pdfIndex) {
        Log.v("download pdf index", Integer.toString(pdfIndex));
        if (mPdfLocations[pdfIndex] == null || mPdfLocations[pdfIndex].isEmpty()) {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), pdfIndex);
            mDownloadPdfAsyncTask.execute(new String[]{mRequestState.getResultsForDownload()[pdfIndex].url.replace(" ", "%20")});
        } else {
            Log.v("open saved pdf", mPdfLocations[pdfIndex]);
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir()
                    + File.separator
                    + mPdfLocations[pdfIndex]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running download is cancelled before the stored files are deleted; any failure during
        // deletion is only logged.
        if (mDownloadPdfAsyncTask != null) {
            mDownloadPdfAsyncTask.cancel(true);
        }
        try {
            for (String pdfLocation : mPdfLocations) {
                if (pdfLocation != null) {
                    getActivity().deleteFile(pdfLocation);
                }
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }
    }


    /**
     * Downloads one result into app-private storage. The parameter is the URL string. The result
     * is the stored file name, or an empty string if the download failed.
     */
    public class DownloadPdfAsyncTask extends AsyncTask {

        /**
         * The index selects both the source URL and the slot in mPdfLocations that the result
         * fills.
         */
        private Context mContext;
        private int mPdfIndex = 0;

        public DownloadPdfAsyncTask(Context context, int pdfIndex) {
            mContext = context;
            mPdfIndex = pdfIndex;
        }

        /**
         * Disables the button while loading so that a second download cannot start, and swaps the
         * label for the spinner.
         */
        private void loadingPDF(boolean loading) {
            mDownloadButton.setEnabled(!loading);

            if (loading) {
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
        protected Object doInBackground(Object[] params) {
            return downloadPdfFile((String[]) params);
        }

        /**
         * Streams the URL into an app-private file in 1024-byte chunks and returns the file name,
         * or an empty string on any exception.
         */
        protected String downloadPdfFile(String... params) {
            String tmpFileName = "";
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                input = new BufferedInputStream(url.openStream(), 8192);

                // The name depends on the request number and the result index; for request 123
                // and index 0 that is document_123_0.pdf.
                tmpFileName = String.format(Locale.getDefault(), "document_%s_%d.pdf", mRequestNumber, mPdfIndex);

                // MODE_PRIVATE overwrites any existing file of the same name, so a repeated
                // download of one index reuses its file.
                output = mContext.openFileOutput(tmpFileName, Context.MODE_PRIVATE);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // The name is set only after the stream opened, so a partial file is deleted only
                // when one may exist; the empty name then tells showDownloadResult that the
                // download failed.
                if (!tmpFileName.isEmpty()) {
                    mContext.deleteFile(tmpFileName);
                }
                tmpFileName = "";
            } finally {
                // Closes both streams again on every path, including after an exception.
                closeQuietly(output);
                closeQuietly(input);
            }

            return tmpFileName;
        }

        @Override
        protected void onPostExecute(Object o) {
            showDownloadResult((String) o);
        }

        /**
         * Runs on the UI thread. On success, it removes any file stored earlier for this index,
         * records the new name and opens it; otherwise it shows a generic error dialog.
         */
        protected void showDownloadResult(String fileName) {
            super.onPostExecute(fileName);
            loadingPDF(false);
            if (!fileName.isEmpty()) {
                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }
                mPdfLocations[mPdfIndex] = fileName;
                Log.v("", mPdfLocations[mPdfIndex]);
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir()
                        + File.separator
                        + mPdfLocations[mPdfIndex]);
            } else {
                final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.dialog_title_error);
                dialog.setMessage(R.string.dialog_technical_error);
                dialog.show();
            }
        }
    }
}
