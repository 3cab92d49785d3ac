/*
 * Hosts ChangePasswordFragment in its container under an action bar titled for changing the
 * password.
 */
package kz.fentabex.egov.mgov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.ChangePasswordFragment;

public class ChangePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Setup Action Bar

		android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.title_change_password);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		mActionBar.setHomeAsUpIndicator(getResources().getDrawable(
				R.drawable.icn_android_back_arrow_1));

		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing one, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ChangePasswordFragment()).commit();
		}

	}

}
