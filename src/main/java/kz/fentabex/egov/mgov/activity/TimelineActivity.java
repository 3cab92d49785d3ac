/*
 * Shows the personal timeline in a single fragment and guards entry to it. start opens the
 * activity only for a logged-in user whose chosen sign-in process is SIGN_WITH_EDS. Any other
 * sign-in choice gets a dialog whose close button leads to ActivationActivity with the close and
 * goToEds flags. A logged-out user gets nothing. onCreate styles the action bar and adds
 * TimelineFragment once.
 */
package kz.fentabex.egov.mgov.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.personal_dossie.TimelineFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class TimelineActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        final ActionBar mBar = getSupportActionBar();
        mBar.setDisplayUseLogoEnabled(false);
        mBar.setDisplayShowTitleEnabled(true);
        mBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        // After recreation the fragment manager restores TimelineFragment, so it is only added on
        // first creation.
        if (savedInstanceState == null)
            goToTimelineFragment();
    }

    private void goToTimelineFragment() {
        // replace rather than add, so the container holds only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TimelineFragment.newInstance()).commit();
    }

    public static void start(final Activity activity) {
        // When not logged in the method returns without opening anything or showing a message.
        if (SharedPreferencesUtils.isLoggedIn(activity)) {
            ChooseSignInFragment.SignInProcess signInProcess = SharedPreferencesUtils.getChoosedSignIn(activity);

            switch (signInProcess) {

                case SIGN_WITH_EDS:
                    activity.startActivity(new Intent(activity, TimelineActivity.class));
                    break;

                default: {
                    final CustomDialog dialog = new CustomDialog(activity, 2);

                    dialog.setCloseButtonLabel(activity.getString(R.string.electronic_storage_ok_button));
                    dialog.setTitle(activity.getString(R.string.please_register));
                    dialog.setMessage(activity.getString(R.string.electronic_storage_not_logged_message));
                    dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog customDialog) {
                            // The dialog is dismissed before activation starts so it does not stay
                            // over the calling activity.
                            dialog.dismiss();
                            Intent intent = new Intent(activity, ActivationActivity.class);
                            intent.putExtra("close", true);
                            intent.putExtra("goToEds", true);
                            activity.startActivity(intent);
                        }
                    });
                    dialog.show();
                    break;
                }
            }
        }
    }
}
