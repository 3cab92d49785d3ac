/*
 * Settings screen for users who are not signed in; it shows a sign-in button under an action bar
 * title chosen by the caller. Sign-in opens ActivationActivity in login mode with request code
 * 123. When that screen returns, its result code and data are passed straight back to this
 * activity's caller before it closes.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.Constants;

public class NotLoggedSettings extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra key for the action bar title; the launching intent must carry extras, since they are
     * read without a null check.
     */
    private static final String ACTION_BAR_TITLE = "ACTION_BAR_TITLE";
    private static final String REQUEST_CODE = "REQUEST_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_not_logged);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getIntent().getExtras().getString(ACTION_BAR_TITLE));
        ab.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        ab.setHomeAsUpIndicator(getResources().getDrawable(
                R.drawable.icn_android_back_arrow_1));

        findViewById(R.id.buttonSignIn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSignIn :
                startActivation("login");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back, and the soft keyboard is hidden first when a view holds focus.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void startActivation(String modeLogin) {
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.putExtra("type", modeLogin);
        intent.putExtra("close", true);
        // 123 has to match the check in onActivityResult, or the result is not forwarded.
        startActivityForResult(intent,123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        Constants.logMessage("onActivityResult notLogged " + requestCode);
        // Other request codes are ignored; for 123 the result is forwarded even when the data
        // intent is null.
        if (requestCode == 123){
            setResult(resultCode,intent);
            finish();
        }
    }

}
