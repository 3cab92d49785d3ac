/*
 * Shows the outcome of a submitted service request and lets the user act on it. It fetches the
 * request's state, shows its number, status and date, and offers buttons to start a new request,
 * copy the number, download result PDFs, rate the service and cancel an approved registration.
 * requestState drives the screen: its Volley callback stores the fresh RequestState, updates the
 * views and the cancel button, then chains into getLikeStatus. getLikeStatus sets the assessment
 * button and moves the ViewSwitcher from its loading child (0) to the content child (1).
 * Downloaded PDFs are tracked per result index in mPdfLocations, filled by DownloadPdfAsyncTask
 * and reused on later taps; onDestroy deletes them and cancels pending work.
 */
package kz.fentabex.egov.mgov.fragment.s2501;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.RegistrationStateBuilder;
import kz.fentabex.egov.mgov.model.RegistrationStatus;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used to look up the service name, sent with every state, cancel and vote call, and passed to
     * cancelAll in onDestroy, which treats it as the request-queue tag.
     */
    private String mServicePrefix;
    private String mRequestNumber;
    /**
     * Starts as the state passed in the arguments and is replaced by every successful requestState
     * response, even a null one.
     */
    private RequestState mRequestState;

    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mCancelButton;

    private TextView mServiceNameTextView;
    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private TextView mRequestDateTextView;
    private TextView mTextViewDownloadPDF;

    private RelativeLayout mAssessmentButton;
    /**
     * Only the most recently started download is held here, so only that one can be cancelled in
     * onDestroy.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * Assigned in onCreateOptionsMenu; loadingPDF enables and disables it while a download runs.
     */
    private MenuItem mRefreshItem;
    private LoadingIcon mLoadingPDFIcon;
    private ViewSwitcher mViewSwitcher;
    /**
     * One slot per downloadable result, at the same index as getResultsForDownload(). Each slot
     * holds the file name (relative to getFilesDir) of that result's saved PDF, or null while it
     * has not been downloaded.
     */
    private String[] mPdfLocations;

    private LinearLayout mCopyRequestNumber;

    /**
     * Puts state, number and prefix into the arguments bundle so they survive fragment
     * re-creation; onCreate reads them back under the same keys.
     */
    public static ResultFragment newInstance(RequestState requestState, String requestNumber, String servicePrefix) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, requestState);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, which then
     * gets its data from the restored arguments.
     */
    public ResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the bundle built by newInstance; without it getArguments returns null and these
        // reads throw.
        mRequestState = (RequestState) getArguments().getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_25_01_result, container, false);
        ((BaseServiceActivity) getActivity()).showHeader(false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        mTextViewDownloadPDF = (TextView) rootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) rootView.findViewById(R.id.loadingPDFIcon);

        mRequestNumberTextView = (TextView) rootView.findViewById(R.id.request_number_textview);
        mRequestStatusTextView = (TextView) rootView.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) rootView.findViewById(R.id.request_date);
        mServiceNameTextView = (TextView) rootView.findViewById(R.id.textViewServiceName);
        // The name comes from the service list looked up by mServicePrefix, while the action bar
        // title uses a fixed service id.
        mServiceNameTextView.setText(getServiceName());

        mNewRequestButton = (RelativeLayout) rootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mDownloadButton = (RelativeLayout) rootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mAssessmentButton = (RelativeLayout) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        mCancelButton = (RelativeLayout) rootView.findViewById(R.id.cancel_register_button);
        mCancelButton.setOnClickListener(this);

        mCopyRequestNumber = (LinearLayout) rootView.findViewById(R.id.linearLayoutCopyRequestNumber);
        mCopyRequestNumber.setOnClickListener(this);

        // Starts disabled; onStart, onViewCreated and requestState enable it once downloadable
        // results are known.
        setEnablePdfButton(false);
        if (mRequestState != null && mRequestState.getResultsForDownload() != null &&
                mRequestState.getResultsForDownload().length > 0) {
            mDownloadButton.setVisibility(View.VISIBLE);
            // Created only when absent, so file names already saved in this fragment instance are
            // kept when its view is rebuilt.
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            }
        }


        // A fresh state is fetched even when one was passed in; the loading child stays visible
        // until getLikeStatus answers.
        requestState();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-evaluated on every start: enabled exactly when the current state has at least one
        // downloadable result.
        setEnablePdfButton(mRequestState != null && mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRequestNumberTextView.setText(mRequestNumber);

        if (mRequestState != null) {
            if (mRequestState.getStatus() != null) {

                // The status enum's name, lowercased, is looked up as a string resource name, so
                // every status value needs a string resource with that lowercased name. For
                // example, ACCEPTED maps to the resource named accepted.
                int resourceId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()), "string",
                        MGovApplication.PACKAGE_NAME);

                mRequestStatusTextView.setText(getResources().getString(resourceId));
            }


            // Formats the update time as day-month-year, a bar, then 24-hour time; a time of 9:05
            // shows as 09:05 after the date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
            // getUpdatedDate is treated as milliseconds since the epoch.
            Date date = new Date(mRequestState.getUpdatedDate());
            mRequestDateTextView.setText(dateFormat.format(date));

            // For ACCEPTED the looked-up status text is replaced by status_paid, and download is
            // offered.
            if (mRequestState.getStatus() == RequestStatus.ACCEPTED) {
                mRequestStatusTextView.setText(getActivity().getString(R.string.status_paid));
                setEnablePdfButton(true);
                mDownloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With no state passed in, another fetch is started from here.
            requestState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // If no results were ever available the array is still null, and the resulting
            // exception is caught and logged here, as is any failed delete.
            for (String temp : mPdfLocations) {
                if (temp != null) {
                    getActivity().deleteFile(temp);
                }
            }
        } catch (Exception ignored) {
            Log.v("Pdf remove", "Can't remove pdf");
        }

        if (mDownloadPdfAsyncTask != null) {
            // cancel(true) lets the framework interrupt the background thread of a download still
            // running; finished tasks are left alone.
            if (mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mDownloadPdfAsyncTask.cancel(true);
            }
        }

        // Drops queued Volley requests with this tag so their listeners do not touch views after
        // destruction.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public String getActionBarTitle() {
        // The title always uses the P25_01 service entry, whatever mServicePrefix holds.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P25_01.get()).getName().toString();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        mRefreshItem = menu.findItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh reloads the state and shows the loading child again.
            requestState();
        }

        // Every menu item is reported as handled, not only refresh.
        return true;
    }


    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any click hides the soft keyboard first, using the clicked view's window token.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.new_request_button:
                // Re-launches the hosting activity with its own launch intent: the intent is taken
                // before finish, then started again to give a fresh form.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;

            case R.id.download_button:
                // A request still being processed has no file yet, so only a toast is shown.
                if (mRequestState.getStatus() == RequestStatus.IN_PROCESSING) {
                    Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (mRequestState.getResultsForDownload() != null &&
                        mRequestState.getResultsForDownload().length > 0) {

                    // With several results the user picks one from a list dialog; the clicked
                    // position i is used directly as the result index and the mPdfLocations slot.
                    if (mRequestState.getResultsForDownload().length > 1) {
                        final String[] downloadItemList = new String[mRequestState.getResultsForDownload().length];

                        for (int count = 0; count < mRequestState.getResultsForDownload().length; count++) {
                            downloadItemList[count] = mRequestState.getResultsForDownload()[count].getName(getActivity());
                        }

                        final CustomDialog documentDialog = new CustomDialog(getActivity(), 2);
                        documentDialog.setTitle(R.string.title_documents);
                        documentDialog.setItems(downloadItemList, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                downloadPdf(i);
                                documentDialog.dismiss();
                            }
                        });

                        documentDialog.show();

                    } else {
                        // A single result is always index 0, so it downloads or opens without a
                        // dialog.
                        downloadPdf(0);
                    }
                }
                break;

            case R.id.linearLayoutCopyRequestNumber:

                // Copies the number as shown on screen, trimmed, rather than the field value.
                String stringRequestNumber = mRequestNumberTextView.getText().toString().trim();

                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copy", stringRequestNumber);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), getString(R.string.requestNumberCode),
                        Toast.LENGTH_LONG).show();

                break;

            case R.id.assessment_button:
                Bundle data = new Bundle();
                // The assessment screen receives the prefix under the service-id key.
                data.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                data.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(data);
                // Replaces the container content and adds to the back stack, so Back returns to
                // this result screen.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, assessmentFragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.cancel_register_button:
                final RequestState.ProcessInfo[] processInfos = mRequestState.getApprovalProcessInfos();

                // Cancelling needs the first approval process's own request number; if it is
                // missing or empty, an error dialog is shown instead of the confirmation.
                if (processInfos != null && processInfos.length != 0 && processInfos[0].getRequestNumber() != null &&
                        !processInfos[0].getRequestNumber().isEmpty()) {

                    CustomDialog customDialog = new CustomDialog(getActivity(), 1);
                    customDialog.setMessage(R.string.cancel_operation_confirmation_message_body);
                    customDialog.setTitle(R.string.cancel_operation_confirmation_message_title);
                    customDialog.show();

                    customDialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View dialog) {
                            // Runs only after the user confirms. It sends both the main request
                            // number and the first process's request number, with the body from
                            // getJsonParams.
                            ServiceRequestData.cancelServiceRegistration(getActivity(), mServicePrefix,
                                    mRequestNumber, processInfos[0].getRequestNumber(), getJsonParams(),
                                    new Response.Listener<RegistrationStateBuilder>() {
                                        @Override
                                        public void onResponse(RegistrationStateBuilder stateBuilder) {
                                            // The response can arrive after the fragment is
                                            // detached; getString and dialogs need an attached
                                            // activity, so the callback stops early.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            if (stateBuilder != null && stateBuilder.isSuccess()) {
                                                // Hiding the button after a successful cancel stops
                                                // the user from sending it again.
                                                mCancelButton.setVisibility(View.GONE);
                                            } else {
                                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            GlobalUtils.handleHttpError(getActivity(), error);
                                        }
                                    });
                        }
                    });


                    customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog sends no request.
                            dialog.dismiss();
                        }
                    });

                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
                break;
        }

    }

    /**
     * Opens the saved file when this index already has a name; otherwise it starts a download. For
     * example, position 1 with an empty slot downloads result 1, and spaces in its URL become %20,
     * so "a b.pdf" turns into "a%20b.pdf".
     */
    private void downloadPdf(int position) {
        Log.v("download pdf index", Integer.toString(position));
        if (mPdfLocations[position] != null && !mPdfLocations[position].isEmpty()) {
            Log.v("open saved pdf", mPdfLocations[position]);
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[position]);
        } else {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), position);
            mDownloadPdfAsyncTask.execute(new String[]{mRequestState.getResultsForDownload()[position].url.replace(" ","%20")});
        }
    }


    private void requestState() {
        // Shows the loading child until the chained vote-status call or an error switches to child
        // 1.
        mViewSwitcher.setDisplayedChild(0);
        ServiceRequestData.getState(getActivity(), mServicePrefix, mRequestNumber,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState requestState) {
                        mRequestState = requestState;

                        // Status text is updated only when both the state and its status are
                        // non-null.
                        boolean status = mRequestState != null;
                        status = status && mRequestState.getStatus() != null;

                        if (status) {
                            int resourceId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()), "string",
                                    MGovApplication.PACKAGE_NAME);
                            mRequestStatusTextView.setText(getResources().getString(resourceId));
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
                        if (mRequestState != null) {
                            mRequestDateTextView.setText(dateFormat.format(new Date(mRequestState.getUpdatedDate())));
                        }
                        mRequestNumberTextView.setText(mRequestNumber);

                        // Download is enabled only for a non-empty result list; an empty or
                        // missing list leaves the button as it was.
                        if (mRequestState != null && mRequestState.getResultsForDownload() != null &&
                                mRequestState.getResultsForDownload().length > 0) {

                            // A new, empty array sized to the current list of downloadable results
                            // is started only when none exists or the number of results changed.
                            if (mPdfLocations == null || mPdfLocations.length != mRequestState.getResultsForDownload().length) {
                                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
                            }
                            mDownloadButton.setVisibility(View.VISIBLE);
                            setEnablePdfButton(true);
                        }

                        // Cancellation is offered only for APPROVED; a null state or any other
                        // status hides the button.
                        if (mRequestState == null || mRequestState.getStatus() != RequestStatus.APPROVED) {
                            mCancelButton.setVisibility(View.GONE);
                        } else {
                            mCancelButton.setVisibility(View.VISIBLE);
                        }

                        // Chained so the loading child stays up until the vote status is known as
                        // well.
                        getLikeStatus();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the content child is shown without calling getLikeStatus, so
                        // the assessment button keeps its earlier visibility.
                        GlobalUtils.handleHttpError(getActivity(), error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Builds the cancel request body: actionCode set to REJECTED and confirmTypeCode set to
     * WITHOUT_EDS.
     */
    private JSONObject getJsonParams() {
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("actionCode", RequestStatus.REJECTED);
            jsonParams.put("confirmTypeCode", RegistrationStatus.WITHOUT_EDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParams;
    }

    private String getServiceName() {
        // The lookup by mServicePrefix must find a service, or getName is called on its result
        // regardless.
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    private void setEnablePdfButton(boolean enable) {
        // The enabled state and the label colour are changed together, so a disabled button also
        // looks disabled.
        mDownloadButton.setEnabled(enable);
        mTextViewDownloadPDF.setTextColor(enable ? getResources().getColor(R.color.text_color) :
                getResources().getColor(R.color.text_color_disabled));
    }

    private void getLikeStatus() {
        // Asks whether the current user, identified by the IIN stored in shared preferences, may
        // still rate this request.
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus status) {
                        // A null status leaves the assessment button as it was; otherwise it shows
                        // only for AVAILABLE on a request that is not IN_PROCESSING.
                        if (status != null) {
                            if (status == VoteStatus.AVAILABLE && mRequestState != null
                                    && mRequestState.getStatus() != RequestStatus.IN_PROCESSING) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        // Both the success path and the error path reveal the content child.
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the vote status cannot be fetched, rating is not offered.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Non-static inner class so the task can reach the fragment's views and mPdfLocations. It
     * downloads on a background thread, then opens the file or shows an error on the main thread;
     * raw AsyncTask types mean Object parameters and result.
     */
    public class DownloadPdfAsyncTask extends AsyncTask {
        private Context mContext;
        private int mPdfIndex;

        public DownloadPdfAsyncTask(Context context, int index) {
            mContext = context;
            mPdfIndex = index;
        }


        /**
         * While loading, the spinner replaces the label and the other buttons and the refresh item
         * are disabled, so no refresh can replace the state during a download. mRefreshItem must
         * already be set by the options menu.
         */
        private void loadingPDF(boolean isLoading) {
            mDownloadButton.setEnabled(!isLoading);
            if (isLoading) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
                mAssessmentButton.setEnabled(false);
                mNewRequestButton.setEnabled(false);
                mRefreshItem.setEnabled(false);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
                mAssessmentButton.setEnabled(true);
                mNewRequestButton.setEnabled(true);
                mRefreshItem.setEnabled(true);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }


        @Override
        protected Object doInBackground(Object[] inputFileUrl) {
            // The cast holds because downloadPdf passes a String[] as the varargs array itself.
            return downloadPdfFile((String[]) inputFileUrl);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDownloadResult((String) result);
        }

        /**
         * Returns the saved file's name inside the app's files directory, or an empty string on
         * any failure.
         */
        protected String downloadPdfFile(String... inputFileUrl) {
            String pdfLocalPath = "";
            okhttp3.Response response = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                Request.Builder requestBuilder = new Request.Builder();

                // For any URL containing "https", the client uses an SSL context built from the
                // trust managers that AppKeyStore makes from the bundled pki_rsa resource; the
                // first one is cast to X509TrustManager.
                if (inputFileUrl[0].contains("https")) {
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    TrustManager[] trustAllCerts = AppKeyStore.getTrustManagers(mContext,
                            R.raw.pki_rsa);
                    sslContext.init(null, trustAllCerts, new SecureRandom());
                    httpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustAllCerts[0]);
                    // With redirects off, a 3xx answer is not successful and ends up on the
                    // failure path.
                    httpClientBuilder.followRedirects(false);
                    httpClientBuilder.followSslRedirects(false);
                }

                requestBuilder.url(inputFileUrl[0]);

                OkHttpClient client = httpClientBuilder.build();
                Call call = client.newCall(requestBuilder.build());
                response = call.execute();
                if (!response.isSuccessful()) {
                    // Any non-2xx code becomes an IOException, so the catch block handles it like
                    // a network error.
                    throw new IOException("HTTP " + response.code());
                }
                inputStream = response.body().byteStream();
                // The request number and the current millisecond time make the name: request R1 at
                // time 123456 gives document_R1_123456.pdf.
                pdfLocalPath = String.format(Locale.getDefault(), "document_%s_%s.pdf",
                        mRequestNumber, Long.toString(new Date().getTime()));
                // The file is private to the app; onDestroy and showDownloadResult delete it later
                // by this same name.
                outputStream = mContext.openFileOutput(pdfLocalPath, Context.MODE_PRIVATE);

                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the body.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e("erro", "PDF download failed", e);
                closeQuietly(outputStream);
                // A partly written file is deleted, and the empty path tells the caller that the
                // download failed.
                if (!pdfLocalPath.isEmpty()) {
                    mContext.deleteFile(pdfLocalPath);
                }
                pdfLocalPath = "";
            } finally {
                // closeQuietly ignores null and already closed streams, so closing again here
                // after success or failure is harmless.
                closeQuietly(outputStream);
                closeQuietly(inputStream);
                closeQuietly(response != null ? response.body() : null);
            }
            return pdfLocalPath;
        }

        /**
         * Runs on the main thread: it restores the buttons, then opens the new file or shows a
         * technical error dialog.
         */
        protected void showDownloadResult(String result) {
            super.onPostExecute(result);
            loadingPDF(false);
            if (!result.isEmpty()) {
                // An earlier download for the same index is deleted, so each slot keeps only its
                // latest file.
                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }

                mPdfLocations[mPdfIndex] = result;
                Log.v("", mPdfLocations[mPdfIndex]);
                // The full path is the files directory, a separator, then the stored name.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
            } else {
                CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                errorDialog.setTitle(R.string.dialog_title_error);
                errorDialog.setMessage(R.string.dialog_technical_error);
                errorDialog.show();
            }
        }
    }


}
