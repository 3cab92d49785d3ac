/*
 * Binds the settings screen to server calls made through SettingsData, covering app language,
 * notification delivery, message limits, recommendations and account changes. onCreate wires every
 * preference listener first. For a signed-in user it then fires parallel requests for categories,
 * two subscription lists, channels, global channel states, limits and several single properties.
 * The callbacks share their results through fields. buildNotificationSettings runs only once
 * categories, both subscription lists and channels are present, and buildGlobalChannels waits for
 * channels and global states together. Toggling a preference usually shows the shared progress
 * dialog, and the server's answer confirms or reverses the change; onStop hides the dialog and
 * cancels requests tagged "settings".
 */
package kz.fentabex.egov.mgov.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MultiSelectListPreferenceWithNewLabel;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.SettingsData;
import kz.fentabex.egov.mgov.model.BillingLimitInfo;
import kz.fentabex.egov.mgov.model.EgovSettingsEnum;
import kz.fentabex.egov.mgov.model.GlobalChannelState;
import kz.fentabex.egov.mgov.model.GlobalNotificationChannelsModel;
import kz.fentabex.egov.mgov.model.NotificationCategoryHolder;
import kz.fentabex.egov.mgov.model.NotificationCategoryResponse;
import kz.fentabex.egov.mgov.model.NotificationChannel;
import kz.fentabex.egov.mgov.model.NotificationChannelModel;
import kz.fentabex.egov.mgov.model.NotificationResponse;
import kz.fentabex.egov.mgov.model.NotificationSubscribe;
import kz.fentabex.egov.mgov.model.NotificationSubscribesModel;
import kz.fentabex.egov.mgov.model.NotificationType;
import kz.fentabex.egov.mgov.model.PrivateCabinetBillingModal;
import kz.fentabex.egov.mgov.model.PrivateCabinetResponseModel;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.apache.commons.lang3.ArrayUtils;

public class SettingsActivity extends BasePreferencesActivity {

    /**
     * Value that findSubscriptionType returns when no subscription matches both the channel id and
     * the type id.
     */
    private static final String SUBSCRIPTION_TYPE_DEFAULT = "DEFAULT";
    /**
     * Categories from the server, each holding notification types; set only by a response with
     * code 100, and a precondition for buildNotificationSettings.
     */
    private NotificationCategoryHolder[] mNotificationCategoryHolders;
    /**
     * Global per-channel subscription states; buildGlobalChannels reads them and needs
     * mNotificationChannels as well.
     */
    private GlobalChannelState[] mGlobalChannelsState;
    /**
     * All delivery channels; both builders iterate this array, and buildNotificationSettings
     * leaves out channels of type MYEGOV.
     */
    private NotificationChannel[] mNotificationChannels;
    /**
     * Subscriptions from the NTF and BCT requests; the first response assigns the array and the
     * second is appended with ArrayUtils.addAll, so the order depends on which answer arrives
     * first.
     */
    private NotificationSubscribe[] mSubscribes;
    /**
     * One modal progress dialog shared by every request on this screen; it is made non-cancelable
     * in onCreate, so only code dismisses it.
     */
    private ProgressDialog mWaitingProgressBar;
    /**
     * Counts subscription-list responses that succeeded; 2 means both the NTF and BCT lists
     * arrived, the value the other callbacks compare against.
     */
    private int mSubscriptionCounter;
    /**
     * Counts failed subscription-list requests; an error is reported once this reaches the number
     * of requested types.
     */
    private int mSubscriptionErrorCounter;
    /**
     * Counts answered subscribe and unsubscribe calls for the latest multi-select change; reset to
     * 0 on each change and compared with the combined size of both diff sets.
     */
    private int mNotificationSubscriptionCounter;
    /**
     * Maps a notification type id to the channel ids (as strings) subscribed for it; a key exists
     * only for types in the categories response, and each set becomes the initial value of that
     * type's row.
     */
    private SparseArray<Set<String>> mNotificationFlags = new SparseArray<>();
    /**
     * Poll notification type fetched in susbcribeSmsPoll; its id and SMS channel feed the
     * subscribe call.
     */
    private NotificationType mSmsPollNotificationType;

    /**
     * Channel ids recorded by buildGlobalChannels from channels of type SMS, PUSH and EMAIL; they
     * are 0 until it runs, and the global checkbox listeners send whatever value is current.
     */
    private int mSmsChannel;
	private int mPushChannel;
	private int mEmailChannel;
    //notification code of SMS_POLLING from server side
    private final String BCT_SMS_POLL = "BCT_SMS_POLL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is requested only on API 17 and later.
        if (android.os.Build.VERSION.SDK_INT > 16)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Every key passed to findPreference below must exist in R.xml.settings, because the
        // results are dereferenced without null checks.
        addPreferencesFromResource(R.xml.settings);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_button_back);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar)));

        ListPreference languagePreferences = (ListPreference) findPreference("language_setting");
        // Shows the language kept by SharedPreferencesUtils rather than the list's own persisted
        // value.
        languagePreferences.setValue(SharedPreferencesUtils.getLanguage(this));
        languagePreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, final Object o) {
                // The change is applied only from the confirm button of this dialog; cancelling it
                // leaves everything as it was.
                final CustomDialog dialog = new CustomDialog(SettingsActivity.this, 1);
                dialog.setTitle(R.string.title_attention);
                dialog.setMessage(R.string.title_language_change_description);
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the new language code, then builds a separate Resources object
                        // with that locale so the notification strings below come out in the newly
                        // chosen language.
                        SharedPreferencesUtils.setLanguage(SettingsActivity.this, o.toString());
                        Configuration config = getResources().getConfiguration();

                        // The entry value is used as the locale's language code, lowercased with
                        // the device default locale.
                        config.locale = new Locale(o.toString().toLowerCase(Locale.getDefault()));
                        final Resources resources =
                                new Resources(getAssets(), getResources().getDisplayMetrics(), config);

                        final String title = resources.getString(R.string.language_change_notification);
                        final String text = resources.getString(R.string.language_change_notification);

                        Intent i = new Intent(SettingsActivity.this, ActivationActivity.class);
                        // Targets ActivationActivity with request code 0; FLAG_UPDATE_CURRENT
                        // reuses a matching PendingIntent instead of creating another.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Starts ActivationActivity about 500 ms from now on wall-clock time; RTC
                        // does not wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

                        // Sends a broadcast with action "finish" so screens listening for it can
                        // close before the scheduled relaunch.
                        Intent intent = new Intent("finish");
                        sendBroadcast(intent);
                        notifyUser(title, text);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false keeps the list from saving the choice itself; a confirmed choice
                // is stored through SharedPreferencesUtils instead.
                return false;
            }
        });

        PreferenceScreen prefScreen = (PreferenceScreen) findPreference("notification_setting");
        prefScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Only the action bar title changes; returning false stores nothing.
                getActionBar().setTitle(getString(R.string.title_notifications));
                return false;
            }

        });

        final CheckBoxPreference globalSmsStateSettingPref = (CheckBoxPreference) findPreference("global_sms_state_setting");
        // Starts unchecked; buildGlobalChannels checks it later if the server lists the SMS
        // channel as globally subscribed.
        globalSmsStateSettingPref.setChecked(false);

        globalSmsStateSettingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                mWaitingProgressBar.show();
                // The subscribe branch returns false, so the framework does not flip the box; it
                // becomes checked only when the response carries code 100.
                if ((Boolean) o) {
                    SettingsData.subscribeGlobalChannel(SettingsActivity.this, mSmsChannel, new Response.Listener<ResponseInfo>() {

                        @Override
                        public void onResponse(ResponseInfo responseInfo) {
                            if (responseInfo != null && responseInfo.code == 100) {
                                globalSmsStateSettingPref.setChecked(true);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalSmsStateSettingPref.setChecked(false);
                                mWaitingProgressBar.dismiss();
                                // Code 120 gets its own message; any other non-100 code, or a null
                                // body, gets the generic SMS error.
                                if (responseInfo != null && responseInfo.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_sms_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            globalSmsStateSettingPref.setChecked(false);
                            mWaitingProgressBar.dismiss();
                        }
                    });
                    return false;
                } else {
                    // The unsubscribe branch returns true, so the box unchecks at once; a failed
                    // response or a network error checks it again.
                    SettingsData.unsubscribeGlobalChannel(SettingsActivity.this, mSmsChannel, new Response.Listener<ResponseInfo>() {

                        @Override
                        public void onResponse(ResponseInfo responseInfo) {
                            if (responseInfo != null && responseInfo.code == 100) {
                                globalSmsStateSettingPref.setChecked(false);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalSmsStateSettingPref.setChecked(true);
                                mWaitingProgressBar.dismiss();
                                if (responseInfo != null && responseInfo.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_sms_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            globalSmsStateSettingPref.setChecked(true);
                            mWaitingProgressBar.dismiss();
                        }
                    });
                    return true;
                }
            }
        });

        final CheckBoxPreference globalPushStateSettingPref = (CheckBoxPreference) findPreference("global_push_state_setting");
        // Starts unchecked, like the SMS box, until buildGlobalChannels runs.
        globalPushStateSettingPref.setChecked(false);

        globalPushStateSettingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                mWaitingProgressBar.show();
                // Both branches return true, so the box flips immediately, and each callback
                // either confirms the change or reverses it; codes 100 and 120 are handled as in
                // the SMS listener.
                if ((Boolean) o) {
                    SettingsData.subscribeGlobalChannel(SettingsActivity.this, mPushChannel, new Response.Listener<ResponseInfo>() {

                        @Override
                        public void onResponse(ResponseInfo responseInfo) {

                            if (responseInfo != null && responseInfo.code == 100) {
                                globalPushStateSettingPref.setChecked(true);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalPushStateSettingPref.setChecked(false);
                                mWaitingProgressBar.dismiss();
                                if (responseInfo != null && responseInfo.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_push_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            globalPushStateSettingPref.setChecked(false);
                            mWaitingProgressBar.dismiss();
                        }
                    });
                } else {
                    SettingsData.unsubscribeGlobalChannel(SettingsActivity.this, mPushChannel, new Response.Listener<ResponseInfo>() {

                        @Override
                        public void onResponse(ResponseInfo responseInfo) {
                            if (responseInfo != null && responseInfo.code == 100) {
                                globalPushStateSettingPref.setChecked(false);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalPushStateSettingPref.setChecked(true);
                                mWaitingProgressBar.dismiss();
                                if (responseInfo != null && responseInfo.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_push_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            globalPushStateSettingPref.setChecked(true);
                            mWaitingProgressBar.dismiss();
                        }
                    });
                }
                return true;
            }
        });

        final CheckBoxPreference smsSurveysSettingPref = (CheckBoxPreference) findPreference("sms_surveys_setting");
        smsSurveysSettingPref.setChecked(false);
        smsSurveysSettingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Passes the new state to susbcribeSmsPoll; returning true flips the box now, and
                // a successful subscribe call sets it to the requested state again.
                boolean state = (Boolean) o;
                susbcribeSmsPoll(state);
                return true;
            }
        });

        final CheckBoxPreference doNotDisturbSettingsPref = (CheckBoxPreference) findPreference("do_not_disturb_setting");
        doNotDisturbSettingsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Checked maps to "YES" and unchecked to "NO"; neither the response nor an error
                // changes the box, so it keeps the new state whatever the server answers.
                String newValue = ((Boolean) o) ? "YES" : "NO";
                SettingsData.changeSetting(SettingsActivity.this, EgovSettingsEnum.NOTIFICATION_DO_NOT_DISTURB, newValue,
                        new Response.Listener<PrivateCabinetResponseModel>() {
                            @Override
                            public void onResponse(PrivateCabinetResponseModel response) {
                            if (response != null && response.responseInfo != null) {
                                int code = response.responseInfo.code;
                            }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                return true;
            }
        });

        final CheckBoxPreference tbtSettingsPref = (CheckBoxPreference) findPreference("tbt_setting");
        tbtSettingsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The mapping is inverted: checking sends RECOMMENDER "NO" and unchecking sends
                // "YES", matching the inversion applied when the value is loaded.
                String newValue = ((Boolean) o) ? "NO" : "YES";
                SettingsData.changeSetting(SettingsActivity.this, EgovSettingsEnum.RECOMMENDER, newValue,
                        new Response.Listener<PrivateCabinetResponseModel>() {
                            @Override
                            public void onResponse(PrivateCabinetResponseModel response) {
                                if (response != null && response.responseInfo != null) {
                                    int code = response.responseInfo.code;
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                return true;
            }
        });

        final ListPreference smsLimitSetting = (ListPreference) findPreference("message_limit_setting");
        smsLimitSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Entry values are limit ids (see getLimitsList below), so o parses to an id such
                // as 3. After the server answers, global states are rebuilt from the channel and
                // state arrays already held. No error listener is passed.
                SettingsData.setMessagesLimit(SettingsActivity.this, Integer.parseInt(o.toString()), new Response.Listener<BillingLimitInfo>() {

                    @Override
                    public void onResponse(BillingLimitInfo billingLimitInfo) {
                        buildGlobalChannels();
                    }
                }, null);
                return true;
            }
        });

        final ListPreference languagePref = (ListPreference) findPreference("notifications_language");
        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Constants.logMessage("changeSetting ");
                // Sends the chosen notification-language code; the response and any error are only
                // logged, and the list keeps the chosen value.
                SettingsData.changeSetting(SettingsActivity.this, EgovSettingsEnum.NOTIFICATION_LANGUAGE, o.toString(), new Response.Listener<PrivateCabinetResponseModel>() {

                    @Override
                    public void onResponse(PrivateCabinetResponseModel privateCabinetResponseModel) {
                        if (privateCabinetResponseModel != null && privateCabinetResponseModel.responseInfo != null) {
                            Constants.logMessage("changeSetting onResponse " + privateCabinetResponseModel.responseInfo.toString());
                            int code = privateCabinetResponseModel.responseInfo.code;

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Constants.logMessage("changeSetting onErrorResponse " + volleyError.getMessage());
                    }
                });
                return true;
            }
        });

        Preference changeMail = findPreference("change_email");
        changeMail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChooseSignInFragment.SignInProcess signId = SharedPreferencesUtils.getChoosedSignIn(getApplicationContext());
                // Only an EDS sign-in opens the e-mail change screen; any other sign-in process
                // gets the login prompt.
                if (signId.equals(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS)) {
                    Intent unbindSgnId = new Intent(getBaseContext(), ChangeMailActivity.class);
                    startActivity(unbindSgnId);
                } else {
                    loginToContinue();
                }
                return false;
            }
        });

        Preference changePassword = findPreference("change_password");
        changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Password change opens without checking the sign-in process.
                Intent unbindSgnId = new Intent(getBaseContext(), ChangePasswordActivity.class);
                startActivity(unbindSgnId);
                return false;
            }
        });

        Preference changePhoneNumber = findPreference("change_phone_number");
        changePhoneNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChooseSignInFragment.SignInProcess signId = SharedPreferencesUtils.getChoosedSignIn(getApplicationContext());
                // Same EDS check as change_email; ActivationActivity is started with EXTRA_STEP
                // set to 3.
                if (signId.equals(ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS)) {
                    Intent unbindSgnId = new Intent(getBaseContext(), ActivationActivity.class);
                    unbindSgnId.putExtra(ExtrasUtils.EXTRA_STEP, 3);
                    startActivity(unbindSgnId);
                } else {
                    loginToContinue();
                }
                return false;
            }
        });

        // A guest gets none of the server-backed state below. The progress dialog is created
        // but not shown, and the preferences keep their initial values.
        mWaitingProgressBar = new ProgressDialog(this);
        mWaitingProgressBar.setTitle("");
        mWaitingProgressBar.setMessage(getString(R.string.loading_popup));
        mWaitingProgressBar.setCancelable(false);
        if (SharedPreferencesUtils.getLoggedAsGuest(this))
            return;

        // From here the requests run in parallel and their callbacks can arrive in any order, so
        // each builder call checks the fields that the other callbacks fill.
        mWaitingProgressBar.show();

        SettingsData.getNotificationsByCategory(this, new Response.Listener<NotificationCategoryResponse>() {

            @Override
            public void onResponse(NotificationCategoryResponse notificationCategoryResponse) {
                // The dialog is cancelled on every response, whatever its code.
                mWaitingProgressBar.cancel();
                // Only code 100 stores the categories and gives each listed type an empty channel
                // set, which buildNotificationSettings then fills from the subscriptions.
                if (notificationCategoryResponse.responseInfo.code == 100) {
                    mNotificationCategoryHolders = notificationCategoryResponse.notificationCategories;

                    for (NotificationCategoryHolder categoryHolder : mNotificationCategoryHolders) {
                        for (NotificationType notificationType : categoryHolder.notificationTypeList) {
                            mNotificationFlags.put(notificationType.id, new HashSet<String>());
                        }
                    }
                }
                // Builds the per-type list only if both subscription lists and the channel list
                // are already here; otherwise the last of those callbacks builds it.
                if (mNotificationCategoryHolders != null && mSubscriptionCounter == 2 && mNotificationChannels != null) {
                    buildNotificationSettings();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mWaitingProgressBar.cancel();
            }
        });

        // Sends the NTF and BCT subscription requests; their callback is one of the three that can
        // trigger buildNotificationSettings.
        getSubscriptions();

        SettingsData.getNotificationChannels(this, new Response.Listener<NotificationChannelModel>() {

            @Override
            public void onResponse(NotificationChannelModel notificationChannelModel) {
                if (notificationChannelModel != null) {
                    mNotificationChannels = notificationChannelModel.channelList;
                }
                // A channel response builds the global checkboxes if the global states arrived
                // earlier, then builds the per-type list if categories and both subscription lists
                // are ready.
                if (mGlobalChannelsState != null) {
                    buildGlobalChannels();
                }
                if (mNotificationCategoryHolders != null && mSubscriptionCounter == 2) {
                    buildNotificationSettings();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        SettingsData.getDoNotDisturbProperty(this, new Response.Listener<PrivateCabinetResponseModel>() {
            @Override
            public void onResponse(PrivateCabinetResponseModel response) {
            // The box is checked only for a property value that equals "YES" exactly.
            if (response != null && response.property != null) { doNotDisturbSettingsPref.setChecked(response.property.value.equals("YES"));
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        SettingsData.getSettingProperty(this, EgovSettingsEnum.RECOMMENDER, new Response.Listener<PrivateCabinetResponseModel>() {
            @Override
            public void onResponse(PrivateCabinetResponseModel response) {
            if (response != null && response.property != null) {
                // The comparison ignores case: a server value of "yes" or "YES" gives "NO" and
                // leaves the box unchecked, and any other value, such as "NO", checks it.
                String togglePositionName = response.property.value.toUpperCase().equals("YES") ? "NO" : "YES";
                tbtSettingsPref.setChecked(togglePositionName.equals("YES"));
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        SettingsData.getLanguageProperty(this, new Response.Listener<PrivateCabinetResponseModel>() {

            @Override
            public void onResponse(PrivateCabinetResponseModel privateCabinetResponseModel) {
                if (privateCabinetResponseModel == null || privateCabinetResponseModel.responseInfo == null) return;
                // A non-100 code leaves the list unchanged, and so does an empty or null value on
                // the next line.
                if (privateCabinetResponseModel.responseInfo.code != 100) return;

                if (!(privateCabinetResponseModel.property.value == null || privateCabinetResponseModel.property.value.isEmpty())) languagePref.setValue(privateCabinetResponseModel.property.value);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        SettingsData.getLimitsList(this, new Response.Listener<PrivateCabinetBillingModal>() {

            @Override
            public void onResponse(PrivateCabinetBillingModal billingModal) {
                // Builds parallel arrays in which labels show message counts and values carry
                // limit ids. For example, an entry with count 50 and id 3 shows "50" and stores
                // "3", which the limit listener parses back to 3.
                String[] labels = new String[billingModal.billingLimitationList.length];
                String[] values = new String[billingModal.billingLimitationList.length];
                for (int i = 0; i < billingModal.billingLimitationList.length; i++) {
                    labels[i] = Integer.toString(billingModal.billingLimitationList[i].limitMessageCount);
                    values[i] = Integer.toString(billingModal.billingLimitationList[i].limitId);
                }
                ListPreference messageLimit = (ListPreference) findPreference("message_limit_setting");
                messageLimit.setEntries(labels);
                messageLimit.setEntryValues(values);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        SettingsData.getLimitInfo(this, new Response.Listener<BillingLimitInfo>() {

            @Override
            public void onResponse(BillingLimitInfo billingLimitInfo) {
                if (billingLimitInfo != null && billingLimitInfo.billingInformation != null && billingLimitInfo.billingInformation.limitationInfo != null) {
                    // Selects the current limit by id; when the response lacks limitation info,
                    // "0" is set instead.
                    smsLimitSetting.setValue(Integer.toString(billingLimitInfo.billingInformation.limitationInfo.limitId));
                } else {
                    smsLimitSetting.setValue("0");
                }
            }
        }, null);
        SettingsData.getGlobalNotificationChannels(this, new Response.Listener<GlobalNotificationChannelsModel>() {

            @Override
            public void onResponse(GlobalNotificationChannelsModel response) {
                // Stores the global states and builds the checkboxes if channels are already
                // known; otherwise the channel callback does it.
                mGlobalChannelsState = response.globalSubscriptionList;
                if (mNotificationChannels != null) {
                    buildGlobalChannels();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        SettingsData.getNotificationsLanguage(this, new Response.Listener<PrivateCabinetResponseModel>() {

            @Override
            public void onResponse(PrivateCabinetResponseModel privateCabinetResponseModel) {
                if (privateCabinetResponseModel == null || privateCabinetResponseModel.property == null) return;
                // A second source for the notification language that skips the code and empty
                // checks used above; whichever of the two responses arrives last sets the value.
                languagePref.setValue(privateCabinetResponseModel.property.value);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Prompts the user to sign in; closing the dialog dismisses it and opens ActivationActivity
     * with the "close" and "goToEds" extras set to true.
     */
    private void loginToContinue() {
        final CustomDialog loginDialog = new CustomDialog(this, 2);
        loginDialog.setCloseButtonLabel(getString(R.string.electronic_storage_ok_button));
        loginDialog.setTitle(getString(R.string.please_register));
        loginDialog.setMessage(getString(R.string.electronic_storage_not_logged_message));
        loginDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

            @Override
            public void onClick(CustomDialog dialog) {
                loginDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), ActivationActivity.class);
                intent.putExtra("close", true);
                intent.putExtra("goToEds", true);
                startActivity(intent);
            }
        });
        loginDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed only if it is showing.
        if (mWaitingProgressBar != null && mWaitingProgressBar.isShowing()) {
            mWaitingProgressBar.dismiss();
        }
        // Cancels every queued request tagged "settings"; Volley delivers no callback for a
        // cancelled request, so those callbacks do not run after the screen stops.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Hides the soft keyboard of the focused view, if there is one, before finishing, so
            // it does not stay open over the previous screen.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // A nested PreferenceScreen opens in its own dialog; once super has opened it,
        // initializeActionBar wires that dialog's up button. The method returns false in every
        // case.
        if (preference instanceof PreferenceScreen) {
            initializeActionBar((PreferenceScreen) preference);
        }
        return false;
    }

    /**
     * Checks the global box for each SMS, PUSH or EMAIL channel whose id appears among the global
     * states, and records those channel ids for the global listeners; boxes are only ever set to
     * checked here.
     */
    private void buildGlobalChannels() {
        CheckBoxPreference mSmsStatePref = (CheckBoxPreference) findPreference("global_sms_state_setting");
        CheckBoxPreference mPushStatePref = (CheckBoxPreference) findPreference("global_push_state_setting");
        CheckBoxPreference mEmailStatePref = (CheckBoxPreference) findPreference("global_email_state_setting");

        for (NotificationChannel channel : mNotificationChannels) {
            if (channel.channelType.equals("SMS") || channel.channelType.equals("PUSH")
                    || channel.channelType.equals("EMAIL")) {
                // Ids are recorded inside the state loop, so they are set only when the state
                // array has at least one element. For example, channels SMS id 4 and PUSH id 5
                // with states [channelId 4] give mSmsChannel 4 and mPushChannel 5, and only the
                // SMS box is checked.
                for (GlobalChannelState channelState : mGlobalChannelsState) {

                    if ((channel.channelType.equals("SMS"))) {
                        mSmsChannel = channel.id;
                    } else if (channel.channelType.equals("PUSH")) {
                        mPushChannel = channel.id;
                    } else if (channel.channelType.equals("EMAIL")) {
                        mEmailChannel = channel.id;
                    }

                    if (channel.id == channelState.channelId) {
                        if (channel.channelType.equals("SMS")) {
                            mSmsStatePref.setChecked(true);
                        } else if (channel.channelType.equals("PUSH")) {
                            mPushStatePref.setChecked(true);
                        } else if (channel.channelType.equals("EMAIL")) {
                            mEmailStatePref.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the subscription lists for types NTF and BCT in parallel and counts successes and
     * failures separately.
     */
    private void getSubscriptions() {
        final String[] notificationTypes = new String[]{"NTF", "BCT"};
        mSubscriptionCounter = 0;
        mSubscriptionErrorCounter = 0;

        for (int i = 0; i < notificationTypes.length; i++) {
            SettingsData.getNotificationSubscribes(this, notificationTypes[i], new Response.Listener<NotificationSubscribesModel>() {
                @Override
                public void onResponse(NotificationSubscribesModel notificationSubscribesModel) {
                    if (notificationSubscribesModel != null) {
                        if (mSubscribes == null) {
                            mSubscribes = notificationSubscribesModel.subscriptionList;
                        } else {
                            mSubscribes = ArrayUtils.addAll(mSubscribes, notificationSubscribesModel.subscriptionList);
                        }
                    }
                    // Incremented on every success, even when the model is null; at 2, with
                    // categories and channels known, this callback builds the list and cancels the
                    // dialog.
                    mSubscriptionCounter++;
                    if (mSubscriptionCounter == notificationTypes.length &&
                            mNotificationCategoryHolders != null && mNotificationChannels != null) {
                        buildNotificationSettings();
                        mWaitingProgressBar.cancel();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSubscriptionErrorCounter++;
                    // The error is shown only after both requests have failed, and only if
                    // categories are already loaded.
                    if (mSubscriptionErrorCounter == notificationTypes.length && mNotificationCategoryHolders != null) {
                        GlobalUtils.handleHttpError(SettingsActivity.this, error);
                        mWaitingProgressBar.cancel();
                    }
                }
            });
        }
    }

    /**
     * Requires mSubscribes, mNotificationCategoryHolders, mNotificationChannels and
     * mNotificationFlags to be filled. Adds one category per holder to the
     * "notifications_list_categories_settings" screen and one multi-select row per notification
     * type.
     */
    private void buildNotificationSettings() {
        PreferenceScreen preferenceCategoryScreen = (PreferenceScreen) findPreference("notifications_list_categories_settings");
        CheckBoxPreference smsSurveysSettingPref = (CheckBoxPreference) findPreference("sms_surveys_setting");

        for (int i = 0; i < mSubscribes.length; i++) {
            // Collects the subscribed channel ids for each type, skipping MYEGOV subscriptions and
            // types not listed in the categories. notificationTypeId is a string parsed to the int
            // key, so a non-numeric id throws NumberFormatException.
            if (mNotificationFlags.get(Integer.parseInt(mSubscribes[i].notificationTypeId)) != null && !mSubscribes[i].channelType.equals("MYEGOV")) {
                mNotificationFlags.get(Integer.parseInt(mSubscribes[i].notificationTypeId)).add(mSubscribes[i].channelId);
            }
            // Any subscription to the BCT_SMS_POLL type checks the SMS surveys box.
            if (mSubscribes[i].notificationTypeCode.equals(BCT_SMS_POLL)) {
                smsSurveysSettingPref.setChecked(true);
            }
        }

        String[] channelNames = new String[]{};
        String[] channelIds = new String[]{};

        // Grows both arrays by one for each non-MYEGOV channel, so a name and its id share an
        // index. For example, channels SMS 1, MYEGOV 2 and PUSH 3 give the ids ["1","3"].
        for (int i = 0; i < mNotificationChannels.length; i++) {
            if (!mNotificationChannels[i].channelType.equals("MYEGOV")) {
                channelNames = Arrays.copyOf(channelNames, channelNames.length + 1);
                channelIds = Arrays.copyOf(channelIds, channelIds.length + 1);
                channelNames[channelNames.length - 1] = mNotificationChannels[i].name.getCurrentLanguageName(this);
                channelIds[channelNames.length - 1] = Integer.toString(mNotificationChannels[i].id);
            }
        }

        for (NotificationCategoryHolder notificationCategoryHolder : mNotificationCategoryHolders) {
            PreferenceCategory notificationCategories = new PreferenceCategory(this);
            notificationCategories.setTitle(notificationCategoryHolder.category.name.getCurrentLanguageName(this));
            preferenceCategoryScreen.addPreference(notificationCategories);

            for (int i = 0; i < notificationCategoryHolder.notificationTypeList.length; i++) {
                final NotificationType notificationType = notificationCategoryHolder.notificationTypeList[i];

                MultiSelectListPreferenceWithNewLabel multiSelectListPreference = new
                        MultiSelectListPreferenceWithNewLabel(this, notificationType);
                multiSelectListPreference.setLayoutResource(R.layout.row_preference);
                multiSelectListPreference.setEntries(channelNames);
                multiSelectListPreference.setEntryValues(channelIds);
                // Starts from the channel ids collected above; every type listed in the categories
                // got a set, so the value is not null here.
                multiSelectListPreference.setValues(mNotificationFlags.get(notificationType.id));
                multiSelectListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Read before the framework stores newValue, so oldSet is the selection as
                        // it was before this change.
                        Set<String> oldSet = ((MultiSelectListPreference) preference).getValues();
                        @SuppressWarnings("unchecked")
                        final Set<String> newSet = (Set<String>) newValue;

                        // For example, old {"1","2"} and new {"2","3"} give subscribe {"3"} and
                        // unsubscribe {"1"}, so two calls go out and the dialog closes after both
                        // succeed.
                        final Set<String> toSubscribe = calculateSubcribes(oldSet, newSet);
                        final Set<String> toUnsubscribe = calculateUnsubscribes(oldSet, newSet);

                        // One counter serves every call from this change and is reset on each
                        // change, so changes that overlap share it.
                        mNotificationSubscriptionCounter = 0;
                        mWaitingProgressBar.show();

                        for (String channelId : toSubscribe) {
                            int channel = Integer.parseInt(channelId);
                            SettingsData.subscribeNotification(SettingsActivity.this, true, channel, notificationType.id, new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo responseInfo) {
                                    Log.v("subscribed", responseInfo.toString());
                                    // Subscribe and unsubscribe successes raise the same counter,
                                    // and the dialog closes when it equals the total number of
                                    // calls.
                                    mNotificationSubscriptionCounter++;
                                    if (mNotificationSubscriptionCounter == toSubscribe.size() + toUnsubscribe.size()) {
                                        mWaitingProgressBar.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // A failure cancels all pending "settings" requests, which
                                    // drops the remaining calls of this change, and then closes
                                    // the dialog.
                                    RequestManager.getInstance(SettingsActivity.this).getRequestQueue().cancelAll("settings");
                                    mWaitingProgressBar.dismiss();
                                }
                            });
                        }

                        for (String channelId : toUnsubscribe) {
                            int channel = Integer.parseInt(channelId);
                            SettingsData.subscribeNotification(SettingsActivity.this, false, channel, notificationType.id, new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo responseInfo) {
                                    Log.v("unsubscribed", responseInfo.toString());
                                    mNotificationSubscriptionCounter++;
                                    if (mNotificationSubscriptionCounter == toSubscribe.size() + toUnsubscribe.size()) {
                                        mWaitingProgressBar.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // no network response on timeouts and connection failures
                                    if (volleyError.networkResponse != null) {
                                        Log.v("unsubscribed", Integer.toString(volleyError.networkResponse.statusCode));
                                    }
                                    RequestManager.getInstance(SettingsActivity.this).getRequestQueue().cancelAll("settings");
                                    mWaitingProgressBar.dismiss();
                                }
                            });
                        }

                        Log.v("new pref value", String.valueOf(newValue));

                        // Returning true stores newSet at once, before any server answer, and a
                        // failure does not restore oldSet.
                        return true;
                    }
                });

                // Each row is added to the category created for its holder above, after its
                // listener is set.
                notificationCategories.addPreference(multiSelectListPreference);
            }
        }
    }

    /**
     * Returns the subscriptionType of the first entry whose channel id and type id strings both
     * match, or "DEFAULT" when none does.
     */
    private String findSubscriptionType(final String channelId, final String notificationType) {
        for (int i = 0; i < mSubscribes.length; i++) {
            if (mSubscribes[i].channelId.equals(channelId) && mSubscribes[i].notificationTypeId.equals(notificationType)) {
                return mSubscribes[i].subscriptionType;
            }
        }
        return SUBSCRIPTION_TYPE_DEFAULT;
    }

    /**
     * Returns the ids that are in newSet but not in oldSet; for example, old {"1"} and new
     * {"1","4"} give {"4"}. Only copies are modified, so both inputs stay unchanged.
     */
    private Set<String> calculateSubcribes(Set<String> oldSet, Set<String> newSet) {
        Set<String> intersection = new HashSet<>(oldSet);
        intersection.retainAll(newSet);
        Set<String> toSubscribe = new HashSet<>(newSet);
        toSubscribe.removeAll(intersection);
        return toSubscribe;
    }

    /**
     * Mirror of calculateSubcribes: returns the ids in oldSet but not in newSet; for example, old
     * {"1","4"} and new {"4"} give {"1"}.
     */
    private Set<String> calculateUnsubscribes(Set<String> oldSet, Set<String> newSet) {
        Set<String> intersection = new HashSet<>(oldSet);
        intersection.retainAll(newSet);
        Set<String> toUnsubscribe = new HashSet<>(oldSet);
        toUnsubscribe.removeAll(intersection);
        return toUnsubscribe;
    }

    /**
     * Acts only when the nested screen has a dialog: it enables that dialog's up indicator and
     * makes a tap on it dismiss the dialog.
     */
    private static void initializeActionBar(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();
        if (dialog != null) {
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
            View homeBtn = dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                // The listener goes on the LinearLayout grandparent when the home view's parent is
                // a FrameLayout inside one, otherwise on that FrameLayout, and on the home view
                // itself when its parent is not a FrameLayout.
                ViewParent homeBtnContainer = homeBtn.getParent();
                if (homeBtnContainer instanceof FrameLayout) {
                    ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                    if (containerParent instanceof LinearLayout) {
                        containerParent.setOnClickListener(dismissDialogClickListener);
                    } else {
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }

    private void notifyUser(String title, String text) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens ActivationActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, ActivationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder =
                new Notification.Builder(getApplicationContext());
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        notification.when = System.currentTimeMillis();
        // FLAG_INSISTENT repeats the alert sound until the notification is cancelled or the
        // notification window is opened, FLAG_AUTO_CANCEL removes the notification when it is
        // tapped, and FLAG_SHOW_LIGHTS requests the LED.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

        // Uses the fixed id 10, so a later call replaces the earlier notification instead of
        // adding another.
        mNotificationManager.notify(10, notification);
    }

    /**
     * Works in two steps: it fetches the BCT_SMS_POLL notification type, then subscribes or
     * unsubscribes that type's SMS channel; every path dismisses the dialog.
     */
    public void susbcribeSmsPoll(final boolean subscribe) {
        mWaitingProgressBar.show();
        SettingsData.getNotification(this, BCT_SMS_POLL, new Response.Listener<NotificationResponse>() {
            @Override
            public void onResponse(NotificationResponse response) {
                // Only code 100 continues; when the type has no SMS channel, no request is sent
                // and the box keeps the state the listener gave it.
                if (response.responseInfo.code == 100) {
                    mSmsPollNotificationType = response.notificationType;
                    NotificationChannel smsChannel = mSmsPollNotificationType.getSmsChannel();
                    if (smsChannel != null) {
                        SettingsData.subscribeNotification(SettingsActivity.this, subscribe, smsChannel.id, mSmsPollNotificationType.id,
                                new Response.Listener<ResponseInfo>() {
                                    @Override
                                    public void onResponse(ResponseInfo response) {
                                        ((CheckBoxPreference) findPreference("sms_surveys_setting")).setChecked(subscribe);
                                        // Any response sets the box to the requested state, since
                                        // no response code is checked here.
                                        mWaitingProgressBar.dismiss();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        mWaitingProgressBar.dismiss();
                                        GlobalUtils.handleHttpError(SettingsActivity.this, error);
                                    }
                                });
                    } else {
                        mWaitingProgressBar.dismiss();
                    }
                } else {
                    mWaitingProgressBar.dismiss();
                    Preference smsPoll = findPreference("sms_surveys_setting");
                    // A non-100 code disables the preference, and the error listener below does
                    // the same, so it cannot be toggled again while this screen lives.
                    smsPoll.setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Preference smsPoll = findPreference("sms_surveys_setting");
                smsPoll.setEnabled(false);
                mWaitingProgressBar.dismiss();
            }
        });
    }
}
