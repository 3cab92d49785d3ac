package kz.fentabex.egov.mgov.utils;

import android.content.Context;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.ResponseInfo;

/**
 * Shows what the server said in a ResponseInfo that is not a success.
 */
public class ServerInfoUtils {

    public static void displayErrorMessages(Context context, ResponseInfo responseInfo) {
        if (responseInfo != null && responseInfo.message != null && !responseInfo.message.isEmpty())
            GlobalUtils.showErrorDialog(responseInfo.message, context);
        else
            GlobalUtils.showErrorDialog(context.getString(R.string.server_fault), context);
    }
}
