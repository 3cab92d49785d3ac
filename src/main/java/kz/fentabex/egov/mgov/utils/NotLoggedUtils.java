/*
 * Opens NotLoggedActivity for a result from an activity, a fragment or a context, passing the
 * request code and an IS_PASSPORT flag. The launching component gets the outcome in
 * onActivityResult under the same request code.
 */
package kz.fentabex.egov.mgov.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import kz.fentabex.egov.mgov.activity.NotLoggedActivity;

public class NotLoggedUtils {
    public static void ShowAlertNotLogged(Activity parentActvity, String service_passport, int request_code, String serviceLink, String serviceTitle){
        Intent intent = new Intent(parentActvity, NotLoggedActivity.class);
        intent.putExtra("REQUEST_CODE", request_code);
        // serviceLink goes under the SERVICE_PASSPORT key, while service_passport itself goes
        // under ExtrasUtils.EXTRA_SERVICE_PREFIX.
        intent.putExtra("SERVICE_PASSPORT", serviceLink);
        intent.putExtra("PASSPORT_TITLE", serviceTitle);
        intent.putExtra("IS_PASSPORT", true);
        intent.putExtra(ExtrasUtils.EXTRA_SERVICE_PREFIX, service_passport);
        parentActvity.startActivityForResult(intent, request_code);
    }

    public static void ShowAlertNotLogged(Fragment parentFragment, int request_code){
        Intent intent = new Intent(parentFragment.getActivity(), NotLoggedActivity.class);
        intent.putExtra("REQUEST_CODE", request_code);
        intent.putExtra("IS_PASSPORT", false);

        // Starting from the fragment sends the result to the fragment's own onActivityResult.
        parentFragment.startActivityForResult(intent, request_code);
    }

    public static void ShowAlertNotLogged(Context parentContext, int request_code, int genericPassport){
        Intent intent = new Intent(parentContext, NotLoggedActivity.class);
        intent.putExtra("REQUEST_CODE", request_code);
        intent.putExtra("GENERIC_PASSPORT", genericPassport);
        // parentContext must be an Activity; any other Context fails the cast below with
        // ClassCastException.
        intent.putExtra("IS_PASSPORT", false);
        ((Activity)parentContext).startActivityForResult(intent, request_code);
    }
}
