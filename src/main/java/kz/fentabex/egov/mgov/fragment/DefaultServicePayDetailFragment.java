/*
 * Shows the details of one service request: its number, status, dates and service name, with
 * actions to download result PDFs, start a new request, rate the service, copy the number and sign
 * after payment. newInstance and getBundle pack the arguments, and onCreate reads them back.
 * onViewCreated either renders the passed RequestState or fetches one through requestState, which
 * the refresh menu item also calls. DownloadPdfAsyncTask saves PDFs to app-private storage and
 * records each file name per result index in mPdfLocations, so a later tap reopens the file
 * instead of downloading it again. onDestroy deletes those files, and onStop cancels a running
 * download.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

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
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Детальная Информация Заявки
 */
public class DefaultServicePayDetailFragment extends BaseFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * Номер заявки
     */
    private String mRequestNumber;

    /**
     * Identifies the service. It is sent as the service id, serves as the Volley tag that requests
     * are cancelled by, and is matched in signAfterPay.
     */
    private String mServicePrefix;
    /**
     * Null when the caller passed no state. onViewCreated then fetches it, and each refresh
     * replaces it with the server's response.
     */
    private RequestState mRequestState;

    /**
     * Инстанс фрагмента
     */
    public static DefaultServicePayDetailFragment newInstance(RequestState requestState, String requestNumber, String servicePrefix) {
        // Passes a null title, so getServiceName falls back to looking up the service by its
        // prefix.
        return newInstance(requestState, requestNumber, servicePrefix, null);
    }


    public static DefaultServicePayDetailFragment newInstance(RequestState requestState, String requestNumber, String servicePrefix, String actionBarTitle) {
        DefaultServicePayDetailFragment f = new DefaultServicePayDetailFragment();
        f.setArguments(getBundle(requestState, requestNumber, servicePrefix, actionBarTitle));
        return f;
    }

    /**
     * Reads the same keys that getBundle writes. A missing key becomes null and takes that
     * argument's fallback path.
     */
    public static DefaultServicePayDetailFragment newInstance(Bundle bundle) {
        return newInstance(
                (RequestState) bundle.getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE),
                bundle.getString(ExtrasUtils.EXTRA_REQUEST_NUMBER),
                bundle.getString(ExtrasUtils.EXTRA_SERVICE_PREFIX),
                bundle.getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE)
        );
    }

    /**
     * The keys must match those read in onCreate. Any value may be null, including the state,
     * which makes the screen fetch it.
     */
    public static Bundle getBundle(RequestState requestState, String requestNumber, String servicePrefix, String actionBarTitle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, requestState);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        return bundle;
    }

    /**
     * Assigned in onCreateOptionsMenu. loadingPDF enables and disables it, so it expects the
     * options menu to exist before a download starts.
     */
    private MenuItem refreshItem;
    private ProgressDialog mDialog;
    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private TextView mRequestDateTextView;
    private TextView mUpdateDateTextView;
    private TextView mServiceNameTextView;
    private Button mAssessmentButton;
    private String mServiceName;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private LinearLayout copyRequestNumber;
    private ButtonSignService signButton;
    private LinearLayout signLayout;

    /**
     * Путь к скачанному PDF файлу
     */
    private String[] mPdfLocations;

    /**
     * Kept so that onStop can cancel a running download. Each new download replaces the reference.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * Set by New request, whose click cancels this screen's requests itself.
     */
    private boolean mNewRequestStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments to be set, as every newInstance overload does.
        mRequestState = (RequestState) getArguments().getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mServiceName = getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_default_detail, container, false);
        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);

        ((BaseServiceActivity) getActivity()).showHeader(false);

        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestStatusTextView = (TextView) view.findViewById(R.id.request_status_textview);

        mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);
        mUpdateDateTextView = (TextView) view.findViewById(R.id.request_update_date);
        mServiceNameTextView = (TextView) view.findViewById(R.id.textViewServiceName);
        // Without a title argument this depends on ServiceListManager knowing mServicePrefix.
        mServiceNameTextView.setText(getServiceName());

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        copyRequestNumber = (LinearLayout) view.findViewById(R.id.linearLayoutCopyRequestNumber);
        copyRequestNumber.setOnClickListener(this);

        // Starts disabled. onStart, which runs after onViewCreated, decides the final state for
        // each start.
        setEnablePdfButton(false);
        // Allocates one slot per downloadable result. For example, 3 results give an array of 3
        // nulls, each meaning not yet downloaded. An existing array is kept when the view is
        // recreated while the fragment instance survives, so earlier downloads stay reachable.
        if (mRequestState != null && mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {
            mDownloadButton.setVisibility(View.VISIBLE);
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            }
        }
        // One dialog is shared by the requestState and getLikeStatus callbacks, and either of them
        // may dismiss it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        signButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        signButton.setCallback(this, mServicePrefix, getServiceName());
        signButton.hasAppDetails(false);
        signLayout = (LinearLayout) view.findViewById(R.id.buttonsign_layout);

        // Runs before a missing state has loaded, when mRequestState is null and the assessment
        // button stays hidden. requestState calls it again once the state arrives.
        getLikeStatus();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Enabled only when the current state lists at least one result. Because onStart follows
        // onViewCreated, this overrides what onViewCreated set.
        boolean pdfEnabled = mRequestState != null
                && mRequestState.getResultsForDownload() != null
                && (mRequestState.getResultsForDownload().length > 0);
        setEnablePdfButton(pdfEnabled);
    }

    /**
     * Changes only the enabled flag and the text colour. Visibility is set separately by the
     * callers.
     */
    private void setEnablePdfButton(boolean enabled) {
        mDownloadButton.setEnabled(enabled);

        mTextViewDownloadPDF.setTextColor(
                enabled
                        ? getResources().getColor(R.color.text_color)
                        : getResources().getColor(R.color.text_color_disabled)
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRequestNumberTextView.setText(mRequestNumber);

        if (mRequestState != null) {
            if ((mRequestState.getStatus() != null)) {
                // Builds a string-resource name from the status's toString lowercased, so a status
                // printing as PAID looks up R.string.paid. If no such resource exists,
                // getIdentifier returns 0 and getString throws Resources.NotFoundException.
                int resId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()), "string", MGovApplication.PACKAGE_NAME);
                mRequestStatusTextView.setText(getResources().getString(resId));

            }
            // Formats as day-month-year, a bar, then 24-hour time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
            // getUpdatedDate is treated as epoch milliseconds. Both the request-date and
            // update-date views show this same value.
            Date date = new Date(mRequestState.getUpdatedDate());
            mRequestDateTextView.setText(dateFormat.format(date));
            mUpdateDateTextView.setText(dateFormat.format(date));
            // For PAID requests of services outside signAfterPay, the status is relabelled and the
            // download button is shown and enabled. For signing services the sign controls appear
            // instead.
            if (mRequestState.getStatus() == RequestStatus.PAID && !signAfterPay()) {
                mRequestStatusTextView.setText(getActivity().getString(R.string.status_paid));
                setEnablePdfButton(true);
                mDownloadButton.setVisibility(View.VISIBLE);
            }

            if (mRequestState.getStatus() == RequestStatus.PAID && signAfterPay()) {
                signButton.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.VISIBLE);
            } else {
                signButton.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
            }
        } else {
            // On this path only the number, status, update date and results are filled in by the
            // response. The request-date view is not set.
            requestState();
        }

    }

    @Override
    public void onDestroy() {
        // Deletes each downloaded file by name from the app's files directory. The catch also
        // absorbs the case where no results were ever listed and the array is still null.
        super.onDestroy();

        try {
            for (String pdfLocation : mPdfLocations) {
                if (pdfLocation != null)
                    getActivity().deleteFile(pdfLocation);
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }

        // Cancels queued Volley requests whose tag equals mServicePrefix, so no callback reaches
        // this fragment after it is destroyed. After New request they were cancelled on the click:
        // the new form has sent its own under the same tag by now.
        if (!mNewRequestStarted)
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel(true) interrupts the worker thread. onCancelled then runs instead of
        // onPostExecute, so the downloaded name, if any, is not stored in mPdfLocations.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
        if (pendingRequest != null)
            pendingRequest.cancel();
    }

    @Override
    public void onClick(View v) {
        //Скрываем клавиатуру при нажатии на кнопки
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Keyboard hiding above runs first, for every clicked view.
        switch (v.getId()) {
            case R.id.download_button: {
                // A request still in processing only gets the not-ready toast, even if results
                // are listed.
                if (mRequestState.getStatus() == RequestStatus.IN_PROCESSING) {
                    Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
                    break;
                }
                // With exactly one result it downloads at once. With several it shows a chooser of
                // names. For example, with two results, tapping the second entry calls
                // downloadPdf(1).
                if (mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {

                    if (mRequestState.getResultsForDownload().length > 1) {
                        String[] docsNameList = new String[mRequestState.getResultsForDownload().length];
                        for (int i = 0; i < mRequestState.getResultsForDownload().length; i++) {
                            docsNameList[i] = mRequestState.getResultsForDownload()[i].getName(getActivity());
                        }
                        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                        dialog.setTitle(R.string.title_documents);
                        dialog.setItems(docsNameList, new AdapterView.OnItemClickListener() {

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
            }
            case R.id.new_request_button:
                // Cancels at click time, before restart sends new requests under the same tag.
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                mNewRequestStarted = true;
                FragmentActivity callingFragmentActivity = getActivity();
                // A BaseServiceActivity restarts itself. Any other host is finished and relaunched
                // with its original intent.
                if (callingFragmentActivity instanceof BaseServiceActivity) {
                    BaseServiceActivity baseService = (BaseServiceActivity) callingFragmentActivity;
                    baseService.restart();
                } else {
                    Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                }
                break;
            case R.id.assessment_button:
                // The assessment screen receives the prefix as its service id, plus the request
                // number. The back stack entry lets Back return here.
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.linearLayoutCopyRequestNumber:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed, trimmed text rather than the field, so the clipboard
                // matches what the user sees.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG);
                toast.show();
                break;
        }
    }


    /**
     * The title argument wins. Otherwise the name comes from the service catalogue, which must
     * contain mServicePrefix.
     */
    private String getServiceName() {
        if (mServiceName != null) {
            return mServiceName;
        }
        ServiceListManager serviceListManager = ServiceListManager.getInstance(getActivity());
        return serviceListManager.getServiceById(mServicePrefix).getName().toString();

    }

    @Override
    public String getActionBarTitle() {
        return getServiceName();
    }

    MgovRequest<?> pendingRequest;

    /**
     * Shows the shared dialog and fetches the state. A null response just closes the dialog. A
     * non-null one updates the views and calls getLikeStatus, whose callbacks close the dialog. An
     * error closes it and hands the VolleyError to handleHttpError.
     */
    private void requestState() {
        mDialog.show();
        ServiceRequestData.getState(getActivity(), mServicePrefix, mRequestNumber,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        // Replaces the current state even when the response is null, so a later
                        // download tap sees that null.
                        mRequestState = response;

                        if (mRequestState == null) {
                            mDialog.dismiss();
                            return;
                        }

                        // When the status is null, the status text and sign-control visibility
                        // stay as they were.
                        if ((mRequestState != null) && (mRequestState.getStatus() != null)) {
                            if (mRequestState.getStatus() == RequestStatus.PAID && signAfterPay()) {
                                signButton.setVisibility(View.VISIBLE);
                                signLayout.setVisibility(View.VISIBLE);
                            } else {
                                signButton.setVisibility(View.GONE);
                                signLayout.setVisibility(View.GONE);
                            }

                            int resId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()), "string", MGovApplication.PACKAGE_NAME);
                            mRequestStatusTextView.setText(getResources().getString(resId));
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
                        mRequestNumberTextView.setText(mRequestNumber);
                        Date date = new Date(mRequestState.getUpdatedDate());
                        mUpdateDateTextView.setText(dateFormat.format(date));

                        if (mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {
                            // A refresh allocates a fresh array, so every result is downloaded
                            // again on the next tap; the files of earlier downloads are deleted
                            // first.
                            if (mPdfLocations != null) {
                                for (String downloadedFile : mPdfLocations) {
                                    if (downloadedFile != null) {
                                        getActivity().deleteFile(downloadedFile);
                                    }
                                }
                            }
                            // Sized to the new result count. For example, a refresh going from 1
                            // to 2 results yields two empty slots.
                            mPdfLocations = new String[mRequestState.getResultsForDownload().length];
                            mDownloadButton.setVisibility(View.VISIBLE);
                            setEnablePdfButton(true);
                        }
                        // Re-reads the vote status now that the state is known. Its callbacks also
                        // dismiss the dialog shown by requestState.
                        getLikeStatus();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        mDialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), e);
                    }
                });
    }

    /**
     * The assessment button becomes visible only when the vote is AVAILABLE, the state is loaded
     * and it is not IN_PROCESSING. A null vote leaves visibility unchanged but still closes the
     * dialog. An error hides the button.
     */
    private void getLikeStatus() {
        String mIin = SharedPreferencesUtils.getIin(getActivity());
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber, mIin, new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE &&
                                    mRequestState != null &&
                                    mRequestState.getStatus() != RequestStatus.IN_PROCESSING
                                    ) {
                                Log.d("AssesmentData", "visible");
                                mAssessmentButton.setVisibility(View.VISIBLE);                            //показываем кнопку
                            } else {
                                Log.d("AssesmentData", "invisible");
                                mAssessmentButton.setVisibility(View.GONE);                            //убираем кнопку
                            }
                        }

                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null)
                        mDialog.dismiss();

                        mAssessmentButton.setVisibility(View.GONE);                            //убираем кнопку
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh re-runs requestState. The method returns true for every item.
        if (item.getItemId() == R.id.action_refresh)
            requestState();
        return true;
    }

    /**
     * Скачиваем pdf и открываем его
     */
    private void downloadPdf(int pdfIndex) {
        // Works for an index below the result count, since mPdfLocations has the same length as
        // the results array.
        Log.v("download pdf index", Integer.toString(pdfIndex));
        // An empty or null slot means not yet downloaded, so it starts a task. Spaces in the URL
        // are encoded as %20 before the request.
        if (mPdfLocations[pdfIndex] == null || mPdfLocations[pdfIndex].isEmpty()) {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), pdfIndex);
            mDownloadPdfAsyncTask.execute(mRequestState.getResultsForDownload()[pdfIndex].url.replace(" ", "%20"));
        } else {

            Log.v("open saved pdf", mPdfLocations[pdfIndex]);
            // Reopens the stored copy from the app's files directory without going to the network.
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[pdfIndex]);
        }
    }

    //SignService
    @Override
    public JSONObject getParamsForEDS() {
        // EDS, MSign and OTP signing all send the same parameters built by getParamsForOTP.
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForOTP() {
        // Carries only requestNumber. On a JSONException the trace is printed and the object is
        // still returned, possibly empty.
        JSONObject params = new JSONObject();
        try {
            params.put("requestNumber", mRequestNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * True only for an exact match with one of the seven listed prefixes. For these, a PAID
     * request shows the sign controls instead of the paid relabel and download.
     */
    private boolean signAfterPay() {
        return (
                mServicePrefix.equals("P2.10") ||
                        mServicePrefix.equals("P2.09") ||
                        mServicePrefix.equals("P2.05") ||
                        mServicePrefix.equals("P2.06") ||
                        mServicePrefix.equals("P2.08") ||
                        mServicePrefix.equals("P2.07") ||
                        mServicePrefix.equals("P40.07")

        );
    }

    /**
     * Так как в основном потоке сеть нельзя использовать, то будет запускаться скачивание в этом AsyncTask.
     */
    public class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The activity at task creation. It is used to load trust managers and to write and delete
         * files.
         */
        private Context mContext;
        private int mPdfIndex;

        /**
         * Runs on a background thread. It returns the saved file name, or an empty string on any
         * failure.
         */
        @Override
        protected String doInBackground(String... params) {
            return downloadPdfToFile(params);
        }

        /**
         * Runs on the UI thread, where it is safe to touch views.
         */
        @Override
        protected void onPostExecute(String pdfLocation) {
            handleDownloadedPdf(pdfLocation);
        }

        @Override
        protected void onCancelled(String pdfLocation) {
            loadingPDF(false);
        }

        public DownloadPdfAsyncTask(Context context, int index) {
            mContext = context;
            mPdfIndex = index;
        }

        /**
         * true disables download, assessment, new request and refresh, and swaps the label for the
         * spinner. false re-enables all of them, whatever state they had before.
         */
        private void loadingPDF(boolean value) {
            mDownloadButton.setEnabled(!value);

            if (value) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
                mAssessmentButton.setEnabled(false);
                mNewRequestButton.setEnabled(false);
                refreshItem.setEnabled(false);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
                mAssessmentButton.setEnabled(true);
                mNewRequestButton.setEnabled(true);
                refreshItem.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        protected String downloadPdfToFile(String... params) {
            String fileName = "";
            InputStream responseBody = null;
            OutputStream output = null;
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Request.Builder requestBuild = new Request.Builder();
                // Any URL containing "https" anywhere takes this path. It builds a TLS context
                // from trust managers loaded from the pki_rsa raw resource, treats the first one
                // as the X509TrustManager, and turns off redirect following.
                if (params[0].contains("https")) {
                    SSLContext ctx = SSLContext.getInstance("SSL");
                    TrustManager[] trustManagers = AppKeyStore.getTrustManagers(mContext, R.raw.pki_rsa);
                    ctx.init(null, trustManagers, new SecureRandom());
                    builder.sslSocketFactory(ctx.getSocketFactory(), (X509TrustManager) trustManagers[0]);
                    builder.followRedirects(false);
                    builder.followSslRedirects(false);
                }
                requestBuild.url(params[0]);
                // Runs synchronously on this worker thread.
                okhttp3.Response response = builder.build().newCall(requestBuild.build()).execute();
                // The body stream is taken before the status check, so the finally block also
                // closes it for a non-2xx response.
                responseBody = response.body().byteStream();
                // A non-2xx status goes to the catch, so the method returns an empty string.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }

                // For request number 123 this gives document_123_<current millis>.pdf. The
                // timestamp keeps repeated downloads from overwriting each other.
                fileName = String.format(Locale.getDefault(), "document_%s_%s.pdf", mRequestNumber, Long.toString(new Date().getTime()));
                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte buffer[] = new byte[1024];
                while (true) {
                    int count = responseBody.read(buffer);
                    if (count == -1)
                        break;
                    output.write(buffer, 0, count);
                }
                output.flush();
                output.close();
                responseBody.close();

            } catch (Exception e) {
                // The name is non-empty only if failure came after naming the file. The partial
                // file is then removed and the name cleared so the caller sees a failure.
                if (!fileName.isEmpty()) {
                    mContext.deleteFile(fileName);
                    fileName = "";
                }
                Log.e("erro", "Pdf download failed", e);
            } finally {
                closeQuietly(output);
                closeQuietly(responseBody);
            }
            return fileName;
        }

        /**
         * On success, any file already stored for this index is deleted and replaced by the new
         * one, then opened. An empty name shows the technical-error dialog instead.
         */
        protected void handleDownloadedPdf(String pdfLocation) {
            super.onPostExecute(pdfLocation);
            loadingPDF(false);
            if (!pdfLocation.isEmpty()) {

                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }
                mPdfLocations[mPdfIndex] = pdfLocation;
                Log.v("", mPdfLocations[mPdfIndex]);
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
            } else {
                final CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.dialog_title_error);
                dialog.setMessage(R.string.dialog_technical_error);
                dialog.show();
            }
        }
    }
}
