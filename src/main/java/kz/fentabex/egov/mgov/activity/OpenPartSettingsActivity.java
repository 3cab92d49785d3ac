/*
 * A language picker that saves the chosen interface language. Each of three rows is paired with a
 * disabled radio button, and the stored language decides which one starts checked. Tapping a row
 * opens a confirmation dialog, and nothing changes until OK. On OK the listener checks the row's
 * radio button and derives the language code from whichever button is checked. It then saves that
 * code, sends a "finish" broadcast, posts a notification in the new language that opens
 * ActivationActivity, and closes with RESULT_OK.
 */
package kz.fentabex.egov.mgov.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class OpenPartSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These radio buttons hold the selection state, and the OK listener reads them to pick the
     * code to save, so exactly one should be checked when it runs.
     */
    private RadioButton mRadioButtonEnglish;
    private RadioButton mRadioButtonKazak;
    private RadioButton mRadioButtonRussian;

    /**
     * These rows are the click targets; onClick maps each row's id to its radio button.
     */
    private LinearLayout mLayoutEnglish;
    private LinearLayout mLayoutKazak;
    private LinearLayout mLayoutRussian;

    private ButtonLoginWithLoader mApplyLanguage;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // On the up arrow the keyboard is hidden before finishing; getCurrentFocus is null when no
        // view has focus, so the hide is skipped then.
        if(id == android.R.id.home){

            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_part_settings);

        // The hardware acceleration flag is only set from API 17 upward.
        if(Build.VERSION.SDK_INT > 16){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setTheme(R.style.MGOV_Activation_style);

        mLayoutEnglish = (LinearLayout) findViewById(R.id.linearLayoutEnglish);
        mLayoutRussian = (LinearLayout) findViewById(R.id.linearLayoutRussian);
        mLayoutKazak = (LinearLayout) findViewById(R.id.linearLayoutKazak);

        mRadioButtonEnglish = (RadioButton) findViewById(R.id.radioButtonEnglish);
        mRadioButtonRussian = (RadioButton) findViewById(R.id.radioButtonRussian);
        mRadioButtonKazak = (RadioButton) findViewById(R.id.radioButtonKazak);

        // Disabled radio buttons change only through setChecked calls in this class, never by
        // direct toggling.
        mRadioButtonEnglish.setEnabled(false);
        mRadioButtonRussian.setEnabled(false);
        mRadioButtonKazak.setEnabled(false);

        mLayoutEnglish.setOnClickListener(this);
        mLayoutRussian.setOnClickListener(this);
        mLayoutKazak.setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.title_button_back));
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        //  Default language is Kazakh
        String language = SharedPreferencesUtils.getLanguage(this);

        // The match ignores case, so "EN" also selects English; any value other than en or ru
        // falls through to Kazakh.
        if(language.equalsIgnoreCase("en")){
            mRadioButtonEnglish.setChecked(true);
        }else if(language.equalsIgnoreCase("ru")){
            mRadioButtonRussian.setChecked(true);
        }else{
            mRadioButtonKazak.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row passes true for shouldSetCheck, so setCheckBoxAfterOk always updates the
        // buttons when OK is pressed.
        switch (v.getId()) {
            case R.id.linearLayoutEnglish:
                applyLanguage(mRadioButtonEnglish, true);
                break;
            case R.id.linearLayoutRussian:
                applyLanguage(mRadioButtonRussian, true);
                break;
            case R.id.linearLayoutKazak:
                applyLanguage(mRadioButtonKazak, true);
                break;
        }
    }

    /**
     * All changes happen only inside the OK listener, so the radio buttons and stored language
     * stay as they were until OK is pressed.
     */
    private void applyLanguage(final View v, final boolean shouldSetCheck) {
        final CustomDialog customDialog = new CustomDialog(this, 1);
        customDialog.setTitle(R.string.title_attention);
        customDialog.setMessage(R.string.title_language_change_description);
        customDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must run before the checks below, because the language code comes from
                // which button is checked. For example, tapping the Russian row checks
                // mRadioButtonRussian here, so "ru" is saved.
                setCheckBoxAfterOk(v, shouldSetCheck);
                //  Save the settings
                String language;
                if (mRadioButtonKazak.isChecked()) {
                    language = "kk";
                } else if (mRadioButtonRussian.isChecked()) {
                    language = "ru";
                } else {
                    language = "en";
                }
                // The chosen flag is stored as true together with the code on every confirmation.
                SharedPreferencesUtils.setLanguageChosen(OpenPartSettingsActivity.this, true);
                SharedPreferencesUtils.setLanguage(OpenPartSettingsActivity.this, language);

                // A separate Resources built from the same assets and display metrics, but with
                // the new locale, resolves the notification string in the chosen language rather
                // than the current one.
                Configuration config = OpenPartSettingsActivity.this.getResources().getConfiguration();
                // The lowercasing uses the device's default locale, so "kk" yields a Locale with
                // language "kk".
                Locale newLocale = new Locale(language.toLowerCase(Locale.getDefault()));
                config.locale = newLocale;
                Resources res = new Resources(getAssets(), getResources().getDisplayMetrics(), config);

                String title = res.getString(R.string.language_change_notification);
                String text = res.getString(R.string.language_change_notification);

                // The broadcast carries only the action "finish" and is sent before the
                // notification is posted.
                sendBroadcast(new Intent("finish"));

                notifyUser(title, text);

                customDialog.dismiss();

                // RESULT_OK tells the caller that a language was applied before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        customDialog.show();
    }

    /**
     * This makes the buttons mutually exclusive: it unchecks the two others, then checks the one
     * whose id matches v. If isCheck is false, or v has any other id, nothing changes.
     */
    public void setCheckBoxAfterOk(View v, boolean isCheck) {
        if (isCheck) {
            switch (v.getId()) {
                case R.id.radioButtonEnglish:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonRussian.setChecked(false);

                    mRadioButtonEnglish.setChecked(true);
                    break;
                case R.id.radioButtonKazak:
                    mRadioButtonEnglish.setChecked(false);
                    mRadioButtonRussian.setChecked(false);

                    mRadioButtonKazak.setChecked(true);
                    break;
                case R.id.radioButtonRussian:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonEnglish.setChecked(false);

                    mRadioButtonRussian.setChecked(true);
                    break;
            }
        }
    }

    /**
     * This uses the same exclusive logic, keyed by the button that just became checked; events for
     * unchecking are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioButtonEnglish:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonRussian.setChecked(false);

                    mRadioButtonEnglish.setChecked(true);
                    break;
                case R.id.radioButtonKazak:
                    mRadioButtonEnglish.setChecked(false);
                    mRadioButtonRussian.setChecked(false);

                    mRadioButtonKazak.setChecked(true);
                    break;
                case R.id.radioButtonRussian:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonEnglish.setChecked(false);

                    mRadioButtonRussian.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Builds a notification whose tap opens ActivationActivity through a PendingIntent with
     * request code 0. FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of
     * creating another one.
     */
    private void notifyUser(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ActivationActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);

        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The timestamp is set on the built Notification, so it reflects the moment of posting.
        notification.when = System.currentTimeMillis();
        // Auto-cancel removes the notification when it is tapped, and insistent makes its sound
        // repeat until it is cancelled or opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
        // Posting under a fixed id of 10 replaces any earlier notification with that id rather
        // than stacking a new one.
        notificationManager.notify(10, notification);
    }
}
