/*
 * Shows the outcome of one submitted request: its number, the date passed in, a status line set to
 * approved once the server reports completion, and actions to start a new request, rate the
 * service, copy the number or open result documents. Status comes from UserData.getRequestStatus
 * when no state is held yet, or when the refresh menu item is chosen. When the response lists
 * documents, mPdfLocations is reset to one slot per document. DownloadPdfAsyncTask writes each PDF
 * to app-private storage and records its name in the matching slot, so a later tap opens the saved
 * copy. onDestroy deletes recorded files and cancels queued requests tagged with the service
 * prefix.
 */
package kz.fentabex.egov.mgov.fragment.s702;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.RequestCompleteInformationDictionary;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    private TextView mServiceNameTextView;
    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private Button mAssessmentButton;
    private LinearLayout copyRequestNumber;
    private TextView mRequestDateTextView;
    private TextView mUpdateDateTextView;
    private MenuItem refreshItem;

    /**
     * Latest status response. It stays null until the first response arrives, and most click and
     * lifecycle paths check it before showing downloads or the approved status.
     */
    private RequestCompleteInformationDictionary mRequestState;
    /**
     * One entry per downloadable document, indexed like the server's download list. Each entry is
     * null until that document is saved, then holds the file name inside the app's files
     * directory.
     */
    private String[] mPdfLocations;
    private String mServicePrefix;
    private String mRequestNumber;
    private String mRequestDate;

    private MgovRequest<?> request;
    /**
     * Most recent download task, kept so onStop can cancel it while it is running.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    private ProgressDialog mDialog;
    /**
     * Last vote status received by getLikeStatus. requestState reads it to decide whether to show
     * the assessment button when the two responses arrive in either order.
     */
    private VoteStatus mVoteStatus;

    /**
     * Packs the three strings into the arguments bundle. onCreate reads them back through
     * getArguments() without a null check, so the fragment needs arguments set this way.
     */
    public static ResultFragment newInstance(String requestNumber, String dateInformation, String servicePrefix) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_DATE_INFORMATION, dateInformation);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and refreshItem, which loadingPDF
        // enables and disables, is never assigned.
        setHasOptionsMenu(true);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mRequestDate = getArguments().getString(ExtrasUtils.EXTRA_DATE_INFORMATION);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_7_02_result, container, false);

        ((BaseServiceActivity) getActivity()).showHeader(false);

        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);
        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestStatusTextView = (TextView) view.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);
        mUpdateDateTextView = (TextView) view.findViewById(R.id.request_update_date);
        mServiceNameTextView = (TextView) view.findViewById(R.id.textViewServiceName);
        mServiceNameTextView.setText(getServiceName());

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        copyRequestNumber = (LinearLayout) view.findViewById(R.id.linearLayoutCopyRequestNumber);
        copyRequestNumber.setOnClickListener(this);

        // The download button starts disabled. It is enabled only once a state with downloads is
        // held, by onStart, onViewCreated or requestState.
        setEnablePdfButton(false);

        // When the view is rebuilt while the instance keeps its fields, such as on return from the
        // back stack, the held state shows the button again. An existing mPdfLocations is kept so
        // that saved files are reused.
        if (mRequestState != null
                && mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0) {
            mDownloadButton.setVisibility(View.VISIBLE);
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.GetDownloadsLength()];
            }
        }

        // Created here because onViewCreated's requestState and the getLikeStatus callbacks use
        // it. Touching outside does not close it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        // The pattern gives day-month-year, a bar, then 24-hour time. The update field shows the
        // current time; the request field shows the date passed in the arguments.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        Date currTime = new Date();
        mUpdateDateTextView.setText(format.format(currTime));
        mRequestDateTextView.setText(mRequestDate);

        // Starts the vote-status request in parallel with the status request. Its callbacks also
        // dismiss mDialog.
        getLikeStatus();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This does not check completed, so a held state with downloads that is not yet completed
        // enables the button, and a tap then only shows the no_pdf toast.
        setEnablePdfButton(mRequestState != null && mRequestState.resultsForDownload != null &&
                mRequestState.GetDownloadsLength() > 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view field is assigned by now.
        mRequestNumberTextView.setText(mRequestNumber);

        // A held state is shown directly and only the update time is refreshed. With no state, the
        // status is fetched from the server.
        if (mRequestState != null) {
            if (mRequestState.completed) {

                mRequestStatusTextView.setText(getResources().getString(R.string.approved));
                setEnablePdfButton(true);
                mDownloadButton.setVisibility(View.VISIBLE);
            }
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
            Date currTime = new Date();
            mUpdateDateTextView.setText(format.format(currTime));

        } else {
            requestState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Deletes every document saved during this fragment's life. Any exception is logged
            // and does not stop the cancel below.
            for (String downloadedFile : mPdfLocations) {
                if (downloadedFile != null) {
                    getActivity().deleteFile(downloadedFile);
                }
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }

        // Volley cancels every queued request whose tag equals mServicePrefix, so their listeners
        // do not run against a destroyed fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        // Kept so loadingPDF can disable refresh while a download runs.
        refreshItem = menu.findItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            requestState();
        }
        // Returns true for every item, so no menu selection is passed on to the activity.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running download is cancelled; a cancelled task does not reach onPostExecute, so
        // its onCancelled runs loadingPDF(false) instead.
        if(mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            mDownloadPdfAsyncTask.cancel(true);
        }

        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getServiceName();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any action.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.new_request_button:
                // Finishes the hosting activity and starts it again with its own intent, so the
                // service flow begins anew.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.download_button:
                // The download button is enabled only after a state is held, so mRequestState is
                // set whenever this click arrives.
                if (!mRequestState.completed) {
                    Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mRequestState.resultsForDownload == null || mRequestState.GetDownloadsLength() <= 0) return;

                // With several documents the user picks one by name, and the list position is the
                // download index. For example, with three documents, choosing the second calls
                // downloadPdf(1). A single document is opened directly.
                if (mRequestState.GetDownloadsLength() > 1) {
                    String[] items = new String[mRequestState.GetDownloadsLength()];

                    for (int i = 0; i < mRequestState.GetDownloadsLength(); i++) {
                        items[i] = mRequestState.getName(getActivity(), i);
                    }

                    final CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.title_documents);
                    customDialog.setItems(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            downloadPdf(position);
                            customDialog.dismiss();
                        }
                    });
                    customDialog.show();

                } else {
                    downloadPdf(0);
                }
                break;
            case R.id.assessment_button:
                // Passes the service prefix under the service-id key together with the request
                // number. Adding the transaction to the back stack lets back return to this
                // fragment.
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);
                AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, assessmentFragment)
                        .addToBackStack(null)
                        .commit();

                break;
            case R.id.linearLayoutCopyRequestNumber:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text of the number view, which holds mRequestNumber.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * A recorded, non-empty name is opened from the files directory. Otherwise a download task
     * starts with spaces in the URL encoded, so ".../my doc.pdf" becomes ".../my%20doc.pdf". Only
     * spaces are changed.
     */
    private void downloadPdf(int index) {
        Log.v("download pdf index", Integer.toString(index));
        if (mPdfLocations[index] != null && !(mPdfLocations[index].isEmpty())) {
            Log.v("open saved pdf", mPdfLocations[index]);
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[index]);
        } else {
            // While this task runs, loadingPDF(true) keeps the download button disabled, so the UI
            // cannot start a second task.
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), index);
            mDownloadPdfAsyncTask.execute(mRequestState.GetUrl(index).replace(" ", "%20"));
        }
    }

    /**
     * Non-static inner class: it updates this fragment's views and mPdfLocations. It takes one URL
     * and yields the saved file name, or "" on failure.
     */
    public class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {

        private Context mContext;
        private int mPdfIndex;

        public DownloadPdfAsyncTask(Context context, int pdfIndex) {
            mContext = context;
            mPdfIndex = pdfIndex;
        }

        /**
         * A download swaps the label for the spinner and disables the download, assessment,
         * new-request and refresh controls. false restores them. refreshItem must already be set
         * by onCreateOptionsMenu.
         */
        private void loadingPDF(boolean value) {
            mDownloadButton.setEnabled(!value);
            if (value == true) {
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

        @Override
        protected String doInBackground(String... files) {
            // Runs off the main thread. Only the first URL is used.
            return downloadPdfFile(files);
        }

        /**
         * Returns the stored file name, or "" when the download fails at any point. A partly
         * written file is deleted before returning.
         */
        protected String downloadPdfFile(String... files) {
            String fileName = "";
            String storedName = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            okhttp3.Response response = null;
            try {

                // Plain http URLs use the builder's defaults.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Request.Builder requestBuilder = new Request.Builder();

                // For https URLs the socket factory uses trust managers built from the bundled
                // pki_rsa resource. Redirects are not followed, so a redirect response counts as
                // a failure.
                if (files[0].contains("https")) {
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    TrustManager[] trustManagers = AppKeyStore.getTrustManagers(mContext, R.raw.pki_rsa);
                    sslContext.init(null, trustManagers, new SecureRandom());
                    builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
                    builder.followRedirects(false);
                    builder.followSslRedirects(false);
                }
                requestBuilder.url(files[0]);
                response = builder.build().newCall(requestBuilder.build()).execute();
                // A non-2xx response returns "" before any file is opened, so storedName stays
                // null and finally deletes nothing. The return still runs finally, which closes
                // the response.
                if (!response.isSuccessful()) {
                    return fileName;
                }
                inputStream = response.body().byteStream();

                // The name is built from the request number and the current time in milliseconds,
                // so request 42 at time 1000 gives "document_42_1000.pdf". Repeat downloads
                // therefore get distinct names.
                storedName = String.format(Locale.getDefault(),"document_%s_%s.pdf", mRequestNumber, Long.toString((new Date()).getTime()));
                // The file goes to the app's private files directory, the same directory openPdf
                // is later given.
                outputStream = mContext.openFileOutput(storedName, Context.MODE_PRIVATE);

                // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                // fileName is set only after the whole body is written and the stream closed. A
                // non-empty value is therefore the success signal that finally and
                // openDownloadedPdf rely on.
                fileName = storedName;

            } catch (Exception e) {
                Log.e("erro", "Pdf download failed", e);
            } finally {
                closeQuietly(outputStream);
                closeQuietly(inputStream);
                closeQuietly(response);
                // A stored name with an empty result means the file was created but the copy
                // failed, so the partial file is removed.
                if (storedName != null && fileName.isEmpty()) {
                    mContext.deleteFile(storedName);
                }
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String pdfFileUri) {
            // Runs on the main thread, and only when the task was not cancelled.
            openDownloadedPdf(pdfFileUri);
        }

        @Override
        protected void onCancelled(String pdfFileName) {
            // After cancellation only the controls are restored; nothing is opened or recorded.
            loadingPDF(false);
        }

        protected void openDownloadedPdf(String pdfFileName) {
            super.onPostExecute(pdfFileName);

            loadingPDF(false);
            // For example, a download for slot 1 that returns "document_42_1000.pdf" deletes any
            // file already recorded in slot 1, records the new name and opens it. An empty result
            // shows the technical-error dialog.
            if (!pdfFileName.isEmpty()) {
                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }

                mPdfLocations[mPdfIndex] = pdfFileName;
                Log.v("", mPdfLocations[mPdfIndex]);
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
            } else {
                final CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }
    }

    private void requestState() {
        // Queries with the P7_02 prefix rather than mServicePrefix.
        mDialog.show();
        UserData.getRequestStatus(getActivity(), ServicePrefixEnum.P7_02.get(), mRequestNumber,
                new Response.Listener<RequestCompleteInformationDictionary>() {
                    @Override
                    public void onResponse(RequestCompleteInformationDictionary response) {

                        // Stored before the status check, so an error response also replaces the
                        // held state.
                        mRequestState = response;
                        mDialog.dismiss();
                        // An error status shows the response's string form in a dialog and leaves
                        // the views as they were.
                        if (response.status.equals(RequestCompleteInformationDictionary.ErrorCode)) {

                            final CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                            customDialog.setTitle(getString(R.string.tech_error));
                            customDialog.setMessage(response.toString());
                            customDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                            customDialog.show();

                        } else {
                            // A request that is not completed leaves the status text, update time
                            // and buttons unchanged.
                            if (!response.completed) {
                                return;
                            } else {
                                if (mRequestState != null) {
                                    mRequestStatusTextView.setText(getResources().getString(R.string.approved));
                                }
                                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
                                Date currTime = new Date();
                                mUpdateDateTextView.setText(format.format(currTime));

                                // Covers the case where the vote status arrived first.
                                // getLikeStatus covers the opposite order.
                                if (mVoteStatus == VoteStatus.AVAILABLE) {
                                    mAssessmentButton.setVisibility(View.VISIBLE);
                                }

                                if (mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0) {

                                    // Files of earlier downloads are deleted before a fresh array
                                    // drops their recorded names.
                                    if (mPdfLocations != null) {
                                        for (String downloadedFile : mPdfLocations) {
                                            if (downloadedFile != null) {
                                                getActivity().deleteFile(downloadedFile);
                                            }
                                        }
                                    }
                                    // One null slot per document, so each one is downloaded again
                                    // on its next tap.
                                    mPdfLocations = new String[mRequestState.GetDownloadsLength()];
                                    mDownloadButton.setVisibility(View.VISIBLE);
                                    setEnablePdfButton(true);
                                }
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shared handling for network and HTTP failures, after the loading dialog
                        // is closed.
                        mDialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }

    /**
     * Sends the request number with the getIin value from shared preferences.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), ServicePrefixEnum.P7_02.get(),
                mRequestNumber, SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null response leaves mVoteStatus and the button unchanged.
                        if (response != null) {
                            mVoteStatus = response;
                            // The button is shown only when voting is AVAILABLE and the held state
                            // is completed. Any other combination hides it.
                            if (response == VoteStatus.AVAILABLE && mRequestState != null && mRequestState.completed) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        // This is the same dialog requestState shows, so whichever response
                        // arrives first closes it.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // On failure the button is hidden, but mVoteStatus keeps its earlier
                        // value.
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
        );
    }

    private String getServiceName() {
        // Looks up the service by mServicePrefix. The result serves as both the action bar title
        // and the header text.
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    /**
     * Besides enabling the button, switches the label colour between the normal and disabled text
     * colours.
     */
    private void setEnablePdfButton(boolean enabled) {
        mDownloadButton.setEnabled(enabled);
        mTextViewDownloadPDF.setTextColor(enabled ? getResources().getColor(R.color.text_color) :
                getResources().getColor(R.color.text_color_disabled));
    }
}
