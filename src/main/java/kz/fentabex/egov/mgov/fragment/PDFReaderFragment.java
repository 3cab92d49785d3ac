/*
 * Shows a PDF from a local path passed in the fragment arguments and lets the user save a copy
 * into the public Downloads folder or share it. newInstance packs the source path and the target
 * file name into arguments, onCreate copies them into fields, and onCreateView loads the source
 * into the PDFView. Both menu actions first need storage permission. Saving runs SavePdfAsyncTask,
 * which copies the source into Downloads and reports the result. Sharing reuses an existing
 * Downloads copy or saves one first, then offers it through a FileProvider content URI.
 */
package kz.fentabex.egov.mgov.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class PDFReaderFragment extends BaseFragment {
    /**
     * Request code for which onActivityResult forces the soft keyboard hidden.
     */
    private static final int SEND_PDF_RESULT_CODE = 512;
    private PDFView pdfView;
    private String mfilePath;
    /**
     * Name of the copy in Downloads; onCreate replaces this default with the argument value.
     */
    String mSavedFileName = "paycheck.pdf";
    private View mRootView;

    /**
     * Reads the source path fresh from the arguments rather than using mfilePath. It gives an
     * empty string when there are no arguments and null when the key is absent. SavePdfAsyncTask
     * uses it as the copy source.
     */
    public String getFilePath() {
        final Bundle args = getArguments();

        String filePath = "";
        if (args != null) {
            filePath = args.getString(ExtrasUtils.EXTRA_PDF_FILE_PATH);
        }
        return filePath;
    }

    /**
     * Supplies both arguments that onCreate reads, which it does without a null check on
     * getArguments().
     */
    public static PDFReaderFragment newInstance(String pdfFile, String sFileName) {
        final Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_PDF_FILE_PATH, pdfFile);
        args.putString(ExtrasUtils.EXTRA_PDF_SAVED_FILE_NAME, sFileName);
        PDFReaderFragment fragment = new PDFReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the save and send actions appear.
        setHasOptionsMenu(true);
        mfilePath = getArguments().getString(ExtrasUtils.EXTRA_PDF_FILE_PATH);
        mSavedFileName = getArguments().getString(ExtrasUtils.EXTRA_PDF_SAVED_FILE_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pdf_reader, container, false);
        pdfView = (PDFView) mRootView.findViewById(R.id.pdfView);

        File f = new File(mfilePath);
        // If the source file is missing, the view is returned with nothing loaded and no message.
        if (f.exists()) {
            Constants.logMessage("file " + mfilePath);
            pdfView.fromFile(new File(mfilePath)).load();
        }
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pdf_actions, menu);
    }

    /**
     * Returns true only when both read and write external storage are granted. Otherwise it
     * requests both with request code 25 and returns false, so the caller's action does not run on
     * this tap.
     */
    private boolean showRequestPermission() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    25);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (showRequestPermission()) {
                    File f = getDownloadStorageDir(mSavedFileName);
                    // A file with the same name already in Downloads brings up a confirmation
                    // dialog, and the copy starts only from its OK listener.
                    if (f.exists()) {
                        final CustomDialog alert = new CustomDialog(getActivity(), 1);
                        alert.setCancelable(false);
                        alert.setTitle(R.string.save_pdf_popup_overwrite_title);
                        // The message starts with the display path, e.g. "/Download/paycheck.pdf".
                        alert.setMessage(getUserStringForFile() + getString(R.string.save_pdf_popup_overwrite_message));
                        alert.setOKButtonLabel(R.string.save_pdf_popup_overwrite_ok);
                        alert.setCancelButtonLabel(R.string.btn_no);
                        alert.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                new SavePdfAsyncTask().execute(new String[]{mSavedFileName});
                            }
                        });
                        alert.show();
                    } else {
                        new SavePdfAsyncTask().execute(new String[]{mSavedFileName});
                    }
                }
                break;
            case R.id.action_send:
                if (showRequestPermission()) {
                    sharePdf();
                }
                break;
        }
        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sharePdf() {
        final File file = getDownloadStorageDir(mSavedFileName);
        Constants.logMessage("PDF URL " + file.getAbsolutePath());
        // There is no copy in Downloads yet, so one is saved first and shared only after the save
        // finishes without error.
        if (!file.exists()) {
            Constants.logMessage("NO EXIST");
            new SavePdfAsyncTask() {

                @Override
                protected void onPostExecute(Object result) {
                    // Passing false means the result dialog appears only on error; with error
                    // null, "false || false" skips the dialog, the toast still shows, and then the
                    // chooser opens.
                    super.showResult(false);
                    if (error == null) {
                        callSendPdfIntent(file);
                    }
                }
            }.execute(new String[]{mSavedFileName});
        } else {
            Constants.logMessage("IS EXIST");
            // The existing Downloads copy is shared as it is, without copying the source again.
            callSendPdfIntent(file);
        }
    }

    final void callSendPdfIntent(File file) {
        Intent sendPdfIntent = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI without storage permission of its own.
        sendPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendPdfIntent.setType("application/pdf");
        // The authority must match a FileProvider declared for this app, and the file must lie in
        // a path that provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri apkURI = FileProvider.getUriForFile(
                getActivity(),
                "kz.fentabex.egov.mgov.provider", file);
        sendPdfIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
        // If no activity can handle the intent, a dialog is shown instead of letting the exception
        // escape.
        try {
            startActivity(Intent.createChooser(sendPdfIntent,
                    getResources().getString(R.string.send_pdf)));
        } catch (ActivityNotFoundException e) {
            // alert user
            CustomDialog alert = new CustomDialog(getActivity(), 2);
            alert.setCancelable(false);
            alert.setTitle(R.string.no_app_found_error_title);
            alert.setMessage(R.string.no_app_found_error_message);
            alert.show();
        }
    }

    private File getDownloadStorageDir(String userFilename) {
        // Builds the path only; nothing is created here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), userFilename);
    }

    private String getUserStringForFile() {
        // Display form of the destination: with mSavedFileName "paycheck.pdf" it gives
        // "/Download/paycheck.pdf".
        return File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + mSavedFileName;
    }

    /**
     * Raw AsyncTask whose first parameter is the destination file name. The background result is a
     * Boolean, and failures travel in error rather than in the result.
     */
    class SavePdfAsyncTask extends AsyncTask {

        private ProgressDialog mWaitingProgressBar;
        /**
         * Set on the background thread when the copy fails. It is read in showResult after
         * doInBackground has returned, and also by the override in sharePdf.
         */
        protected Exception error;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog that stays up until showResult dismisses it.
            mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.saving_pdf_loading));
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return savePdfToDownloads((String[]) objects);
        }

        /**
         * Copies the file from getFilePath() into Downloads under params[0], replacing any file
         * already there. It then broadcasts a media scan so the copy is listed by the system. It
         * returns true on every path, and any exception, including a missing source, is stored in
         * error.
         */
        protected Boolean savePdfToDownloads(String... params) {
            try {
                File pdfToCopy = new File(getFilePath());
                FileInputStream in = new FileInputStream(pdfToCopy);
                File java = getDownloadStorageDir(params[0]);
                FileOutputStream out = new FileOutputStream(java);
                GlobalUtils.copyStream(in, out);

                //Add track in android downloads
                Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaIntent.setData(Uri.fromFile(java));
                getActivity().sendBroadcast(mediaIntent);
            } catch (Exception e) {
                error = e;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object aBoolean) {
            showResult((Boolean) aBoolean);
        }

        protected void showResult(Boolean aBoolean) {
            // This calls AsyncTask's own onPostExecute rather than the overriding one, so the
            // override in sharePdf is not entered again.
            super.onPostExecute(aBoolean);
            mWaitingProgressBar.dismiss();
            // On success the toast reads the success text followed by the display path.
            String message = error != null ? getString(R.string.save_pdf_popup_message_error) : getString(R.string.save_pdf_popup_message_success) + getUserStringForFile();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            final CustomDialog alert = new CustomDialog(getActivity(), 2);
            alert.setCancelable(false);
            if (error != null) {
                alert.setTitle(R.string.save_pdf_popup_title_error);
                alert.setMessage(R.string.save_pdf_popup_message_error);
            } else {
                alert.setTitle(R.string.save_pdf_popup_title_success);
                alert.setMessage(getString(R.string.save_pdf_popup_message_success) + getUserStringForFile());
            }

            // A normal save always passes true, because savePdfToDownloads returns true, so the
            // dialog shows. With false, as sharePdf passes, it shows only on error.
            if (aBoolean || error != null) {
                alert.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mRootView is null until onCreateView runs. Focusing the root and hiding the keyboard
        // keeps the soft input closed when the viewer is resumed.
        if (mRootView != null) {
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEND_PDF_RESULT_CODE:
                // For request code 512 the window's soft input mode is set to always hidden.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
        }
    }
}
