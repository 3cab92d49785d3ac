/*
 * Preference screen base that closes itself when a broadcast with action "finish" arrives. Before
 * finishing, it stops SSOService if shared preferences mark it running and clears that mark.
 * onResume stops the application's activity transition timer and onPause starts it again.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class BasePreferencesActivity extends PreferenceActivity {
    
    private final BroadcastReceiver finishActivity = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself as soon as it fires, which is why onDestroy has to
            // tolerate a second unregister.
            unregisterReceiver(finishActivity);
            if (SharedPreferencesUtils.isServiceSSORunning(BasePreferencesActivity.this)) {
                stopService(new Intent(BasePreferencesActivity.this, SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(BasePreferencesActivity.this, false);
                Log.e("", "SSO Service STOPPED");
            }
            finish();
        }
    };
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        registerReceiver(finishActivity, new IntentFilter("finish"));
    }

    @Override
    public void onDestroy() {
        // This throws IllegalArgumentException when onReceive has already unregistered the
        // receiver, so the failure is only logged.
        try {
            unregisterReceiver(finishActivity);
        } catch (IllegalArgumentException e) {
            Log.v("", "fail to unregister receiver");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MGovApplication) getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MGovApplication) getApplication()).startActivityTransitionTimer();
    }

}
