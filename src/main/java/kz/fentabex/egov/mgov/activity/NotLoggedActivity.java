/*
 * Shown when a service needs a signed-in user, it offers login or account creation, and both open
 * ActivationActivity for a result. For passport services, a process-wide map remembers which
 * titles were already shown, and that, together with the guest flag, picks the button text and
 * whether the explanatory text appears. The result from activation is tagged with the request
 * code, handed back to this activity's caller, and the screen closes.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class NotLoggedActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String GENERIC_PASSPORT = "GENERIC_PASSPORT";

    public static final String SERVICE_PASSPORT = "SERVICE_PASSPORT";

    /**
     * Extra key for the request code used with ActivationActivity; the same key is also written
     * into the returned intent.
     */
    public static final String REQUEST_CODE = "REQUEST_CODE";

    /**
     * Extra key for the service title, which is also the key in shownServices.
     */
    public static final String PASSPORT_TITLE = "PASSPORT_TITLE";

    /**
     * Extra key; when it is true, the passport branch in onCreate runs.
     */
    public static final String IS_PASSPORT = "IS_PASSPORT";

    private String serviceCode;

    private Locale mLocale;


    /**
     * Static, so it lives as long as the process and is shared by every instance; it is not saved
     * and starts empty again in a new process.
     */
    private static Map<String, Boolean> shownServices = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above API 24 the first locale of the configuration's list is used; otherwise the older
        // single locale field is read.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            mLocale = getResources().getConfiguration().locale; }
        // The default locale is aligned with the resource configuration when the languages differ,
        // so locale-based formatting matches the displayed language.
        if(!mLocale.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage()))
            Locale.setDefault(mLocale);
        setContentView(R.layout.activity_not_logged);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.title_button_back));
        ab.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        ab.setHomeAsUpIndicator(getResources().getDrawable(
                R.drawable.icn_android_back_arrow_1));

        findViewById(R.id.buttonLogin).setOnClickListener(this);
        findViewById(R.id.buttonCreateAccount).setOnClickListener(this);

        final TextView tv = (TextView) findViewById(R.id.textView1);

        boolean isShown = false;

        // Callers must start this screen with extras, since they are read without a null check; an
        // absent IS_PASSPORT reads as false.
        if (getIntent().getExtras().getBoolean(IS_PASSPORT)) {

            // A title not yet in the map gives null and counts as not shown, and the title is then
            // marked as shown. Example: the first open of a title shows "order service"; a later
            // open by a non-guest shows the login label.
            isShown = shownServices.get(getIntent().getExtras().getString(PASSPORT_TITLE)) != null
                    ? shownServices.get(getIntent().getExtras().getString(PASSPORT_TITLE)) : false;
            shownServices.put(getIntent().getExtras().getString(PASSPORT_TITLE), true);

            // The login label is used only for a service already shown to a user who is not a
            // guest. Otherwise the button reads "order service" and the scroll view and text are
            // hidden.
            if (isShown && !SharedPreferencesUtils.getLoggedAsGuest(getApplicationContext())) {
                ((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setText(R.string.title_login_for_personal_dossier);
            }
            else {
                ((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setText(R.string.order_service);
                findViewById(R.id.scrollView2Id).setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                getIntent().getExtras().getString(SERVICE_PASSPORT);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back, and the soft keyboard is hidden first if a view holds focus.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin :
                startActivation("login");
                break;
            case R.id.buttonCreateAccount :
                startActivation("CreateAccount");
                break;
        }
    }

    /**
     * The caller's REQUEST_CODE, or -1 when absent, becomes this request code; with -1 Android
     * returns no result, so onActivityResult is not called. The type and close extras tell
     * ActivationActivity the mode.
     */
    private void startActivation(String modeLogin) {
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.putExtra("type", modeLogin);
        intent.putExtra("close", true);
        startActivityForResult(intent,getIntent().getIntExtra(REQUEST_CODE, -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only a result with data is forwarded: the request code is written into it so the caller
        // can tell which request it answers, and this screen closes. A null intent leaves the
        // screen open.
        if (intent != null) {
            intent.putExtra(REQUEST_CODE, requestCode);
            setResult(resultCode, intent);
            finish();
        }
    }
}
