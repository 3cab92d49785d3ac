/*
 * Shows a person's licenses under a header that reports how the last data sync went, in a fragment
 * built by newInstance from a profile and an optional avatar bitmap. Once the view exists,
 * requestData fetches a LicensesInfo through AccountData. Both its success and error paths go
 * through setLastUpdateDate, which colours the status label and date, stores a server-given date
 * in shared preferences and, for most statuses, posts a delayed reset on mHandler back to a
 * neutral gray state. The refresh menu item first asks the server to update the section and then
 * reloads. onStop cancels pending resets, the spinner animation and tagged requests; onStart only
 * re-posts the remembered reset.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.adapters.LicensesAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.License;
import kz.fentabex.egov.mgov.model.LicensesInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class LicenseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Preference key under which the last server update date for this section is stored as a long.
	 */
	private final static String PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE = "preferences_pp_license_information_update_date";
	/**
	 * Preference key for a flag that is set once a date has been stored, so getLatestUpdateDate
	 * knows the stored date is meaningful.
	 */
	private final static String PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG = "preferences_pp_license_information_update_date_flag";

	/**
	 * The attached Activity, set in onAttach and used for resources, adapters and preferences;
	 * callbacks that run after detach still use it.
	 */
	private Activity mContext;
	private ViewSwitcher mViewSwitcher;
	private TextView mErrorTextView;
	private ListView mValidListView;
	private TextView mFirstNameTextView;
	private TextView mLastNameTextView;
	private ImageView mAvatarImageView;
	private ImageView mAvatarImageViewBack;
	private TextView mLastUpdatedDate;
	private TextView mLastUpdatedDateLabel;
	/**
	 * Latest successful response; read by isValid to choose between the license list and the
	 * not-found message.
	 */
	private LicensesInfo mLicenses;
	private ImageView mLoadingImage;

	/**
	 * Created in onCreateView, so onStop and the delayed resets assume the view has been built
	 * first.
	 */
	private Handler mHandler;
	// The last label reset posted; kept until it runs, so that onStart can post it again.
	private Runnable mPendingReset;

	public LicenseFragment() {
	}

	/**
	 * The fragment reads both values back from its arguments in onCreateView, so it must be
	 * created here rather than through the empty constructor; a null avatar is allowed and selects
	 * a default icon.
	 */
	public static LicenseFragment newInstance(PersonProfile personProfile, Bitmap avatar) {
		LicenseFragment licenseFragment = new LicenseFragment();
		Bundle args = new Bundle();
		args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
		args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
		licenseFragment.setArguments(args);
		return licenseFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_license, container, false);
		mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);
		mValidListView = (ListView) rootView.findViewById(R.id.listViewValidData);
		mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
		mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
		mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
		mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
		mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
		mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
		// getArguments is null unless newInstance was used, and profileInfo must be present, or
		// the lines below throw.
		Bundle args = getArguments();
		PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
		Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
		loadAvatarImage(personProfile.profileInfo.genderCode, avatar);
		mFirstNameTextView.setText(personProfile.profileInfo.firstname);
		mLastNameTextView.setText(personProfile.profileInfo.lastname);
		mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
		// The spinner stays hidden until setLastUpdateDate sees an IN_PROGRESS status.
		mLoadingImage.setVisibility(View.GONE);
		mHandler = new Handler();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Enables onCreateOptionsMenu so the refresh item is added.
		setHasOptionsMenu(true);

		// Runs every time the view is recreated, so returning to this fragment always reloads the
		// data.
		requestData();

	}

	/**
	 * With no bitmap, gender must be non-null; the code "2" picks one default icon and any other
	 * value picks the other. With a bitmap, the sharp image goes in front and a copy passed
	 * through fastblur (with 7) and applyColorFilter fills the background view.
	 */
	private void loadAvatarImage(String gender, Bitmap avatarImage) {
		if (avatarImage == null) {
			Drawable photoIcon;
			if (gender.equals("2")) {
				photoIcon = getResources().getDrawable(R.drawable.icn_woman_user);
			} else {
				photoIcon = getResources().getDrawable(R.drawable.icn_mycabinet);
			}
			mAvatarImageView.setImageDrawable(photoIcon);
		} else {
			mAvatarImageView.setImageBitmap(avatarImage);
			Bitmap blurBitmap = GlobalUtils.fastblur(avatarImage, 7);
			Bitmap colorFilterBlurBitmap = GlobalUtils.applyColorFilter(blurBitmap);
			mAvatarImageViewBack.setImageBitmap(colorFilterBlurBitmap);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing every callback drops any pending label reset; mPendingReset still holds it, so
		// onStart can post it again.
		mHandler.removeCallbacksAndMessages(null);
		// Cancels queued Volley requests tagged pc, so their callbacks do not run against a
		// stopped fragment.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
		mLoadingImage.clearAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
		repostLabelReset(mHandler, mPendingReset, mLoadingImage);
	}

	/**
	 * True when the response has a nonzero lastModifiedDate or a non-null license array; a null
	 * response is never valid.
	 */
	private boolean isValid() {
		if (mLicenses != null) {
			return (mLicenses.lastModifiedDate != 0) || (mLicenses.licensesList != null);
		}
		return false;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_licence_info);
	}

	private void requestData() {
		// Child 0 is shown while a request is in flight; every callback below ends by switching to
		// child 1.
		mViewSwitcher.setDisplayedChild(0);
		AccountData.requestLicenses(
				getActivity(),
				new Response.Listener<LicensesInfo>() {
					@Override
					public void onResponse(LicensesInfo response) {
						mLicenses = response;
						// The status header is updated before the list, whether or not the
						// response holds any licenses.
						setLastUpdateDate(response);
						if (isValid()) {
							mValidListView.setAdapter(new LicensesAdapter(mContext, mLicenses.licensesList, null));
						} else {
							mErrorTextView.setText(getString(R.string.not_found_license_information));
							// An empty array replaces any earlier adapter, so stale rows from a
							// previous load are not left on screen.
							mValidListView.setAdapter(new LicensesAdapter(mContext, new License[]{}, null));
						}
						mViewSwitcher.setDisplayedChild(1);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A fresh LicensesInfo stands in for the failed response, so the header is
						// set from it rather than left as it was.
						setLastUpdateDate(new LicensesInfo());
						mErrorTextView.setText(getString(R.string.infoUnavailable));
						mErrorTextView.setVisibility(View.VISIBLE);
						GlobalUtils.handleHttpError(mContext, error);
						mViewSwitcher.setDisplayedChild(1);
					}
				}
		);
	}

	/**
	 * Asks the server to update the license section and, only on success, reloads through
	 * requestData; on failure it shows the same unavailable message as a failed load.
	 */
	private void requestSyncData() {
		mViewSwitcher.setDisplayedChild(0);
		AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_LICENSE,
				new Response.Listener<ResponseInfo>() {
					@Override
					public void onResponse(ResponseInfo response) {
						requestData();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						setLastUpdateDate(new LicensesInfo());
						mErrorTextView.setText(getString(R.string.infoUnavailable));
						mErrorTextView.setVisibility(View.VISIBLE);
						GlobalUtils.handleHttpError(mContext, volleyError);
						mViewSwitcher.setDisplayedChild(1);
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			requestSyncData();
		}
		// Returns true for every item, including ones other than refresh.
		return true;
	}

	/**
	 * If the catalog does not yet know service SR_03, the catalog is loaded first and addServices
	 * runs from its callback; otherwise addServices runs at once.
	 */
	private void buildServices(final License[] licenses) {
		if (ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.SR_03.get()) == null) {
			ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
				@Override
				public void onResult() {
					addServices(licenses);
				}
			});
		} else {
			addServices(licenses);
		}
	}

	private void addServices(License[] licenses) {

		// The error text is shown for a null or empty array and hidden otherwise.
		if ((licenses == null) || (licenses.length == 0)) {
			mErrorTextView.setVisibility(View.VISIBLE);
		} else {
			mErrorTextView.setVisibility(View.GONE);
		}

		ArrayList<CatalogService> serviceList = new ArrayList<>();

		// The service list holds at most this one entry and stays empty when the catalog lacks it.
		CatalogService catalogService = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.SR_03.get());
		if (catalogService != null) {
			serviceList.add(catalogService);
		}
		mValidListView.setAdapter(new LicensesAdapter(mContext, licenses, new CabinetServicesAdapter(mContext, serviceList)));
		mValidListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the list's adapter is a LicensesAdapter; only rows the adapter reports
		// as services start an activity, and license rows do nothing.
		if (((LicensesAdapter) mValidListView.getAdapter()).isService(position)) {
			CatalogService catalogService = ((LicensesAdapter) mValidListView.getAdapter()).getService(position);
			Intent nextIntent = ServiceListManager.getServiceIntentInternal(getActivity(), catalogService.getId());
			startActivity(nextIntent);
		}
	}

	/**
	 * Pops the back stack and removes this fragment in a transaction played with the close
	 * transition.
	 */
	private void closeSectionFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		getFragmentManager().popBackStack();
		ft.remove(this);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commit();
	}

	private void setLastUpdateDate(LicensesInfo response) {
		// A missing or empty status is handled like ERROR, but the date comes straight from
		// preferences instead of from the response.
		if ((response.updateInfo == null) || (response.updateInfo.status == null) || (response.updateInfo.status.isEmpty())) {
			changeUpdateLabelStatus(mLastUpdatedDateLabel,
					mContext.getResources().getString(R.string.title_update_info_error),
					mContext.getResources().getColor(R.color.personal_dossier_red));
			changeUpdateDateStatus(mLastUpdatedDate,
					"",
					mContext.getResources().getColor(R.color.personal_dossier_red),
					R.drawable.icn_check_error);
			setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
			return;
		}
		String date = "";
		// A zero server date means none was sent, so the stored date is used; a nonzero one is
		// shown and saved along with the flag for later loads.
		if (response.updateInfo.lastUpdateDate == 0) {
			date = getLatestUpdateDate(date);
		} else {
			date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
			SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG);
			SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE);
		}
		// Matching is on the upper-cased status, so "success" reaches the SUCCESS case. For it,
		// the label turns green with a check icon and empty date text, then the posted reset
		// returns it to gray with the date 5000 ms later.
		switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
			case "IN_PROGRESS":
				// Only this case shows the spinner, and only this status makes the reset hide it
				// again.
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
				mLoadingImage.setVisibility(View.VISIBLE);
				mLoadingImage.setAnimation(anim);
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_in_progress),
						mContext.getResources().getColor(R.color.personal_dossier_gray));
				changeUpdateDateStatus(mLastUpdatedDate,
						"",
						mContext.getResources().getColor(R.color.personal_dossier_gray),
						0);
				setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
				break;
			case "SUCCESS":
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_last_successful),
						mContext.getResources().getColor(R.color.personal_dossier_green));
				changeUpdateDateStatus(mLastUpdatedDate,
						"",
						mContext.getResources().getColor(R.color.personal_dossier_green),
						R.drawable.icn_check_sucess);
				setHandlerToChangeLabelsWithSucess("SUCCESS", date);
				break;
			case "ERROR":
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_error),
						mContext.getResources().getColor(R.color.personal_dossier_red));
				changeUpdateDateStatus(mLastUpdatedDate,
						"",
						mContext.getResources().getColor(R.color.personal_dossier_red),
						R.drawable.icn_check_error);
				setHandlerToChangeLabelsWithSucess("ERROR", date);
				break;
			// SKIPPED goes straight to the neutral gray state with the date and posts no reset.
			case "SKIPPED":
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_successful),
						mContext.getResources().getColor(R.color.gray_light));
				changeUpdateDateStatus(mLastUpdatedDate,
						date,
						mContext.getResources().getColor(R.color.gray_light),
						0);
				break;
			// Unknown statuses are shown as errors.
			default:
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_error),
						mContext.getResources().getColor(R.color.personal_dossier_red));
				changeUpdateDateStatus(mLastUpdatedDate,
						"",
						mContext.getResources().getColor(R.color.personal_dossier_red),
						R.drawable.icn_check_error);
				setHandlerToChangeLabelsWithSucess("ERROR", date);
				break;
		}
	}

	/**
	 * A non-empty date is returned unchanged. An empty one is replaced by the stored date only
	 * when the flag has been set; otherwise it stays empty.
	 */
	private String getLatestUpdateDate(String date) {
		if (date.isEmpty()) {
			if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG)) {
				long latestDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE);
				date = GlobalUtils.GetDateAsString(latestDate);
			}
		}
		return date;
	}

	private void changeUpdateLabelStatus(TextView label, String message, int color) {
		label.setText(message);
		label.setTextColor(color);
	}

	private void changeUpdateDateStatus(TextView dateLabel, String date, int color, int drawable) {
		dateLabel.setText(date);
		dateLabel.setTextColor(color);
		// Puts the icon on the right; a resource id of 0 removes any icon there.
		dateLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}

	// After a short delay, switch the labels back to the neutral state showing the last update date.
	private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
		// Every call posts on the same mHandler, so onStop clears every pending revert.
		// The revert runs 5000 ms after the status was shown and always ends in the neutral gray
		// label with the given date, whatever the status was.
		mPendingReset = new Runnable() {
			@Override
			public void run() {
				// Clears the field only if no newer reset has replaced it, so an earlier reset
				// running late does not forget a later one that is still pending.
				if (mPendingReset == this) {
					mPendingReset = null;
				}
				if (status.equals("IN_PROGRESS")) {
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
				}
				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_successful),
						mContext.getResources().getColor(R.color.gray_light));
				changeUpdateDateStatus(mLastUpdatedDate,
						date,
						mContext.getResources().getColor(R.color.gray_light),
						0);
			}
		};
		mHandler.postDelayed(mPendingReset, 5000);
	}

}
