/*
 * Downloads a generated PDF on a background thread and opens it, or offers the address as a
 * browser link. onPreExecute shows a progress dialog, doInBackground runs downloadPdf, and
 * onPostExecute passes its string to showResult. showResult dismisses the dialog and chooses by
 * that string: a name ending in .pdf opens the saved file from app-private storage, any other
 * non-empty string shows the link dialog, and an empty string shows an error dialog. The URL and
 * name come from the constructor; the execute arguments are not read.
 */
package kz.fentabex.egov.mgov.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
        downloadPdf - action pdf
        showResult  - show pdf
 */
public class DownloadPdfAsyncTask extends AsyncTask<String, Object, String> {
    /**
     * Created in onPreExecute and dismissed in showResult unless the activity is already
     * destroyed.
     */
    private ProgressDialog mDialog;
    private Context mContext;
    private String mPDFPath; //url
    private String mPDFName; //file name
    /**
     * When true, the client is built with trust managers that AppKeyStore loads from a raw
     * resource.
     */
    private boolean mIgnoreCertificate;
    @Override
    protected String doInBackground(String... strings) {
        return downloadPdf(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        showResult(s);
    }

    public DownloadPdfAsyncTask(Context context, String pdfPath, String pdfName, boolean ignoreCertificate){
        mContext  = context;
        mPDFPath = pdfPath;
        mPDFName = pdfName;
        mIgnoreCertificate = ignoreCertificate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mDialog = new ProgressDialog(mContext);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(mContext.getString(R.string.loading_popup));
        mDialog.show();
    }

    /**
     * Returns the URL unchanged if it lacks "eds-generation-download", which showResult then
     * offers as a browser link. Otherwise it returns the saved file name, or "" if a failure
     * occurs.
     */
    protected String downloadPdf(String... params) {
        String fileName = "";
        Constants.logMessage("pdf save");
        if(!mPDFPath.contains("eds-generation-download"))//check is action pdf?
            return mPDFPath;//return url
        try {
            // Slashes are replaced because openFileOutput accepts no path separators; for example,
            // a name of "12/3" is saved as document_12-3.pdf.
            if(mPDFName.contains("/")) mPDFName = mPDFName.replace("/","-");
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            Request.Builder requestBuilder = new Request.Builder();
            Constants.logMessage("use http "+mIgnoreCertificate);
            if (mIgnoreCertificate) {
                SSLContext context = SSLContext.getInstance("SSL");
                TrustManager[] trustAllCerts = AppKeyStore.getTrustManagers(mContext,R.raw.pki_rsa);
                    context.init(null, trustAllCerts, null);
                Constants.logMessage("load https");
                context.init(null, trustAllCerts, new SecureRandom());


                // OkHttp needs the X509TrustManager alongside the socket factory, so the first
                // trust manager is cast to that type.
                clientBuilder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trustAllCerts[0]);
            }
            // Redirects are not followed; a redirect or error response is treated as a failure.
            clientBuilder.followRedirects(false);
            clientBuilder.followSslRedirects(false);
            requestBuilder.url(mPDFPath);
            Constants.logMessage("pdf save url "+mPDFPath.toString());
            Call call = clientBuilder.build().newCall(requestBuilder.build());
            Response response = call.execute();
            try {
            if (!response.isSuccessful()) return "";
            Constants.logMessage("PDF NAME :"+mPDFName);
            InputStream stream = response.body().byteStream();

            // For example, a name of "A1" yields document_A1.pdf, which showResult recognises by
            // its .pdf ending.
            fileName = String.format(Locale.getDefault(), "document_%s.pdf",  mPDFName );
            Constants.logMessage("fileName "+fileName);
            // MODE_PRIVATE overwrites any earlier file of the same name in the app's files
            // directory.
            OutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
            byte[] buffer = new byte[1024];
            int length = 0;

            // Copies in 1024-byte chunks until read returns -1 at the end of the body.
            while ((length = stream.read(buffer) ) != -1 ) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            } finally {
            outputStream.close();
            }
            stream.close();
            return fileName;
            } finally {
                response.body().close();
            }
        } catch (Exception e) {
            Log.e("Error: ", "Pdf download failed", e);
            fileName = "";
        }
        return fileName;
    }

    protected void showResult(String path) {
        super.onPostExecute(path);

        // mContext must be an AppCompatActivity for this cast. If that activity is destroyed, the
        // method returns without touching any dialog.
        if (((AppCompatActivity)mContext).isDestroyed()) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (!path.isEmpty())
            if(path.endsWith(".pdf")) {//check ends pdf
                GlobalUtils.openPdf(mContext, mContext.getFilesDir() + File.separator + path);
            }else showDialogLink(mPDFPath);//path is link
        else {
            CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE);
            dialog.setTitle(R.string.dialog_title_error);
            dialog.setMessage(R.string.dialog_technical_error);
            dialog.show();
        }
    }

    /**
     * A tap on OK dismisses the dialog and opens the address in whatever app handles ACTION_VIEW;
     * Cancel only cancels the dialog.
     */
    private void showDialogLink(final String url) {
        final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_OKCANCEL);
        dialog.setMessage(R.string.service_link_pep);
        dialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(browserIntent);
            }
        });
        dialog.show();
    }
}
