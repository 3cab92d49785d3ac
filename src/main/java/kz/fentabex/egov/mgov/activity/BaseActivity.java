package kz.fentabex.egov.mgov.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.services.SSOService;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Base of the app's screens: closes itself on the "finish" broadcast, drives the application's
 * activity transition timer, and turns the action bar's up arrow into a back press.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver finishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(finishActivity);
            if (SharedPreferencesUtils.isServiceSSORunning(BaseActivity.this)) {
                stopService(new Intent(BaseActivity.this, SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(BaseActivity.this, false);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishActivity, new IntentFilter("finish"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishActivity);
        } catch (IllegalArgumentException e) {
            Log.v("", "fail to unregister receiver");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MGovApplication) getApplication()).stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MGovApplication) getApplication()).startActivityTransitionTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Screens with a header above their content override this to show or hide it.
     */
    public void showHeader(boolean show) {
    }
}
