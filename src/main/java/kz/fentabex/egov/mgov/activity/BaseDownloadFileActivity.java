package kz.fentabex.egov.mgov.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Screen that can save a server file to the device's Downloads folder.
 */
public class BaseDownloadFileActivity extends BaseActivity {

    /**
     * Hands the download to the system DownloadManager with the signed-in user's headers.
     */
    public void downloadFile(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(this));
        request.addRequestHeader("code", SecurityUtils.encryptIin(this));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
