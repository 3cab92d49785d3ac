/*
 * Displays a found SR_05 document and lets the user download it as a PDF in one of the offered
 * languages. The document arrives serialized in the arguments from newInstance and is read in
 * onCreate. onCreateView fills the name, creation date and the time the screen was built. On the
 * download button a dialog lists the document's languages. Picking one starts
 * DownloadPdfAsyncTask, which saves the file into app-private storage and then opens it or shows
 * an error. onStop cancels a running download. The new-request button restarts the hosting
 * activity with its original intent.
 */
package kz.fentabex.egov.mgov.fragment.sr05;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.DocsEGov;
import kz.fentabex.egov.mgov.model.DocsEGovUrl;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class ResultDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTextViewServiceName;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mNewRequestButton;
    private TextView mCreationDate;
    private TextView mUserName;
    private TextView mUpdateDateTextView;
    private MenuItem refreshItem;
    private CustomDialog mLanguagesDialog;
    private DocsEGov mDocEGov;
    /**
     * Kept so onStop can cancel the download; it is replaced each time a language is picked.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * IIN and request number are stored in the arguments alongside the document, but only the
     * document is read back in this class.
     */
    public static ResultDetailFragment newInstance(DocsEGov docsEGov, String iin, String requestNumber) {
        ResultDetailFragment fragment = new ResultDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_DOC_ITEM, docsEGov);
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, mDocEGov stays null and onCreateView throws when it reads
            // the user name, so the fragment must be built through newInstance.
            mDocEGov = (DocsEGov)getArguments().getSerializable(ExtrasUtils.EXTRA_DOC_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setHasOptionsMenu(false);

        View mainLayoutView = inflater.inflate(R.layout.fragment_service_sr_05_result, container, false);

        mTextViewServiceName = (TextView) mainLayoutView.findViewById(R.id.textViewServiceName);
        mTextViewServiceName.setText(getActionBarTitle());

        mTextViewDownloadPDF = (TextView) mainLayoutView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) mainLayoutView.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) mainLayoutView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mUserName = (TextView) mainLayoutView.findViewById(R.id.user_name_textview);
        mCreationDate = (TextView) mainLayoutView.findViewById(R.id.creation_date_text_view);
        mUpdateDateTextView = (TextView) mainLayoutView.findViewById(R.id.request_update_date);

        mUserName.setText(mDocEGov.userName);
        // Pattern gives day-month-year, then a bar, then 24-hour time, formatted in the device
        // locale. A missing creation date shows an empty string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        mCreationDate.setText(mDocEGov.creationDate != null ? dateFormat.format(mDocEGov.creationDate) : "");
        // The update time is the moment the view was created, not a value from the server.
        Date date = new Date();
        mUpdateDateTextView.setText(dateFormat.format(date));

        mNewRequestButton = (RelativeLayout) mainLayoutView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        return mainLayoutView;
    }

    /**
     * Enables or disables the download button and greys out its label to match.
     */
    private void setEnablePdfButton(boolean enable) {
        mDownloadButton.setEnabled(enable);
        this.mTextViewDownloadPDF.setTextColor(enable
                ? getResources().getColor(R.color.text_color)
                : getResources().getColor(R.color.text_color_disabled));
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseServiceActivity) getActivity()).showHeader(false);

        if (getView() != null) {
            // Taking focus on the root view draws it away from any input field before the keyboard
            // is hidden.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        // A cancelled task calls onCancelled instead of onPostExecute, so no PDF is opened and no
        // error dialog is shown after the fragment stops.
        if ((mDownloadPdfAsyncTask != null) && (mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.download_button:
                mLanguagesDialog = new CustomDialog(getActivity(), 2);
                // Without any download URLs, the dialog only shows a message and has no items to
                // pick.
                if(mDocEGov.downloadUrls == null || mDocEGov.downloadUrls.length == 0)
                    mLanguagesDialog.setMessage(getString(R.string.no_pdf_try_again_sr_05));
                else {
                    // Labels are added in the same order as downloadUrls, so a picked list
                    // position indexes straight back into that array. "ru" and "kk" get localized
                    // labels; any other code is shown as-is.
                    List<Object> items = new ArrayList<>();
                    for (DocsEGovUrl url : mDocEGov.downloadUrls) {
                        if (url.languageCode.equalsIgnoreCase("ru"))
                            items.add(getResources().getString(R.string.pdf_in_ru));
                        else if (url.languageCode.equalsIgnoreCase("kk"))
                            items.add(getResources().getString(R.string.pdf_in_kz));
                        else
                            items.add(url.languageCode);
                    }

                    mLanguagesDialog.setItems(items.toArray(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                            // Spaces in the URL are percent-encoded before the task takes only its
                            // query part.
                            mDownloadPdfAsyncTask.execute(mDocEGov.downloadUrls[position].url.replace(" ", "%20"));
                            mLanguagesDialog.dismiss();
                        }
                    });
                }
                mLanguagesDialog.setTitle(R.string.title_documents);
                mLanguagesDialog.show();
                break;

            case R.id.new_request_button:
                // Finishing first and then starting the same intent relaunches the service
                // activity from its first screen.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;

        }
    }


    @Override
    public String getActionBarTitle() {
        // Title is the name of the service registered under the SR_05 prefix.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_05.get()).getName().toString();
    }

    /**
     * Downloads the chosen PDF on a background thread. The file name, or an empty string on
     * failure, passes from doInBackground to handleDownloadResult.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            this.mContext = context;
        }

        /**
         * Swaps the download label for the spinner while loading and disables the button, so a
         * second download cannot start meanwhile.
         */
        private void loadingPDF(boolean start){
            mDownloadButton.setEnabled(!start);
            if(start){
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
            }
            else{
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
        protected String doInBackground(String... urls) {
            // The empty string is the failure marker checked in handleDownloadResult. Any
            // exception leaves it empty.
            String filename = "";

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream output = null;
            try {
                // Keeps only the query part of the given URL, from the first '?' on, and appends
                // it to this service's download endpoint. A URL without '?' gives indexOf -1, and
                // the substring call throws, which ends in the empty-filename path.
                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/SR.05/rest/app/download-document" + urls[0].substring(urls[0].indexOf("?"), urls[0].length()));
                Log.v("url", url.toString());
                connection = (HttpURLConnection) url.openConnection();
                // Sends the stored session token and the encrypted IIN as request headers.
                connection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));
                connection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
                connection.setRequestMethod("GET");
                connection.connect();

                inputStream = new BufferedInputStream(connection.getInputStream());
                // The name depends only on the user name, so a later download for the same user
                // overwrites the earlier file.
                filename = String.format(Locale.getDefault(), "document_%s.pdf", mDocEGov.userName);
                output = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                byte data[] = new byte[1024];

                int count;
                // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = inputStream.read(data)) != -1)
                    output.write(data, 0, count);

                output.flush();
                output.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                filename = "";
            } finally {
                // Streams and the connection are closed here again on both paths; errors from
                // these second closes are swallowed.
                if (output != null)
                    try { output.close(); } catch (Exception ignored) { }
                if (inputStream != null)
                    try { inputStream.close(); } catch (Exception ignored) { }
                if (connection != null)
                    connection.disconnect();
            }

            return filename;
        }

        /**
         * Restores the button first, then returns if the fragment is no longer attached, since
         * getActivity would be unusable for the dialog or the viewer.
         */
        protected void handleDownloadResult(String filename) {
            super.onPostExecute(filename);

            loadingPDF(false);
            if(!isAdded())
                return;
            if (!filename.isEmpty()) {
                // openFileOutput writes into the app's files directory, so this path points at the
                // file just written.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + filename);
            } else {
                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleDownloadResult(result);
        }

        @Override
        protected void onCancelled(String result) {
            loadingPDF(false);
        }
    }
}
