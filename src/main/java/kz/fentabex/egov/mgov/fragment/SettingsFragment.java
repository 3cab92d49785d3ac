/*
 * Settings screen for a citizen's personal dossier, where each Switch shows and changes whether
 * the user is subscribed to one dossier section. requestSubscriptions loads the current states
 * from the server, sets every switch and only then attaches the shared listener, which turns a
 * user toggle into a SubscribeUnsubscribeSectionAsyncTask that calls the server and turns the
 * switch back if the call fails. The shared flag mIsManualOverride is what tells these changes
 * made by code apart from user toggles, so it must be set right before any setChecked made by
 * code. The screen also handles logout, dossier shutdown behind a confirm dialog, a subscribe-all
 * button and a TBT switch that sends its own requests. The switch order in the listener must stay
 * aligned with the resource array of section codes.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.MgovResponseParser;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.SettingsData;
import kz.fentabex.egov.mgov.logic.personal_dossie.TbtData;
import kz.fentabex.egov.mgov.logic.personal_dossie.UserData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.PersonProfileSections;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.model.personal_dossie.Subscription;
import kz.fentabex.egov.mgov.model.tbt.TbtResponse;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.CitizenUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

/**
 * Fragment shown with a hidden-section list built by newInstance, which onCreate reads back from
 * its arguments.
 */
public class SettingsFragment extends BaseFragment {

	/**
	 * Host activity, set in onAttach only when it is an AppCompatActivity and cleared in onDetach,
	 * so click handlers and callbacks check it for null before use.
	 */
	private AppCompatActivity mActivity;

       private Switch mMarriageSwitch;
       private Switch mAddressesSwitch;
	private Switch mDriverLicenseSwitch;
	private Switch mDebtorRegistersSwitch;
	private Switch mClinicAttachmentsSwitch;
	private Switch mDocumentsSwitch;
	    private Switch mIndividualEntrepreneurSwitch;
	    private Switch mRetirementSavingsSwitch;
	    private Switch mLegalParticipantSwitch;
	    private Switch mLicenseInformationSwitch;
	    private Switch mPropertySwitch;
	    private Switch mSocialStatusSwitch;
	    private Switch mTransportInformationSwitch;
	private Switch mTransportPenaltiesInformationSwitch;
	private Switch mAccommodationQueueSwitch;
	private Switch mChildrenInformationSwitch;
	    private Switch mPaymentCardsSwitch;
	private Switch mMsignSwitch;
	private Switch mAdministrativePenaltiesSwitch;
		private Switch mGovernmentEmployeeSwitch;
	private Switch mTbtSwitch;




	/**
	 * One loading dialog shared by all subscribe tasks. It is dismissed by the first task that
	 * finishes and by onStop.
	 */
	private ProgressDialog mWaitingProgressBar;
	
	/**
	 * Child 0 is shown while the subscription list loads, and child 1 once it arrives or the
	 * request fails.
	 */
	private ViewSwitcher switcher;
	
	/**
	 * When true, the next callback of the shared switch listener sends no request. That callback
	 * then resets the flag. Set it just before any setChecked made by code, so that change is not
	 * treated as a user toggle. The TBT switch's listener also sends nothing while it is set.
	 */
	private boolean mIsManualOverride;
	
	private ButtonWithLoader mChangePassword;
	private ButtonWithLoader mLogoutButton;
	private ButtonWithLoader mShutdownButton;
	
	/**
	 * Subscribe-all button, whose press passes the current value of the subscribeAllSections
	 * field.
	 */
	private ButtonWithLoader msubscribeAllSections;
	
	/**
	 * Section codes read from available_sectionsCodes_userProfile in onCreateView. The listener
	 * picks a code by a fixed index, from 0 for addresses up to 19 for government employee.
	 */
	private String[] mSectionsCodes;
	
	/**
	 * Only the most recently started subscribe task, which onStop cancels if it is still running.
	 * Earlier tasks are reached only through mSubscribeTasks.
	 */
	private SubscribeUnsubscribeSectionAsyncTask mSubscribeUnsubscribeSectionAsyncTask;
	// Every subscribe task started and not yet finished, so onDestroy can cancel them all
	private List<SubscribeUnsubscribeSectionAsyncTask> mSubscribeTasks = new ArrayList<>();
	/**
	 * Logout task, kept so that onStop can cancel it while it runs.
	 */
	private UpdateCitizenRegistrationId updateCitizenRegistrationId;
	
	/**
	 * Argument key under which newInstance stores the hidden sections as SectionsEnum ordinals.
	 */
	public static final String EXTRA_HIDDEN_SECTIONS = MGovApplication.PACKAGE_NAME + ".extra.HIDDEN_SECTIONS";
	private SectionsEnum[] mHiddenSections;
	/**
	 * Value the next subscribe-all press sends. It starts true in onCreateView and flips only
	 * after a response with code 100, so presses go true, false, true, and so on.
	 */
	private boolean subscribeAllSections;
	
	/**
	 * Cleared in onStop, at the same time as the request queue's requests tagged pc are cancelled.
	 */
	private SparseArray<MgovRequest<?>> requests = new SparseArray<>();
	
	/**
	 * Enum ordinals go into the arguments because a Bundle holds an int array directly. onCreate
	 * turns them back into SectionsEnum values.
	 */
	public static SettingsFragment newInstance(int[] hiddenSections) {
		SettingsFragment fragment = new SettingsFragment();

		Bundle args = new Bundle();
		args.putIntArray(EXTRA_HIDDEN_SECTIONS, hiddenSections);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_settings);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each stored int is used as an index into SectionsEnum.values(). For example {0, 2} gives
		// the first and third constants. An ordinal out of range throws, and a missing argument
		// array fails on its length.
		int[] ordinalHiddenSections = getArguments().getIntArray(EXTRA_HIDDEN_SECTIONS);
		mHiddenSections = new SectionsEnum[ordinalHiddenSections.length];
		for (int sectionId = 0; sectionId < ordinalHiddenSections.length; sectionId++) {
			mHiddenSections[sectionId] = SectionsEnum.values()[ordinalHiddenSections[sectionId]];
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.fragment_settings, container, false);
		
			mHiddenSections = new SectionsEnum[0];
		
		mChangePassword = (ButtonWithLoader) layout.findViewById(R.id.change_password_button);
		mChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings fragment is replaced inside R.id.container and put on the back
				// stack, so Back returns here.
				ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
				if (mActivity != null)
					mActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, changePasswordFragment)
						.addToBackStack(null)
						.commit();
			}
		});
		
		mLogoutButton = (ButtonWithLoader) layout.findViewById(R.id.logout_button);
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity != null) {
					// The network check comes first. Offline, no task starts and only an error
					// dialog appears. Online, the loader stays on until handleUpdateResult
					// succeeds or turns it off.
					if (NetworkUtils.isNetworkAvailable(mActivity)) {
						mLogoutButton.toggleLoader(true);
						updateCitizenRegistrationId = new UpdateCitizenRegistrationId();
						updateCitizenRegistrationId.execute();
					} else {
						GlobalUtils.showErrorDialog(mActivity.getString(R.string.safe_logout), mActivity);
					}
				}
			}
		});
		
		mShutdownButton = (ButtonWithLoader) layout.findViewById(R.id.shutdown_dossier_button);
		mShutdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity != null) {
					// Only opens the confirm dialog. The request is sent from its OK button.
					ConfirmShutdownDossier();
				}
			}
		});
		
		switcher = (ViewSwitcher) layout.findViewById(R.id.switcher_user_settings);

		// Must be loaded before any switch listener can fire, because getSettingsSectionsInfo
		// indexes this array.
		mSectionsCodes = getResources().getStringArray(R.array.available_sectionsCodes_userProfile);
	
		mAddressesSwitch = (Switch) layout.findViewById(R.id.addresses_switch);
              mDocumentsSwitch = (Switch) layout.findViewById(R.id.identity_documents_switch);
              mLegalParticipantSwitch = (Switch) layout.findViewById(R.id.legal_participant_switch);
	    mMarriageSwitch = (Switch) layout.findViewById(R.id.marriage_status_switch);
             mSocialStatusSwitch = (Switch) layout.findViewById(R.id.social_status_switch);
             mPropertySwitch = (Switch) layout.findViewById(R.id.property_switch);
             mDriverLicenseSwitch = (Switch) layout.findViewById(R.id.driver_license_switch);
             mLicenseInformationSwitch = (Switch) layout.findViewById(R.id.license_information_switch);
             mTransportInformationSwitch = (Switch) layout.findViewById(R.id.transport_information_switch);
             mTransportPenaltiesInformationSwitch = (Switch) layout.findViewById(R.id.transport_penalties_information_switch);
             mDebtorRegistersSwitch = (Switch) layout.findViewById(R.id.debtor_registers_switch);
             mClinicAttachmentsSwitch = (Switch) layout.findViewById(R.id.clinic_attachments_switch);
	            mIndividualEntrepreneurSwitch = (Switch) layout.findViewById(R.id.individual_entrepreneur_switch);
	            mRetirementSavingsSwitch = (Switch) layout.findViewById(R.id.retirement_savings_switch);
	    mAccommodationQueueSwitch = (Switch) layout.findViewById(R.id.accommodation_queue_switch);
	    mChildrenInformationSwitch = (Switch) layout.findViewById(R.id.children_information_switch);
	            mPaymentCardsSwitch = (Switch) layout.findViewById(R.id.payment_cards_switch);
	    mMsignSwitch = (Switch) layout.findViewById(R.id.msign_switch);
	    mAdministrativePenaltiesSwitch = (Switch) layout.findViewById(R.id.administrative_penalties_switch);
	        mGovernmentEmployeeSwitch = (Switch) layout.findViewById(R.id.government_employee_switch);
	    mTbtSwitch = (Switch) layout.findViewById(R.id.tbt_switch);
		// Rows are hidden first. Then the TBT switch gets its listener and status request, and
		// requestSubscriptions runs last to show the loading child and fill the section switches.
		hideSectionSettings(layout);
	getTbtStatus();
	    subscribeAllSections = true;
	    msubscribeAllSections = (ButtonWithLoader) layout.findViewById(R.id.subscribe_all_button);
	    msubscribeAllSections.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
			     subscribeAllSections(subscribeAllSections);
			    
		     }
	     });
	requestSubscriptions();
 return layout;
     }

private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
@Override
public void onCheckedChanged(CompoundButton button, boolean isChecked) {
if (!mIsManualOverride) {
// Ids not listed here start nothing. The TBT switch has its own listener in getTbtStatus.
switch (button.getId()) {
 case R.id.addresses_switch:
                     mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                     // The first argument indexes mSectionsCodes, so each index must match the
                     // order of available_sectionsCodes_userProfile.
                     mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(0, mAddressesSwitch));
                 break;
case R.id.identity_documents_switch:
mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(1,mDocumentsSwitch));
break;
case R.id.legal_participant_switch:
mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(2, mLegalParticipantSwitch));
break;
 case R.id.marriage_status_switch:
                     mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                     mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(3, mMarriageSwitch));
                 break;
             case R.id.social_status_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(4, mSocialStatusSwitch));
                       break;
             case R.id.property_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(5, mPropertySwitch));
                 break;
             case R.id.driver_license_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(6, mDriverLicenseSwitch));
                 break;
             case R.id.license_information_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(7, mLicenseInformationSwitch));
                 break;
             case R.id.transport_information_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(8, mTransportInformationSwitch));
                 break;
             case R.id.transport_penalties_information_switch:
                 mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                 mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(9, mTransportPenaltiesInformationSwitch));
                break;
            case R.id.debtor_registers_switch:
                mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(10, mDebtorRegistersSwitch));
                break;
            case R.id.clinic_attachments_switch:
		mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
		mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(11, mClinicAttachmentsSwitch));
                break;
	    case R.id.individual_entrepreneur_switch:
		    mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
		    mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(12, mIndividualEntrepreneurSwitch));
		    break;
	    case R.id.retirement_savings_switch:
		    mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
		    mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(13, mRetirementSavingsSwitch));
		    break;
	    case R.id.accommodation_queue_switch:
		    mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
		    mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(14, mAccommodationQueueSwitch));
		    break;
		case R.id.children_information_switch:
			mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
			mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(15, mChildrenInformationSwitch));
			break;
		case R.id.payment_cards_switch:
			mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
			mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(16, mPaymentCardsSwitch));
			break;
		case R.id.msign_switch:
			mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
			mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(17, mMsignSwitch));
			break;
		case R.id.administrative_penalties_switch:
			mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
			mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(18, mAdministrativePenaltiesSwitch));
			break;
		case R.id.government_employee_switch:
			mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
			mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(19, mGovernmentEmployeeSwitch));
			break;
	}
}
// Runs after every callback, skipped or not. A setChecked that fires no callback because the state
// did not change leaves the flag set, which is why callers clear it again themselves.
mIsManualOverride = false;
}

	// Section code, its switch and the requested state, as passed to the subscribe task
	private Object[] getSettingsSectionsInfo(int sectionValueId, Switch sectionSwitch) {
		// Order is code, switch, state, matching the casts in subscribeSection. isChecked is read
		// inside the callback, so it is the new state. For example, index 3 with the marriage
		// switch turned on gives {mSectionsCodes[3], mMarriageSwitch, true}. An index past the
		// array's end throws.
		return new Object[] { mSectionsCodes[sectionValueId], sectionSwitch, sectionSwitch.isChecked() };
	}
};

/**
 * Each check looks for one SectionsEnum in mHiddenSections and, when it is found, sets both the
 * table row and its delimiter row to GONE. Rows are matched to sections only by these hard-coded
 * ids.
 */
private void hideSectionSettings(View view) {
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ADDRESS)) {
		view.findViewById(R.id.tableRow3).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow3_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DOCUMENT)) {
		view.findViewById(R.id.tableRow4).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow4_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT)) {
		view.findViewById(R.id.tableRow5).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow5_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_MARRIAGE)) {
		view.findViewById(R.id.tableRow6).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow6_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_SOCIAL_STATUS)) {
		view.findViewById(R.id.tableRow7).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow7_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_REALTY)) {
		view.findViewById(R.id.tableRow8).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow8_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DRIVER_LICENSE)) {
		view.findViewById(R.id.tableRow9).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow9_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_LICENSE)) {
		view.findViewById(R.id.tableRow10).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow10_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_TRANSPORT)) {
		view.findViewById(R.id.tableRow11).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow11_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER)) {
		view.findViewById(R.id.tableRow13).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow13_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT)) {
		view.findViewById(R.id.tableRow14).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow14_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR)) {
		view.findViewById(R.id.tableRow15).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow15_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE)) {
		view.findViewById(R.id.tableRow17).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow17_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_PRESCHOOL_QUEUE)) {
		view.findViewById(R.id.tableRow18).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow18_delimiter).setVisibility(View.GONE);
	}

	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_PROCESSING_KZ)) {
		view.findViewById(R.id.tableRow19).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow19_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_MSIGN)) {
		view.findViewById(R.id.tableRow20).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow20_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ADMINISTRATIVE_PENALTY)) {
		view.findViewById(R.id.tableRow21).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow21_delimiter).setVisibility(View.GONE);
	}
	if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_GOVERNMENT_EMPLOYEE)) {
		view.findViewById(R.id.tableRow22).setVisibility(View.GONE);
		view.findViewById(R.id.tableRow22_delimiter).setVisibility(View.GONE);
	}
}
	
	private void ConfirmShutdownDossier() {
		// Both dialog buttons are disabled on OK, so a second tap cannot send another shutdown
		// request. ShutdownDossier enables them again if the server refuses.
		final CustomDialog dialog = new CustomDialog(mActivity, 1);
		dialog.setMessage(mActivity.getString(R.string.confirm_delete_and_shutdown_dossier));
		dialog.setTitle(R.string.delete_and_shutdown_dossier);
		dialog.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getOkButton().setEnabled(false);
				dialog.getCancelButton().setEnabled(false);
				ShutdownDossier(dialog);
			}
		});
		dialog.show();
	}
	
	private void ShutdownDossier(final CustomDialog customDialog) {
		// The stored token is sent as the ticket query parameter, appended to the disable endpoint
		// below.
		final String url = String.format("?ticket=%s", SharedPreferencesUtils.getToken(mActivity));
		
		final Response.Listener<ResponseInfo> okListener = new Response.Listener<ResponseInfo>() {
			@Override
			public void onResponse(ResponseInfo responseInfo) {
				// Only code 100 counts as success. Any other code keeps the dialog open with its
				// buttons enabled again, so the user can retry or cancel.
				if (responseInfo.code == 100) {
					customDialog.dismiss();

					// On code 100 the shutdown flag is stored and the subscriptions are
					// reloaded. Switches that already have listeners then change under the
					// override set in requestSubscriptions.
					SharedPreferencesUtils.setPD_IsShutdown(mActivity, true);
					requestSubscriptions();
				} else {
					customDialog.getOkButton().setEnabled(true);
					customDialog.getCancelButton().setEnabled(true);
					Toast.makeText(mActivity, R.string.error_personal_dossier_shutdown, Toast.LENGTH_LONG).show();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On an HTTP error the dialog stays disabled. Closing the error dialog finishes
				// the whole activity.
				GlobalUtils.handleHttpError(mActivity, error, new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog customDialog) {
						customDialog.dismiss();
						mActivity.finish();
					}
				});
			}
		};
		
		MgovRequest<ResponseInfo> request = new MgovRequest<>(mActivity, Method.GET,
				new MgovResponseParser<ResponseInfo>() {
					@Override
					public ResponseInfo parse(String response) {
						// The JSON body is read straight into ResponseInfo with a fresh Gson.
						Type responseType = new TypeToken<ResponseInfo>() { }.getType();
						Gson gson = new Gson();
						return gson.fromJson(response, responseType);
					}
				},
				UrlEnum.PERSONAL_DOSSIER_DISABLE.get() + url,
		null, okListener, errListener);
		
		RequestManager.getInstance(mActivity).addToRequestQueue(request);
	}

       private void subscribeAllSections(final boolean isSubAll){
	       // The switches are set only on code 100. Any other code leaves the switches, the field
	       // and the loading dialog as they were. An HTTP error shows the standard error handling.
	       AccountData.subscribeAllSections(mActivity, new Response.Listener<ResponseInfo>() {
		                @Override
				public void onResponse(ResponseInfo responseInfo) {
					if (responseInfo.code == 100) {
						    mAddressesSwitch.setChecked(isSubAll);
						    mDocumentsSwitch.setChecked(isSubAll);
						    mLegalParticipantSwitch.setChecked(isSubAll);
						    mMarriageSwitch.setChecked(isSubAll);
						    mSocialStatusSwitch.setChecked(isSubAll);
						    mPropertySwitch.setChecked(isSubAll);
						    mDriverLicenseSwitch.setChecked(isSubAll);
						    mLicenseInformationSwitch.setChecked(isSubAll);
						    mTransportInformationSwitch.setChecked(isSubAll);
						    mTransportPenaltiesInformationSwitch.setChecked(isSubAll);
						    mDebtorRegistersSwitch.setChecked(isSubAll);
						    mClinicAttachmentsSwitch.setChecked(isSubAll);
						    mIndividualEntrepreneurSwitch.setChecked(isSubAll);
						    mAccommodationQueueSwitch.setChecked(isSubAll);
						    mChildrenInformationSwitch.setChecked(isSubAll);
						    mPaymentCardsSwitch.setChecked(isSubAll);
						    mMsignSwitch.setChecked(isSubAll);
						    mAdministrativePenaltiesSwitch.setChecked(isSubAll);
					    // Flipped after the switches are set, so the next press sends the opposite
					    // value.
					    subscribeAllSections = !subscribeAllSections;
						if (mWaitingProgressBar != null) {
							mWaitingProgressBar.cancel();
							mWaitingProgressBar.dismiss();
						}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					GlobalUtils.handleHttpError(mActivity, error);
				}
			});
       }
	private void requestSubscriptions() {
		// Shows the loading child until either callback switches to child 1.
		switcher.setDisplayedChild(0);

		UserData.GetUserSections(mActivity, new Response.Listener<PersonProfileSections>() {
			@Override
			public void onResponse(PersonProfileSections profileSections) {
				for (Subscription subscription : profileSections.subscriptionInfoList) {
					// Set again on every pass, because each callback that does fire clears the
					// flag. On the first load no listener is attached yet, so no callback fires.
					mIsManualOverride = true;
					
					// Null entries and entries without a code are skipped and leave their switch
					// untouched.
					if (subscription != null && subscription.code != null) {
						// A section counts as subscribed unless its status is
						// SUBSCRIPTION_NOT_FOUND or NO_PERMISSION. Any other status turns the
						// switch on.
						boolean subscribed = !subscription.sectionStatus.equals(Subscription.SubscriptionSectionStatus.SUBSCRIPTION_NOT_FOUND)
								&& !subscription.sectionStatus.equals(Subscription.SubscriptionSectionStatus.NO_PERMISSION);
						// setChecked comes before setOnCheckedChangeListener, so on the first load
						// the state from the server never reaches the listener. On a reload the
						// listener is already attached, and the flag set above keeps it from
						// sending a request.
						switch (subscription.code) {
							case PP_ACCOMMODATION_QUEUE:
								mAccommodationQueueSwitch.setChecked(subscribed);
								mAccommodationQueueSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_ADDRESS:
								mAddressesSwitch.setChecked(subscribed);
								mAddressesSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_CLINIC_ATTACHMENT:
								mClinicAttachmentsSwitch.setChecked(subscribed);
								mClinicAttachmentsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_DEBTOR_REGISTER:
								mDebtorRegistersSwitch.setChecked(subscribed);
								mDebtorRegistersSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_DOCUMENT:
								mDocumentsSwitch.setChecked(subscribed);
								mDocumentsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_DRIVER_LICENSE:
								mDriverLicenseSwitch.setChecked(subscribed);
								mDriverLicenseSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_INDIVIDUAL_ENTREPRENEUR:
								mIndividualEntrepreneurSwitch.setChecked(subscribed);
								mIndividualEntrepreneurSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
						    case PP_LEGAL_PARTICIPANT:
								    mLegalParticipantSwitch.setChecked(subscribed);
								    mLegalParticipantSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);


								break;
							case PP_LICENSE:
								mLicenseInformationSwitch.setChecked(subscribed);
								mLicenseInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							// PP_PRESCHOOL_QUEUE drives the children-information switch, and
							// PP_PROCESSING_KZ below drives the payment-cards switch.
							case PP_PRESCHOOL_QUEUE:
								mChildrenInformationSwitch.setChecked(subscribed);
								mChildrenInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_PROCESSING_KZ:
								mPaymentCardsSwitch.setChecked(subscribed);
								mPaymentCardsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_REALTY:
								mPropertySwitch.setChecked(subscribed);
								mPropertySwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
						    case PP_SOCIAL_STATUS:
								    mSocialStatusSwitch.setChecked(subscribed);
								    mSocialStatusSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

								break;
							case PP_TRANSPORT:
								mTransportInformationSwitch.setChecked(subscribed);
								mTransportInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_TRANSPORT_PENALTY:
								mTransportPenaltiesInformationSwitch.setChecked(subscribed);
								mTransportPenaltiesInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_RETIREMENT_SAVINGS:
								mRetirementSavingsSwitch.setChecked(subscribed);
								mRetirementSavingsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_MARRIAGE:
								mMarriageSwitch.setChecked(subscribed);
								mMarriageSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_MSIGN:
								mMsignSwitch.setChecked(subscribed);
								mMsignSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_ADMINISTRATIVE_PENALTY:
								mAdministrativePenaltiesSwitch.setChecked(subscribed);
								mAdministrativePenaltiesSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
							case PP_GOVERNMENT_EMPLOYEE:
								mGovernmentEmployeeSwitch.setChecked(subscribed);
								mGovernmentEmployeeSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
								break;
						}
					}
				}
				// Cleared here as well, in case the last setChecked matched the current state and
				// fired no callback to clear the flag.
				mIsManualOverride = false;
				switcher.setDisplayedChild(1);
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				switcher.setDisplayedChild(1);
				GlobalUtils.handleHttpError(mActivity, error);
			}
		});
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A context that is not an AppCompatActivity leaves mActivity null, and the null checks in
		// the handlers then turn clicks into no-ops.
		if (context instanceof AppCompatActivity) {
			this.mActivity = (AppCompatActivity) context;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tasks still waiting or running would otherwise reach the activity that onDetach clears.
		for (SubscribeUnsubscribeSectionAsyncTask task : mSubscribeTasks)
			task.cancel(true);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that callbacks arriving after detach see null. Most click handlers and the
		// TBT listener check for this.
		mActivity = null;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued Volley requests carrying the tag pc, and clears the request map.
		RequestManager.getInstance(mActivity).getRequestQueue().cancelAll("pc");
		requests.clear();

		if (mWaitingProgressBar != null) {
			mWaitingProgressBar.dismiss();
		}
		
		// Only the latest task is cancelled, and only while its status is RUNNING. cancel(true)
		// also interrupts its background thread.
		if (mSubscribeUnsubscribeSectionAsyncTask != null &&
				mSubscribeUnsubscribeSectionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSubscribeUnsubscribeSectionAsyncTask.cancel(true);
		}
		
		if (updateCitizenRegistrationId != null &&
				updateCitizenRegistrationId.getStatus() == AsyncTask.Status.RUNNING) {
			updateCitizenRegistrationId.cancel(true);
		}
	}

	/**
	 * Subscribes to or unsubscribes from one section. doInBackground makes the blocking calls, and
	 * onPostExecute reports the result and fixes the switch on the main thread.
	 */
	private class SubscribeUnsubscribeSectionAsyncTask extends AsyncTask<Object, Void, String> {
		
		/**
		 * Server reply to the subscribe or unsubscribe call. It is null after an exception, and
		 * handleSubscribeResult reads it only when the error code is empty.
		 */
		private ResponseInfo mSubscriptionResponse;
		
		private String mKey;
		private Switch mSubscriptionSwitch;
		/**
		 * The state that was requested. On success the switch is set to it.
		 */
		private boolean mIsSubscribed;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registered before the work starts, so onDestroy can cancel the task even while it is
			// still queued.
			mSubscribeTasks.add(this);
			
			// The dialog is kept in a field so handleSubscribeResult and onStop can dismiss it.
			// A task started while it still shows reuses it, so no dialog is left without a reference.
			if (mWaitingProgressBar == null || !mWaitingProgressBar.isShowing())
				mWaitingProgressBar = ProgressDialog.show(mActivity, "",
						getString(R.string.loading_popup));
		}

		@Override
		protected String doInBackground(Object... params) {
			return subscribeSection(params);
		}

		@Override
		protected void onPostExecute(String errorCode) {
			// Dropped from the list before the result is handled.
			mSubscribeTasks.remove(this);
			handleSubscribeResult(errorCode);
		}

		protected String subscribeSection(Object... params) {
			// These casts rely on the argument order from getSettingsSectionsInfo. A different
			// order throws ClassCastException on the background thread.
			mKey = (String) params[0];
			mSubscriptionSwitch = (Switch) params[1];
			boolean isChecked = (Boolean) params[2];
			mIsSubscribed = false;

			// Read before the network check. Without a network the call returns "0", which
			// handleSubscribeResult shows as no network available.
			String token = SharedPreferencesUtils.getToken(mActivity);

			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				return "0";
			}

			try {
				// The same code is sent to either endpoint. The section's data is then refreshed
				// inside the same try, so a failed refresh is also reported as an error.
				if (isChecked) {
					mSubscriptionResponse = AccountUtils.requestSectionSubscribe(mActivity, mKey, token);
					mIsSubscribed = true;
				} else {
					mSubscriptionResponse = AccountUtils.requestSectionUnsubscribe(mActivity, mKey, token);
					mIsSubscribed = false;
				}
				AccountUtils.requestRefreshSectionData(mActivity, mKey, token);
			} catch (Exception e) {
				mSubscriptionResponse = null;
				// The exception message becomes the error code. Numeric messages are mapped to
				// specific dialogs, and others, including null, fall to the server-fault dialog.
				return e.getMessage();
			}
			return "";
		}

		protected void handleSubscribeResult(String errorCode) {
			mWaitingProgressBar.dismiss();

			// An empty string means the calls completed. Codes 100 and 101 are the only ones taken
			// as success. Any other code shows the server's messages and turns the switch back.
			if (errorCode != null && errorCode.equals("")) {
				if (mSubscriptionResponse.code != 100 &&
						mSubscriptionResponse.code != 101) {
					// error
					ServerInfoUtils.displayErrorMessages(mActivity, mSubscriptionResponse);
					mIsManualOverride = true;
					// setChecked to the opposite state always changes the switch, so the shared
					// listener fires, skips the request and clears the flag.
					mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
				} else {
					// success
					mIsManualOverride = true;
					// Usually the switch already shows this state, so no callback fires. In that
					// case the flag is cleared only by the last line of this method.
					mSubscriptionSwitch.setChecked(mIsSubscribed);
				}
			} else if (errorCode != null && errorCode.matches("-?\\d+(\\.\\d+)?")) {
				if (Integer.parseInt(errorCode) == 0) {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.network_not_available), mActivity);
				} else if (Integer.parseInt(errorCode) == Constants.BAD_REQUEST) {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.could_not_make_request), mActivity);
				} else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) {
					GlobalUtils.forbiddenError(mActivity);
				} else if (Integer.parseInt(errorCode) == Constants.PAYMENT_REQUIRED) {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.gov_db_unavailable_402), mActivity);
				} else if (Integer.parseInt(errorCode) == 2000
						|| Integer.parseInt(errorCode) == 1000) {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.connection_timeout), mActivity);
				} else {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.server_fault), mActivity);
				}
				
				mIsManualOverride = true;
				mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
			} else {
				GlobalUtils.showErrorDialog(mActivity.getString(R.string.server_fault), mActivity);

				mIsManualOverride = true;
				mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
			}
			
			// Clears the override when the last setChecked fired no callback, so the next user
			// toggle is not skipped.
			mIsManualOverride = false;
		}

	}
	private void getTbtStatus() {
		// Each request is sent from the switch itself. A failed subscribe turns the switch back
		// off, and a failed unsubscribe turns it back on, under the override so that turning it
		// back sends no request. A successful response changes nothing.
		mTbtSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// This listener returns without clearing mIsManualOverride. Whoever sets the flag
				// for the TBT switch must clear it after setChecked, as the error handlers below
				// do.
				if (mIsManualOverride || mActivity == null)
					return;
				if (isChecked) {
					SettingsData.subscribeTbtSection(mActivity, new Response.Listener<ResponseInfo>() {
						@Override
						public void onResponse(ResponseInfo responseInfo) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							mIsManualOverride = true;
							mTbtSwitch.setChecked(false);
							mIsManualOverride = false;
						}
					});
				} else {
					SettingsData.unsubscribeTbtSection(mActivity, new Response.Listener<ResponseInfo>() {
						@Override
						public void onResponse(ResponseInfo responseInfo) {

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							mIsManualOverride = true;
							mTbtSwitch.setChecked(true);
							mIsManualOverride = false;
						}
					});
				}
			}
		});
		// The switch is on only when the list has recommenders and code 100. A null response or
		// missing recommenders leaves it unchanged, and an HTTP error turns it off. The listener
		// above is already attached, so these changes also reach it, unless the user has left.
		TbtData.GetTbtList(mActivity, new Response.Listener<TbtResponse>() {
				@Override
				public void onResponse(TbtResponse tbtResponse) {
					if (tbtResponse != null && tbtResponse.recommenders != null) {
						// Code 100 turns the switch on, and any other code turns it off. The
						// listener is active at this point, and no override is set.
						if (tbtResponse.responseInfo.code == 100) {
							mTbtSwitch.setChecked(true);
						} else {
							mTbtSwitch.setChecked(false);
						}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mTbtSwitch.setChecked(false);
				}
			});
	}
	/**
	 * Logout task. It sends the stored citizen and device data as an update request and, on
	 * success, clears local data and restarts at ActivationActivity.
	 */
	private class UpdateCitizenRegistrationId extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return runUpdate(params);
		}

		@Override
		protected void onPostExecute(String errorCode) {
			handleUpdateResult(errorCode);
		}

		protected String runUpdate(String... params) {
			// Returns "0" when offline, an exception message on failure and an empty string on
			// success. handleUpdateResult reads these the same way the subscribe task's results
			// are read.
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				return "0";
			}

			try {
				Log.e("","updating Citizen RegistrationId");
				String iin = SharedPreferencesUtils.getIin(mActivity);
				String msisdn = SharedPreferencesUtils.getMsisdn(mActivity);
				// The stored token is passed as the appId argument of updateCitizen. The XML's
				// appId element carries the push registration id instead.
				String appId = SharedPreferencesUtils.getToken(mActivity);
				// The stored installation date is formatted as year-month-day, for example 2-digit
				// month and day, with the default locale.
				String dateOfinstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
						.format(SharedPreferencesUtils.getInstalationDate(mActivity));

				// Built by string concatenation, so each stored value goes into the XML exactly as
				// it is stored, with the SMS and push flags written as true or false.
				String xml = "<ns3:updateRequest xmlns:ns3=\"http://service.example/api/v6\" " +
						"xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
						"<iin>"+iin+"</iin><phone>"+msisdn+"</phone><otpCode>000</otpCode><codeword>" +
						SharedPreferencesUtils.getCodeword(mActivity) +
						"</codeword><deviceInfo>" +
						"<dateOfInstallation>" +
						dateOfinstallation +
						"</dateOfInstallation>" +
						"<appId>" + SharedPreferencesUtils.getPushRegistrationId(mActivity) + "</appId>" +
						"<imei>" + SharedPreferencesUtils.getImei(mActivity) + "</imei>" +
						"<operatingSystem>ANDROID</operatingSystem>" +
						"<osVersion>" + SharedPreferencesUtils.getOsVersion(mActivity) + "</osVersion>" +
						"<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(mActivity) + "</smsChannel>" +
						"<pushChannel>" + SharedPreferencesUtils.isPushEnabled(mActivity) + "</pushChannel>" +
						"</deviceInfo></ns3:updateRequest>";
				CitizenUtils.updateCitizen(mActivity, iin, msisdn, xml, appId);
			} catch (Exception e) {
				return e.getMessage();
			}
			return "";
		}

		protected void handleUpdateResult(String errorCode) {
			if (errorCode != null && errorCode.equals("")) {
				Log.e("","Updated Citizen RegistrationId");
				// Preferences are cleared before the activity finishes. Nothing stored survives a
				// successful logout.
				SharedPreferencesUtils.clearAll(mActivity);

				// finish only schedules the activity's end, so mActivity is still a usable Context
				// for building and starting the intent.
				mActivity.finish();
				Intent intent = new Intent(mActivity, ActivationActivity.class);
				// Replaces the flags rather than adding to them. FLAG_ACTIVITY_CLEAR_TASK acts only
				// with FLAG_ACTIVITY_NEW_TASK, so the task is cleared and starts with ActivationActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			} else {
				// Any failure turns the loader off again so the user can retry. A numeric 0 shows
				// the no-network dialog, and every other result shows the server-fault dialog.
				mLogoutButton.toggleLoader(false);
				Log.e("","Error in updating Citizen RegistrationId: " + errorCode);
				if (errorCode != null && errorCode.matches("-?\\d+(\\.\\d+)?")) {
					if (Integer.parseInt(errorCode) == 0) {
						GlobalUtils.showErrorDialog(mActivity.getString(R.string.network_not_available), mActivity);
					} else {
						GlobalUtils.showErrorDialog(mActivity.getString(R.string.server_fault), mActivity);
					}
				} else {
					GlobalUtils.showErrorDialog(mActivity.getString(R.string.server_fault), mActivity);
				}
			}
		}
	}

	/**
	 * Wrapper that Gson can fill from JSON whose responseInfo key maps to info.
	 */
	private class ResponseContainer implements Serializable {
		private static final long serialVersionUID = 1;

		@SerializedName("responseInfo")
		public ResponseInfo info;
	}
}
