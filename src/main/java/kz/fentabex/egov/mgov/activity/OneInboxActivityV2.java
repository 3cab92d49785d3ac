/*
 * Entry screen for the inbox, also opened from a push notification. If the intent has no extras,
 * or the user is logged in and not a guest, it shows OneInboxListFragmentTemp with the
 * notification id and type as arguments. Otherwise it passes the notification data on to
 * ActivationActivity, finishes, and broadcasts "finish".
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxListFragmentTemp;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class OneInboxActivityV2 extends BaseActivity {
    /**
     * Filled only in gotoOneInboxListFragment from the intent; getInt gives 0 when the extra is
     * absent.
     */
    private int gcmNotificationId = 0;
    private String gcmNotificationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_inbox_activity_temp);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (getIntent().getExtras() != null) {
            // Local copies used only to forward to activation; they do not set the fields of the
            // same name.
            int gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            String gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            if (SharedPreferencesUtils.isLoggedIn(this) && !SharedPreferencesUtils.getLoggedAsGuest(this)) {
                //by click on notification, when user is logged in

                gotoOneInboxListFragment();
            } else {
                // Background shown while the screen hands over to activation.
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.activation_background));

                //by click on notification, when user is not logged in
                Intent activationIntent = new Intent(this, ActivationActivity.class);
                activationIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
                activationIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
                startActivity(activationIntent);
                // This activity ends first; the "finish" broadcast then goes to any receivers
                // registered for that action.
                finish();
                sendBroadcast(new Intent("finish"));
            }
        } else {
            gotoOneInboxListFragment();
        }
    }

    private void gotoOneInboxListFragment() {
        // Replaces the layout set in onCreate with a plain container that holds the fragment.
        setContentView(R.layout.activity_empty_fragment_container);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        ab.setHomeAsUpIndicator(getResources().getDrawable(
                R.drawable.icn_android_back_arrow_1));

        OneInboxListFragmentTemp oneInboxListFragment = OneInboxListFragmentTemp.newInstance();
        if (getIntent().getExtras() != null) {
            gcmNotificationId = getIntent().getExtras().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            gcmNotificationType = getIntent().getExtras().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            Bundle arguments = new Bundle();
            arguments.putInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, gcmNotificationId);
            arguments.putString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, gcmNotificationType);
            oneInboxListFragment.setArguments(arguments);
        }
        // On recreation the fragment manager restores the old fragment into container, so a new
        // one is added only when none is there, which avoids two lists.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, oneInboxListFragment).commit();
        }
    }
}
