/*
 * Shows a service's group icons, subsection name and title from the CatalogService passed in the
 * "service" extra. A tap on the info icon opens ServiceInfoDialogFragment2, and the activity
 * finishes when that dialog is dismissed.
 */
package kz.fentabex.egov.mgov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.ServiceInfoDialogFragment2;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;

public class EmptyServiceActivity extends BaseActivity {

	private CatalogService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must hold a CatalogService; onStart reads it with no null check.
		mService = (CatalogService) getIntent().getSerializableExtra("service");
		setContentView(R.layout.activity_fragment_container);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		CatalogCategory groupType = mService.getServiceGroupSection().getGroup();
		((ImageView) findViewById(R.id.sub_title_icon)).setImageResource(groupType.getListCircleIcon(this));
		((ImageView) findViewById(R.id.imageViewServiceIcon)).setImageResource(groupType.getDetailsIcon(this));
		((TextView) findViewById(R.id.textViewServiceSubCategoryName)).setText(mService.getServiceGroupSection().getName().toString());
		((TextView) findViewById(R.id.textViewServiceName)).setText(mService.getName().toString());

		findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the info dialog ends this activity, so the screen never stays open
				// without the dialog in front of it.
				ServiceInfoDialogFragment2.start(getSupportFragmentManager(), mService.getId(), false)
						.setOnServiceInfoDismissListener(new ServiceInfoDialogFragment2.OnServiceInfoDismissListener() {
							@Override
							public void onServiceInfoDismiss() {
								finish();
							}
						});
			}
		});
		ImageView favouritesButton = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
		// The info dialog opens on its own through a simulated click, unless the service's HTML
		// text equals the "not available" string.
		if (!mService.getHTMLText(this).equals(getString(R.string.serviceInfoNotAvailable))) findViewById(R.id.imageViewOpenServiceInfo).performClick();

	}

}
