/*
 * A preference-based settings screen loaded from an XML resource. Its language list starts at the
 * stored language, but a change is applied only after a confirmation dialog. On OK it saves the
 * code, schedules ActivationActivity to open half a second later, sends a "finish" broadcast and
 * posts a notification that opens HomeActivity. Four other preferences each open NotLoggedSettings
 * with a matching action bar title, and when that screen returns this one finishes. Nested
 * PreferenceScreens get a home button that dismisses their dialog.
 */
package kz.fentabex.egov.mgov.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class OpenPartSettingsActivityV2 extends BasePreferencesActivity implements Preference.OnPreferenceClickListener {

    /**
     * These keys must match the preference keys in R.xml.open_part_settings, because
     * findPreference and the switch in onPreferenceClick look them up by these strings.
     */
    private static final String NOTIFICATIONS_KEY = "notifications";
    private static final String CHANGE_EMAIL_KEY = "change_email";
    private static final String CHANGE_PASSWORD_KEY = "change_password";
    private static final String CHANGE_PHONE_NUMBER_KEY = "change_phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        addPreferencesFromResource(R.xml.open_part_settings);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_settings);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar)));

        ListPreference languageSetting = (ListPreference) findPreference("language_setting");
        // Setting the value to the stored code selects the matching list entry when the screen
        // opens.
        languageSetting.setValue(SharedPreferencesUtils.getLanguage(this));
        languageSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, final Object newValue) {

                final CustomDialog customDialog = new CustomDialog(OpenPartSettingsActivityV2.this, 1);
                customDialog.setTitle(R.string.title_attention);
                customDialog.setMessage(R.string.title_language_change_description);
                customDialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // newValue is the selected entry value of the list, for example "ru", and
                        // it is stored as-is.
                        SharedPreferencesUtils.setLanguage(OpenPartSettingsActivityV2.this, newValue.toString());

                        // Resources rebuilt with the new locale give the notification text in the
                        // newly chosen language, not the current one.
                        Configuration config = OpenPartSettingsActivityV2.this.getResources().getConfiguration();
                        Locale newLocale = new Locale(newValue.toString().toLowerCase(Locale.getDefault()));
                        config.locale = newLocale;
                        Resources res = new Resources(getAssets(), getResources().getDisplayMetrics(), config);

                        String title = res.getString(R.string.language_change_notification);
                        String text = res.getString(R.string.language_change_notification);

                        //  Restart the app
                        Intent intent = new Intent(OpenPartSettingsActivityV2.this, ActivationActivity.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                        // ActivationActivity, updating it if it already exists.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                        // RTC fires at wall-clock time 500 ms from now without waking the device,
                        // so ActivationActivity opens shortly after this screen is told to finish.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

                        sendBroadcast(new Intent("finish"));

                        notifyUser(title, text);

                        customDialog.dismiss();
                    }
                });
                customDialog.show();

                // Returning false stops the ListPreference from storing newValue itself; the
                // language is saved only through setLanguage in the OK listener above.
                return false;
            }
        });

        findPreference(NOTIFICATIONS_KEY).setOnPreferenceClickListener(this);
        findPreference(CHANGE_EMAIL_KEY).setOnPreferenceClickListener(this);
        findPreference(CHANGE_PASSWORD_KEY).setOnPreferenceClickListener(this);
        findPreference(CHANGE_PHONE_NUMBER_KEY).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // After super handles the click, which opens a nested PreferenceScreen as a dialog, the
        // dialog gets its own action bar setup; false is returned whether or not that happened.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            initializeActionBar((PreferenceScreen) preference);
        }
        return false;
    }

    /**
     * Sets up the action bar for an {@link PreferenceScreen}
     */
    private static void initializeActionBar(PreferenceScreen preferenceScreen) {
        // getDialog is null when the screen has not been shown as a dialog, so there is nothing to
        // set up then.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

            // Add click listener to the Dialog's home button
            View homeBtn = dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                // Every branch below attaches this same listener, so tapping the home area closes
                // the nested screen and returns to the parent list.
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };

                ViewParent homeBtnContainer = homeBtn.getParent();

                // The home Button is an ImageView inside a FrameLayout
                if (homeBtnContainer instanceof FrameLayout) {

                    // Moving up one more level reaches the view that can also hold the title,
                    // which gives a larger tap area when it is a LinearLayout.
                    ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

                    if (containerParent instanceof LinearLayout) {
                        // This view also contains the title text, set the whole view as clickable
                        containerParent.setOnClickListener(dismissDialogClickListener);
                    } else {
                        // Just set it on the home button
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    // The 'If all else fails' default case
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }

    /**
     * This matches OpenPartSettingsActivity.notifyUser except that the tap opens HomeActivity;
     * both post under id 10, so each replaces the other's notification.
     */
    private void notifyUser(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);

        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
        notificationManager.notify(10, notification);
    }

    /**
     * Each known key picks a title. An unknown key leaves the title empty, so no screen is
     * started; false is returned in every case.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String title = "";
        switch (preference.getKey()) {
            case NOTIFICATIONS_KEY:
                title = getString(R.string.title_notifications);

                break;
            case CHANGE_EMAIL_KEY:
                title = getString(R.string.title_change_email);

                break;
            case CHANGE_PASSWORD_KEY:
                title = getString(R.string.title_change_password);

                break;
            case CHANGE_PHONE_NUMBER_KEY:
                title = getString(R.string.title_change_phone_number);

                break;
        }
        if (!title.isEmpty()) {
            Intent intent = new Intent(this, NotLoggedSettings.class);
            intent.putExtra("ACTION_BAR_TITLE", title);
            // Request code 123 is the one onActivityResult checks.
            startActivityForResult(intent, 123);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This screen finishes whenever the 123 request returns, whatever the result code,
        // including cancellation.
        if (requestCode == 123) {
            finish();
        }
    }
}
