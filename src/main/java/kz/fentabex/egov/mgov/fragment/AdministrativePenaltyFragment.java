/*
 * Shows a person's administrative penalties in a list, under a header with their name and avatar
 * and a status line saying when the data was last updated. The profile and photo go into the
 * arguments in newInstance and are read back in onCreateView, which fills the header and calls
 * requestData; the refresh menu item calls requestData again. requestData shows the first
 * ViewSwitcher child while loading, then fills the list and passes the response builder to
 * setLastUpdateDate. That method picks the label text, colour and icon from the update status, may
 * save the update date in shared preferences, and may post a delayed reset of the status line to
 * mHandler. onDestroyView cancels queued requests tagged "pc" and drops those posted resets.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.AdministrativePenaltyAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AdministrativePenaltyBuilder;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class AdministrativePenaltyFragment extends BaseFragment {

	/**
	 * Activity kept from onAttach; callbacks use it for resources, preferences and adapters, but
	 * only after their getActivity() null check passes.
	 */
	private Activity mContext;
	private AdministrativePenaltyAdapter mAdapter;
	private ListView mListView;
	private ViewSwitcher mViewSwitcher;
	private TextView mErrorTextView;
	private TextView mLastUpdatedDate;
	private TextView mLastUpdatedDateLabel;
	private ImageView mLoadingImage;
	/**
	 * All delayed status resets are posted here, so onDestroyView can drop every pending one with
	 * removeCallbacksAndMessages(null).
	 */
	private Handler mHandler;
	/**
	 * Preference keys: one holds this section's last update time, and the flag key records that
	 * such a time has been stored.
	 */
	private static final String PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE = "preferences_pp_administrative_penalties_update_date";
	private static final String PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG = "preferences_pp_administrative_penalties_update_date_flag";
	

	/**
	 * The profile goes in as Serializable and the avatar as Parcelable under the same keys
	 * onCreateView reads, so both survive fragment recreation.
	 */
	public static AdministrativePenaltyFragment newInstance(PersonProfile profile, Bitmap photo) {
		AdministrativePenaltyFragment fragment = new AdministrativePenaltyFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
		arguments.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, photo);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_administrative_penalty, container, false);

		Bundle arguments = getArguments();

		// The profile must not be null, since its profileInfo is dereferenced below.
		PersonProfile profile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
		Bitmap photo = (Bitmap) arguments.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

		ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatar_background_imageview);
		ImageView avatarImage = (ImageView) view.findViewById(R.id.user_imageview);
		TextView firstnameTextView = (TextView) view.findViewById(R.id.firstname_textview);
		TextView lastnameTextView = (TextView) view.findViewById(R.id.lastname_textview);
		mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
		mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
		mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

		// When photo is null, genderCode must be non-null because loadAvatarImage calls equals on
		// it.
		loadAvatarImage(profile.profileInfo.genderCode, photo, avatarImage, avatarImageView);
		firstnameTextView.setText(profile.profileInfo.firstname);
		lastnameTextView.setText(profile.profileInfo.lastname);

		mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
		mListView = (ListView) view.findViewById(R.id.administrative_penalty_listview);
		// If the adapter has no items, the list hides itself and shows the error text view in its
		// place.
		mListView.setEmptyView(mErrorTextView);
		mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
		// The loader stays hidden until an IN_PROGRESS status starts its rotation.
		mLoadingImage.setVisibility(View.GONE);
		mHandler = new Handler();

		// Request data
		requestData();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Needed for onCreateOptionsMenu to be called, which adds the refresh item.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item is consumed by returning true, but only refresh sends a request.
		if (item.getItemId() == R.id.action_refresh) {
			// Request data
			requestData();
		}

		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Queued requests tagged "pc" are cancelled, and pending resets are removed, so nothing
		// posted earlier updates views after they are gone.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
		mHandler.removeCallbacksAndMessages(null);
		mLoadingImage.clearAnimation();
	}


	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_administrative_penalties);
	}

	private void requestData() {

		// Child 0 is the loading state; child 1 is shown once a response or an error arrives.
		mViewSwitcher.setDisplayedChild(0);

		AccountData.requestAdministrativePenalties(getActivity(), new Response.Listener<AdministrativePenaltyBuilder>() {

			@Override
			public void onResponse(AdministrativePenaltyBuilder administrativePenaltyBuilder) {
				
				// The fragment is detached, so no views are touched.
				if(getActivity()==null)
					return;
				
				// A null builder leaves the switcher on the loading child.
				if (administrativePenaltyBuilder != null) {

					// An empty array still updates the status line; the adapter then gets null, so
					// the list falls back to its empty view.
					if (administrativePenaltyBuilder.getAdministrativePenalties().getAdministrativePenaltyList().length != 0) {

						setLastUpdateDate(administrativePenaltyBuilder);
						mAdapter = new AdministrativePenaltyAdapter(mContext, administrativePenaltyBuilder.getAdministrativePenalties().getAdministrativePenaltyList());
						mListView.setAdapter(mAdapter);
					} else {

						setLastUpdateDate(administrativePenaltyBuilder);
						mListView.setAdapter(new AdministrativePenaltyAdapter(mContext, null));
					}

					mViewSwitcher.setDisplayedChild(1);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				if(getActivity()==null)
					return;
				
				// The error is passed to handleHttpError, and switching to child 1 ends the
				// loading state.
				GlobalUtils.handleHttpError(mContext, error);
				mViewSwitcher.setDisplayedChild(1);
			}
		});
	}

	private void loadAvatarImage(String genderCode, Bitmap photo, ImageView imageView, ImageView imageBlurView) {

		// With no photo, genderCode "2" picks the woman icon and any other code picks the cabinet
		// icon; the blurred background is left unchanged.
		if (photo == null) {
			// Get default image from resourses cause there is no localy saved
			imageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
		} else {
			// Set loaded avatar photo to imageView
			imageView.setImageBitmap(photo);
			// The background gets a blurred copy of the photo (blur argument 7) with a colour
			// filter applied.
			imageBlurView.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(photo, 7)));
		}
	}

	private void setLastUpdateDate(AdministrativePenaltyBuilder builder) {
		// Only a non-null, non-empty status is matched below; otherwise the else branch shows the
		// error state with the stored date.
		if (builder.updateInfo != null && builder.updateInfo.status != null && !builder.updateInfo.status.isEmpty()) {
			// Set latest updated date case from previous request update date
			// success
			String latestUpdateDate = "";

			// A value of 0 brings no new date, so the stored one is reused: with the flag set and
			// stored time T the text is T formatted; with no flag it stays "".
			if (builder.updateInfo.lastUpdateDate == 0) {
				// Check if there is saved latest successeed update date and
				// update mLastUpdatedDate
				latestUpdateDate = getLatestUpdateDate(latestUpdateDate);
			} else {
				// A non-zero date is shown and also saved with its flag, so later responses
				// carrying 0 can fall back to it.
				latestUpdateDate = GlobalUtils.GetDateAsString(builder.updateInfo.lastUpdateDate);
				// Store latest date update flag
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG);
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, builder.updateInfo.lastUpdateDate, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE);
			}

			// The status is upper-cased first, so "success" and "Success" both match the SUCCESS
			// case.
			switch (builder.updateInfo.status.toUpperCase(Locale.getDefault())) {
				// ERROR and SKIPPED show the neutral label and the date at once, with no delayed
				// reset.
				case "ERROR":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
					changeUpdateDateStatus(mLastUpdatedDate, latestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
					break;

				case "SKIPPED":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
					changeUpdateDateStatus(mLastUpdatedDate, latestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
					break;

				// A green check is shown without a date; five seconds later the handler swaps in
				// the neutral label and the date.
				case "SUCCESS":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
					setHandlerToChangeLabelsWithSucess("SUCCESS", latestUpdateDate);
					break;

				// The loader spins until the delayed runnable clears it after five seconds.
				case "IN_PROGRESS":
					Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
					mLoadingImage.setVisibility(View.VISIBLE);
					mLoadingImage.setAnimation(rotation);
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
					setHandlerToChangeLabelsWithSucess("IN_PROGRESS", latestUpdateDate);
					break;

				// Any other status is shown red with the error icon, then reset to neutral after
				// five seconds.
				default:
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
					setHandlerToChangeLabelsWithSucess("ERROR", latestUpdateDate);
					break;
			}
		} else {
			// A missing status is handled like an unknown one, using the stored date if the flag
			// is set.
			changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
			changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
			setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
		}
	}

	private String getLatestUpdateDate(String latestUpdateDate) {

		// A stored date is read only when the input is empty and the flag is set; a non-empty
		// input is returned unchanged.
		if (latestUpdateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG))
			latestUpdateDate = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE));

		return latestUpdateDate;
	}

	/**
	 * The parameter hides the field of the same name; the caller chooses which label view to
	 * change.
	 */
	private void changeUpdateLabelStatus(TextView mLastUpdatedDateLabel, String label, int color) {
		mLastUpdatedDateLabel.setText(label);
		mLastUpdatedDateLabel.setTextColor(color);
	}

	private void changeUpdateDateStatus(TextView mLastUpdatedDate, String date, int color, int icon) {
		mLastUpdatedDate.setText(date);
		mLastUpdatedDate.setTextColor(color);
		// The icon goes in the end (right) slot, and 0 clears any drawable there.
		mLastUpdatedDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	}

	/**
	 * Every status ends with the same neutral "successful" label and the given date after 5000 ms;
	 * status only decides whether the loader must be stopped.
	 */
	private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only IN_PROGRESS started the rotation, so only that case stops and hides it.
				if (status.equals("IN_PROGRESS")) {
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
				}
				changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
				changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
			}
		}, 5000);
	}
}
