/*
 * Hosts the electronic storage screens in one container. The list fragment sits at the root, and
 * the information, preview and upload fragments replace it on the back stack. The static start
 * method opens this activity only for users who signed in with an EDS. Other logged-in users get a
 * dialog that leads to activation instead. Filter choices from the filter dialog are passed to the
 * list fragment when it is the visible one.
 */
package kz.fentabex.egov.mgov.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.fragment.electronic_storage.ElectronicStorageDocumentPreview;
import kz.fentabex.egov.mgov.fragment.electronic_storage.ElectronicStorageDocumentUploadFragment;
import kz.fentabex.egov.mgov.fragment.electronic_storage.ElectronicStorageFilterDialogFragment;
import kz.fentabex.egov.mgov.fragment.electronic_storage.ElectronicStorageFragment;
import kz.fentabex.egov.mgov.fragment.electronic_storage.ElectronicStorageInformationFragment;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFile;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFilter;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorage;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ElectronicStorageActivity extends BaseDownloadFileActivity implements ElectronicStorageFilterDialogFragment.OnFilterSelected {
	private static final String TAG = "ElectronicStorage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_storage);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));



		// On recreation the fragment manager restores whichever fragment was showing, so the root
		// list is placed only on a fresh start.
		if (savedInstanceState == null) {
			openElectronicStorageFragment();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Uses replace without adding to the back stack, so the list is the bottom screen and Back
	 * from it leaves the activity.
	 */
	public void openElectronicStorageFragment() {
		ElectronicStorageFragment fragment = ElectronicStorageFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Added to the back stack, so Back returns to the screen it replaced; the preview and upload
	 * openers below follow the same rule.
	 */
	public void openElectronicStorageInformationFragment(ElectronicStorage storage) {
		ElectronicStorageInformationFragment fragment = ElectronicStorageInformationFragment.newInstance(storage);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void openElectronicStorageDocumentPreviewFragment(DocumentFile document) {
		ElectronicStorageDocumentPreview fragment = ElectronicStorageDocumentPreview.newInstance(document);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}


	public void openElectronicStorageDocumentUpload(ElectronicStorage storage) {
		ElectronicStorageDocumentUploadFragment fragment = ElectronicStorageDocumentUploadFragment.newInstance(storage);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	/**
	 * Does nothing when the user is not logged in.
	 */
	public static void start(final Activity activity) {
		if (SharedPreferencesUtils.isLoggedIn(activity)) {
			ChooseSignInFragment.SignInProcess choosedSignIn = SharedPreferencesUtils.getChoosedSignIn(activity);

			// Only SIGN_WITH_EDS opens the storage. Any other sign-in choice falls to the default
			// branch.
			switch (choosedSignIn) {
				case SIGN_WITH_EDS: {
					Intent intent = new Intent(activity, ElectronicStorageActivity.class);
					activity.startActivity(intent);
					break;
				}
				default: {
					Log.w(TAG, "SIGN_WITH_LOGIN");
					final CustomDialog customDialog = new CustomDialog(activity, 2);
					customDialog.setCloseButtonLabel(activity.getString(R.string.electronic_storage_ok_button));
					customDialog.setTitle(activity.getString(R.string.please_register));
					customDialog.setMessage(activity.getString(R.string.electronic_storage_not_logged_message));
					customDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
						@Override
						public void onClick(CustomDialog dialog) {
							// Closing the dialog dismisses it and opens ActivationActivity with
							// the "close" and "goToEds" extras set to true.
							customDialog.dismiss();

							Intent intent = new Intent(activity, ActivationActivity.class);
							intent.putExtra("close", true);
							intent.putExtra("goToEds", true);
							activity.startActivity(intent);
						}
					});
					customDialog.show();

					break;
				}
			}
		}
	}

	@Override
	public void filter(DocumentFilter filter) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		if (f != null) {
			if (f instanceof ElectronicStorageFragment) {
				((ElectronicStorageFragment) f).filter(filter);
			}
		}
	}
}
