/*
 * Payment screen that hands its intent's bundle to a DefaultServicePayRequestFragment. Before
 * doing so it turns the action bar title extra into a plain string in that bundle. The title may
 * arrive as a MultiLanguageName or as a string resource id.
 */
package kz.fentabex.egov.mgov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayRequestFragment;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class DefaultServicePayActivity extends BasePaymentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		Bundle extras = getIntent().getBundleExtra(
				ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);

		// The type of the title extra decides how it becomes text. A MultiLanguageName is
		// converted with toString, and an Integer is looked up as a string resource. Any other
		// type leaves the bundle's title untouched.
		Serializable serializableExtra = getIntent().getSerializableExtra(
				ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
		if (serializableExtra instanceof MultiLanguageName) {
			MultiLanguageName serviceNameObj = (MultiLanguageName) getIntent()
					.getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

			if (serviceNameObj != null) {
				extras.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE,
						serviceNameObj.toString());
			}
		} else if (serializableExtra instanceof Integer) {
			// -1 is the fallback when the value cannot be read, and it skips the lookup.
			int serviceNameObj = getIntent().getIntExtra(
					ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);

			if (serviceNameObj != -1) {
				extras.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE,
						getString(serviceNameObj));
			}
		}

		DefaultServicePayRequestFragment fragment = DefaultServicePayRequestFragment
				.newInstance(extras);

		// The fragment is built on every create but attached only on a fresh start; after
		// recreation the restored one stays in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		}
	}

}
