/*
 * Shows the result of an SR_05 request from a DocsEGovQrCode passed in the fragment arguments: the
 * owner identifier, the request number, the creation date, and the current time as the update
 * time. The download button opens a dialog listing the document's "ru" and "kk" views. Picking one
 * starts a DownloadPdfAsyncTask, which saves the PDF to app-private storage and then either opens
 * it or shows an error dialog. The new-request button restarts the hosting activity with its own
 * intent, and onStop cancels a running download. The fragment must be built through newInstance so
 * that onCreate finds the document before onCreateView reads it.
 */
package kz.fentabex.egov.mgov.fragment.sr05;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.LoadingIcon;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.DocsEGovQrCode;
import kz.fentabex.egov.mgov.model.DocumentView;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultDetailQRCodeFragment extends BaseFragment implements View.OnClickListener {


    private TextView mCreationDate;
    private TextView mRequestNumberTextView;
    private TextView mUpdateDateTextView;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mNewRequestButton;
    private TextView mUserName;
    /**
     * Holds the most recently started download. Each language pick overwrites it, so onStop can
     * only check and cancel the latest task.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    private View mRootView;
    private DocsEGovQrCode mDocEGovQrCode;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;
    private CustomDialog mLanguagesDialog;

    public ResultDetailQRCodeFragment() {
    }

    /**
     * Stores the document under EXTRA_DOC_ITEM for onCreate to read back. Without it,
     * mDocEGovQrCode stays null and onCreateView fails on its first use of the document.
     */
    public static ResultDetailQRCodeFragment newInstance(DocsEGovQrCode docsEGovQrCode){
        ResultDetailQRCodeFragment resultDetailQRCodeFragment = new ResultDetailQRCodeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_DOC_ITEM,docsEGovQrCode);
        resultDetailQRCodeFragment.setArguments(args);
        return resultDetailQRCodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments=getArguments();
        // With no arguments the document stays null.
        if(arguments!=null){
            mDocEGovQrCode=(DocsEGovQrCode)arguments.getSerializable(ExtrasUtils.EXTRA_DOC_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRootView=inflater.inflate(R.layout.fragment_service_sr_05_qrcode_result, container, false);
            mTextViewDownloadPDF = (TextView) mRootView.findViewById(R.id.textViewDownloadPDF);
            mLoadingPDFIcon = (LoadingIcon) mRootView.findViewById(R.id.loadingPDFIcon);
            mDownloadButton = (RelativeLayout) mRootView.findViewById(R.id.download_button);
            mDownloadButton.setOnClickListener(this);
            mUserName=(TextView)mRootView.findViewById(R.id.user_name_textview);
            mCreationDate = (TextView) mRootView.findViewById(R.id.creation_date_text_view);
            mUpdateDateTextView = (TextView) mRootView.findViewById(R.id.request_update_date);
            mRequestNumberTextView = (TextView) mRootView.findViewById(R.id.request_number_text_view);


            //format date
            mUserName.setText(mDocEGovQrCode.ownerIdentifier);
            // Uses day-month-year, a bar, then 24-hour time, in the device's default locale. The
            // same formatter serves both date fields.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
            // A requestDateTime of 0 counts as unset, so the creation date text is left as the
            // layout has it. format() receives the long as a Number of epoch milliseconds.
            if (mDocEGovQrCode.requestDateTime != 0) {
                mCreationDate.setText(df.format(mDocEGovQrCode.requestDateTime));
            }

            // The update date is the device's current time when the view is built. It is not taken
            // from the document.
            mUpdateDateTextView.setText(df.format(new Date()));
            mRequestNumberTextView.setText(mDocEGovQrCode.requestNumber);

            mNewRequestButton = (RelativeLayout) mRootView.findViewById(R.id.new_request_button);
            mNewRequestButton.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focusing the root view and hiding the keyboard on each resume keeps the soft keyboard
        // from showing over this read-only screen.
        if (mRootView != null) {
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task that is still running is cancelled. cancel(true) may interrupt the download
        // thread, and the task's onCancelled then restores the button instead of showResult
        // running.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() ==
                AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId())
        {
            case R.id.download_button:
                // A new dialog is built on every click, so its list always reflects the current
                // documentViews.
                mLanguagesDialog=new CustomDialog(getActivity(), 2);
                List<String> mLanguageList = new ArrayList<>();
                final List<DocumentView> mLanguageViews = new ArrayList<>();
                // Only "ru" and "kk" views get a dialog row, kept in documentViews order. The
                // matching views are kept in the same order, so a row position picks its view.
                for(DocumentView item:mDocEGovQrCode.documentViews){
                    if(item.code.equals("ru")){
                        mLanguageList.add(getResources().getString(R.string.title_ru_lang));
                        mLanguageViews.add(item);

                    }
                    if(item.code.equals("kk")){
                        mLanguageList.add(getResources().getString(R.string.title_kz_lang));
                        mLanguageViews.add(item);
                    }
                }

                // The clicked row position indexes mLanguageViews directly. Spaces in the URL
                // become %20, and all other characters pass through unchanged. With no "ru" or
                // "kk" view, the dialog has no rows.
                mLanguagesDialog.setItems(mLanguageList.toArray(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each pick creates a new task, because an AsyncTask can be executed only
                        // once.
                        mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                        mDownloadPdfAsyncTask.execute(new String[]{mLanguageViews.get(position).downloadUrl.replace(
                                " ", "%20"
                        )});
                        mLanguagesDialog.dismiss();
                    }
                });

                mLanguagesDialog.setTitle(R.string.title_dialog_choose_language);
                mLanguagesDialog.show();
                break;
            case R.id.new_request_button:
                // Finishing and then starting the same intent relaunches the activity as it was
                // first opened.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        // The title is the name of the SR_05 service from the service list.
        return  ServiceListManager.getInstance(getActivity())
                .getServiceById(ServicePrefixEnum.SR_05.get())
                .getName().toString();
    }


    /**
     * Uses the raw AsyncTask type. The Object[] params are cast to String[], and the Object result
     * is the saved file name, which is empty on failure.
     */
    private class DownloadPdfAsyncTask extends AsyncTask {

        /**
         * The activity given at creation, used to open the output file in app-private storage.
         */
        private Context mContext;

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadPdf((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String)o);
        }

        public DownloadPdfAsyncTask(Context ctx) {
            mContext = ctx;
        }

        /**
         * Disables the button while loading so that it cannot start a second download, and swaps
         * the button text for the loading icon. Passing false reverses both.
         */
        private void loadingPDF(boolean isLoading) {
            mDownloadButton.setEnabled(!isLoading);
            if (isLoading) {
                    mTextViewDownloadPDF.setVisibility(View.GONE);
                    mLoadingPDFIcon.setVisibility(View.VISIBLE);
            } else {
                    mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                    mLoadingPDFIcon.setVisibility(View.GONE);

            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        @Override
        protected void onCancelled() {
            loadingPDF(false);
        }


        /**
         * Only url[0] is used. Any failure, including a malformed URL or a network error, returns
         * an empty name, and showResult treats an empty name as an error.
         */
        protected String downloadPdf(String... url) {

            InputStream input = null;
            OutputStream output = null;

            String fileName = "";

            try {

                URL requestUrl = new URL(url[0]);

                URLConnection connection = requestUrl.openConnection();
                connection.connect();

                // download the file
                input = new BufferedInputStream(requestUrl.openStream(), 8192);

                // The file is named "document_" + requestNumber + ".pdf". MODE_PRIVATE replaces an
                // existing file of that name, so downloading another language for the same request
                // overwrites the earlier one.
                fileName = String.format(Locale.getDefault(), "document_%s.pdf",
                        mDocEGovQrCode.requestNumber);
                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                fileName = "";
            } finally {
                // The finally block closes both streams again, whichever path was taken. Errors
                // from closing are swallowed so that they cannot change the returned name.
                try {
                    if (output != null) output.close();
                } catch (Exception e) {
                }
                try {
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }

            return fileName;
        }

        /**
         * Runs on the UI thread through onPostExecute.
         */
        protected void showResult(String fileName) {
            super.onPostExecute(fileName);
            // Hide loading icon
            loadingPDF(false);

            // The loading state is reset first. If the fragment is no longer attached, getActivity
            // may be null, so nothing further is shown.
            if (!isAdded()) {
                return;
            }

            if (!fileName.isEmpty()) {
                // The path rebuilt from getFilesDir() matches where openFileOutput wrote the file.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + fileName);

            } else {
                CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.dialog_title_error);
                dialog.setMessage(R.string.dialog_technical_error);
                dialog.show();
            }
        }
    }
}
