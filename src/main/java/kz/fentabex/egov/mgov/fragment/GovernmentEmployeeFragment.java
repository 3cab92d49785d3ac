/*
 * Shows the signed-in person's avatar and name, then loads their civil-service records into a list
 * and reports how fresh that data is. The profile and avatar come from the arguments set by
 * newInstance. onViewCreated and the refresh menu item both call requestCivilService, whose
 * callbacks fill the adapter or show an error text, then pass the response's update info to
 * setLastUpdateDate. setLastUpdateDate colours the status label and date, keeps the last known
 * date in shared preferences, and posts a reset that shows the date in gray five seconds later.
 * onStop cancels requests tagged "pc", queued resets and the spinner; onStart restores the reset
 * and spinner.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import kz.fentabex.egov.mgov.adapters.CivilServiceAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CivilServiceResponse;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class GovernmentEmployeeFragment extends BaseFragment {

    private Context mContext;

    private CivilServiceAdapter adapter;

    private ViewSwitcher mViewSwitcher;

    private TextView mLastUpdatedDate, mLastUpdatedDateLabel, mErrorTextView;
    private ListView mListView;

    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private ImageView mLoadingImage;

    /**
     * Both keys hold the same strings as the local constants in setLastUpdateDate, so the date
     * written there is the one read back in getLatestUpdateDate.
     */
    private final String PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE = "preferences_pp_address_settings_update_date";
    private final String PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE_FLAG = "preferences_pp_address_settings_update_date_flag";

    public GovernmentEmployeeFragment() {
    }

    /**
     * The fragment must be built here: onCreateView reads both extras from the arguments and
     * dereferences the profile without a null check. The avatar may be null, which selects a stock
     * icon.
     */
    public static GovernmentEmployeeFragment newInstance(PersonProfile profile, Bitmap avatar) {
        GovernmentEmployeeFragment f = new GovernmentEmployeeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_civil_service, container, false);
        Bundle args = getArguments();
        // The profile's info is dereferenced below, so a bundle without a profile fails here.
        PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap personProfileAvatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        final ImageView avatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        final ImageView avatarImgBgImageView = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        final TextView firstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        final TextView lastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);

        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);

        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        // The spinner starts hidden and is only shown while the update status is IN_PROGRESS.
        mLoadingImage.setVisibility(View.GONE);
        mListView = (ListView) v.findViewById(R.id.civil_service_listview);


        // set user data
        loadAvatarImage(avatarImageView, avatarImgBgImageView, personProfile.profileInfo.genderCode, personProfileAvatar);
        firstNameTextView.setText(personProfile.profileInfo.firstname);
        lastNameTextView.setText(personProfile.profileInfo.lastname);

        // mContext is kept for the request callbacks and the delayed reset, which read resources
        // through it.
        mContext = getActivity();
        // The handler is created on the main thread, so the delayed label reset runs there and may
        // touch views.
        mHandler = new Handler();
        adapter = new CivilServiceAdapter(this.getActivity());
        mListView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Loads once the view exists; the listener needs mViewSwitcher, the adapter and the text
        // views set in onCreateView.
        requestCivilService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every queued request tagged "pc" so a reply cannot arrive while stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // The null token removes every pending callback, including the posted label reset;
        // mPendingReset keeps its reference so onStart can post it again.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            requestCivilService();
        }
        // Returns true for every item, so no menu selection reaches the activity or other
        // fragments.
        return true;
    }

    private void requestCivilService() {
        // Child 1 is shown while loading; each callback path switches back to child 0.
        mViewSwitcher.setDisplayedChild(1);
        AccountData.requestCivilService(this.getActivity(), new Response.Listener<CivilServiceResponse>() {
            @Override
            public void onResponse(CivilServiceResponse civilServiceResponse) {
                if (civilServiceResponse != null) {
                    // Code 100 is the only case that fills the list. Codes 101 and 103 to 106 show
                    // their own error text; any other code, such as 102, leaves the error text and
                    // date labels as they were and only switches back to child 0.
                    if (civilServiceResponse.responseInfo.code == 100) {
                        mErrorTextView.setVisibility(View.GONE);

                        setLastUpdateDate(civilServiceResponse);

                        adapter.setData(civilServiceResponse.govEmployees.govEmployeeList);
                        adapter.notifyDataSetChanged();
                    } else if (civilServiceResponse.responseInfo.code == 101) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_not_found);
                        setLastUpdateDate(civilServiceResponse);
                    } else if (civilServiceResponse.responseInfo.code == 103) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_no_permission);
                        setLastUpdateDate(civilServiceResponse);
                    } else if (civilServiceResponse.responseInfo.code == 104) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_in_bin_invalid);
                        setLastUpdateDate(civilServiceResponse);
                    } else if (civilServiceResponse.responseInfo.code == 105) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_iin_bin_not_found);
                        setLastUpdateDate(civilServiceResponse);
                    } else if (civilServiceResponse.responseInfo.code == 106) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_subscription_not_found);
                        setLastUpdateDate(civilServiceResponse);
                    }
                    mViewSwitcher.setDisplayedChild(0);
                } else {
                    mErrorTextView.setText(getString(R.string.not_found_addresses));
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mViewSwitcher.setDisplayedChild(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Passes a freshly constructed response so the update labels are still refreshed
                // after a network failure.
                setLastUpdateDate(new CivilServiceResponse());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                // The shared helper reports the HTTP failure to the user; this listener only
                // updates this screen.
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(0);
            }
        });
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_government_employee);
    }

    private void loadAvatarImage(ImageView avatarImage, ImageView avatarImgBg, String genderCode, Bitmap avatarBitmap) {
        if (avatarBitmap == null) {
            Drawable drawable;
            // Code "2" picks the woman icon; any other code gets the default icon, and the blurred
            // background is left as the layout set it.
            if (genderCode.equals("2")) {
                drawable = getResources().getDrawable(R.drawable.icn_woman_user);
            } else {
                drawable = getResources().getDrawable(R.drawable.icn_mycabinet);
            }
            avatarImage.setImageDrawable(drawable);

        } else {
            avatarImage.setImageBitmap(avatarBitmap);
            // The background is the same avatar blurred with radius 7 and then colour filtered, so
            // it always matches the photo.
            avatarImgBg.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(avatarBitmap, 7)));
        }
    }

    /**
     * Returns the passed date unless it is empty and a date was stored earlier, in which case the
     * stored date is formatted instead. Called with "" and no stored flag, it returns "".
     */
    private String getLatestUpdateDate(String updReq) {
        if (updReq.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE_FLAG)) {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE));
        } else
            return updReq;
    }

    private void setLastUpdateDate(CivilServiceResponse response) {
        final String PREFERENCES_PP_ADDRESS_UPDATE_DATE = "preferences_pp_address_settings_update_date";
        final String PREFERENCES_PP_ADDRESS_UPDATE_DATE_FLAG = "preferences_pp_address_settings_update_date_flag";

        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            String updateDate;

            // A date of 0 means the response gave none, so the last stored date is used; otherwise
            // the new date is shown and saved with its flag so a later 0 can fall back to it. For
            // example, a reply with date 0 after one with a real date still shows that earlier
            // date.
            if (response.updateInfo.lastUpdateDate == 0) {
                updateDate = getLatestUpdateDate("");
            } else {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ADDRESS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_ADDRESS_UPDATE_DATE);
            }

            // Matching is on the upper-cased status, so "success" and "SUCCESS" take the same
            // branch; any unknown status falls to default and is shown as an error.
            switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "SUCCESS":
                    //set sucess
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    // The date is blanked while the status is shown; the reset posted below puts
                    // the date back after five seconds.
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);


                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;

                case "ERROR":
                    //set error
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;

                // SKIPPED shows the gray label and date at once and posts no reset, so any spinner
                // left from an earlier IN_PROGRESS keeps running until an earlier reset hides it.
                case "SKIPPED":
                    //set skipped

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                    break;

                case "IN_PROGRESS":
                    //set in_progress
                    Animation rotationAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);

                    // The spinner is made visible here and hidden again only by the reset posted
                    // for IN_PROGRESS.
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotationAnim);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray), 0);


                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
                    break;

                default:
                    //set error
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    // Passed as "ERROR" rather than the raw status so the reset does not treat it
                    // as IN_PROGRESS.
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;

            }

        } else {

            //set error
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }


    private void changeUpdateLabelStatus(TextView tv, String value, int color) {

        tv.setText(value);
        tv.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView tv, String value, int color, int drawableImage) {

        tv.setText(value);
        tv.setTextColor(color);
        // A drawable of 0 clears the end icon, so the check icons from earlier states do not
        // linger.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableImage, 0);
    }

    /**
     * After 5000 ms, the label returns to the gray "successful" title with the date; only for
     * IN_PROGRESS is the spinner also stopped and hidden.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // Creates the handler if the reset is requested before onCreateView has set it.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call replaces the field, but a reset posted earlier stays queued and still runs.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // Clears the field only if it still points at this reset, so an older reset firing
                // late cannot drop a newer one that onStart may need to post again.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);

            }
        };
        mHandler.postDelayed(mPendingReset, 5000);

    }
}
