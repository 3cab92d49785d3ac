/*
 * Shows a person's social-status list, their name and avatar, and a label reporting how the last
 * server-side update of that section went. newInstance packs the profile and avatar into
 * arguments, onCreateView binds views and reads them, and onViewCreated starts requestData, whose
 * response fills the list and drives setLastUpdateDate. The refresh menu item goes through
 * requestSyncData, which asks for a section update and on success reruns requestData.
 * setLastUpdateDate colors the label by status and, for most statuses, posts a 5-second reset on
 * mHandler. onStop cancels queued requests and pending resets.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.SocialStatusAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.SocialStatusesInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class SocialStatusFragment extends BaseFragment {

    /**
     * Preference keys: the date key stores the last non-zero server update date, and the flag key
     * records that one was ever saved; getLatestUpdateDate reads both when the server gives no
     * date.
     */
    private static final String PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE = "preferences_pp_social_status_update_date";
    private static final String PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG = "preferences_pp_social_status_update_date_flag";
    private SocialStatusAdapter mAdapter;
    /**
     * Latest response from requestData; isValid judges it.
     */
    private SocialStatusesInfo mSocialStatus;
    /**
     * Set in onAttach and used by the network callbacks for resources and adapters.
     */
    private Activity mContext;
    private ViewSwitcher mViewSwitcher;
    private TextView mErrorTextView;
    private ListView mListView;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Created in onCreateView on the UI thread, so posted resets run there and may touch views.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    /**
     * Spinner that is visible only while the status is IN_PROGRESS.
     */
    private ImageView mLoadingImage;


    /**
     * profileAvatar may be null; loadAvatarImage then falls back to a gender icon.
     */
    public static SocialStatusFragment newInstance(PersonProfile personProfile, Bitmap profileAvatar) {
        SocialStatusFragment f = new SocialStatusFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, profileAvatar);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_status, container, false);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);

        mListView = (ListView) view.findViewById(R.id.social_status_listview);
        // The error text doubles as the list's empty view.
        mListView.setEmptyView(mErrorTextView);

        Bundle extras = getArguments();
        // Arguments are expected to come from newInstance; profileInfo is read without a null
        // check.
        PersonProfile personProfileInfo = (PersonProfile) extras.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = extras.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        loadAvatarImage(personProfileInfo.profileInfo.genderCode, avatar);

        mFirstNameTextView.setText(personProfileInfo.profileInfo.firstname);
        mLastNameTextView.setText(personProfileInfo.profileInfo.lastname);
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // Hidden until a response reports IN_PROGRESS.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The request starts only once every view field is bound, because the callbacks write to
        // them.
        requestData();
    }

    /**
     * Without a bitmap, gender code "2" picks the woman icon and any other code picks the default
     * one; genderCode must then be non-null.
     */
    private void loadAvatarImage(String genderCode, Bitmap profileAvatar) {
        if (profileAvatar == null) {
            if (genderCode.equals("2")) {
                mAvatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_woman_user));
            } else {
                mAvatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_mycabinet));
            }
        } else {
            mAvatarImageView.setImageBitmap(profileAvatar);
            // The sharp avatar goes in front, and a copy blurred with radius 7 and color-filtered
            // fills the background.
            Bitmap blur = GlobalUtils.fastblur(profileAvatar, 7);
            Bitmap modifiedBitmap = GlobalUtils.applyColorFilter(blur);
            mAvatarImageViewBack.setImageBitmap(modifiedBitmap);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged "pc" and removes every pending reset, while mPendingReset
        // still holds the last reset so onStart can post it again.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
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
    public String getActionBarTitle() {
        return getString(R.string.title_social_status);
    }

    /**
     * True when any of id or lastModifiedDate is non-zero or the list is non-null; for example, id
     * 0, date 0 and a null list give false.
     */
    private boolean isValid() {
        boolean result = false;
        if (mSocialStatus == null) {
            return result;
        } else {
            result = (mSocialStatus.id != 0 || mSocialStatus.lastModifiedDate != 0 || mSocialStatus.socialStatusList != null);
        }
        return result;
    }

    private void requestData() {

        // Child 0 is the loading view; every path in both callbacks ends on child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestSocialStatuses(getActivity(), new Response.Listener<SocialStatusesInfo>() {
                    @Override
                    public void onResponse(SocialStatusesInfo response) {
                        mSocialStatus = response;
                        if (isValid()) {
                            // Only valid responses update the label and hide the error text.
                            setLastUpdateDate(response);
                            mErrorTextView.setVisibility(View.GONE);
                            mAdapter = new SocialStatusAdapter(mContext, mSocialStatus.socialStatusList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            // For an invalid response, the list gets an adapter built on a null
                            // list and the update label keeps its previous state.
                            mListView.setAdapter(new SocialStatusAdapter(mContext, null));
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Before reporting the error, the label is redrawn from an empty
                        // SocialStatusesInfo.
                        setLastUpdateDate(new SocialStatusesInfo());
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
        );
    }

    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the PP_SOCIAL_STATUS section; on success requestData reloads
        // the list, so child 0 stays up until that request ends.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_SOCIAL_STATUS,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                        requestData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new SocialStatusesInfo());
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_refresh does anything, yet true is returned for every item, marking all of
        // them as handled.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                requestSyncData();
                break;
        }
        return true;
    }


    private void closeSectionFragment() {
        // Pops the back stack, then removes this fragment in a separate transaction with a close
        // transition.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(SocialStatusFragment.this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    private void setLastUpdateDate(SocialStatusesInfo scoreBallResponse) {

        String lastUpdateDateStr = "";
        String lastStatus = "";

        // A missing or empty status is shown as an error, with the date taken only from
        // preferences, and a reset is still posted.
        if (scoreBallResponse.updateInfo == null || scoreBallResponse.updateInfo.status == null || scoreBallResponse.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red),
                    R.drawable.icn_check_error);
            lastStatus = "ERROR";
            lastUpdateDateStr = getLatestUpdateDate("");

            setHandlerToChangeLabelsWithSucess(lastStatus, lastUpdateDateStr);

            return;
        }

        String statusUpperCase = scoreBallResponse.updateInfo.status.toUpperCase(Locale.getDefault());

        // A zero server date falls back to the stored one; a non-zero date is formatted, then
        // saved along with the flag for later fallbacks.
        if (scoreBallResponse.updateInfo.lastUpdateDate == 0) {
            lastUpdateDateStr = getLatestUpdateDate("");

        } else {
            lastUpdateDateStr = GlobalUtils.GetDateAsString(scoreBallResponse.updateInfo.lastUpdateDate);
            //Установить дату последнего обновления
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, scoreBallResponse.updateInfo.lastUpdateDate, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE);
        }


        // For SKIPPED, the final gray "successful" state with the date is shown at once and no
        // reset is posted; every other branch shows its state for 5 s before the reset gives the
        // same look.
        switch (statusUpperCase) {
            case "SUCCESS": {
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_last_successful),
                        mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "",
                        mContext.getResources().getColor(R.color.personal_dossier_green),
                        R.drawable.icn_check_sucess);
                lastStatus = "SUCCESS";

                setHandlerToChangeLabelsWithSucess(lastStatus, lastUpdateDateStr);

                break;
            }

            case "ERROR":
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_error),
                        mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "",
                        mContext.getResources().getColor(R.color.personal_dossier_red),
                        R.drawable.icn_check_error);
                lastStatus = "ERROR";

                setHandlerToChangeLabelsWithSucess(lastStatus, lastUpdateDateStr);

                break;

//            вставить  текст "загрузка данных"
            case "IN_PROGRESS":
                // The rotation runs until the posted reset or onStop clears it.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);

                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_in_progress),
                        mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "",
                        mContext.getResources().getColor(R.color.personal_dossier_gray),
                        0);
                lastStatus = "IN_PROGRESS";

                setHandlerToChangeLabelsWithSucess(lastStatus, lastUpdateDateStr);
                break;

            //            вставить время, когда был произведен последний запрос на сервис (если его не было "".)
            //вставить  текст УСПЕШНО
            case "SKIPPED":
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDateStr,
                        mContext.getResources().getColor(R.color.gray_light),
                        0);
                lastStatus = "SKIPPED";
                break;

//           вставить   текст  "не удалось"
//           любой другой
            default:
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_error),
                        mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "",
                        mContext.getResources().getColor(R.color.personal_dossier_red),
                        R.drawable.icn_check_error);
                lastStatus = "ERROR";

                setHandlerToChangeLabelsWithSucess(lastStatus, lastUpdateDateStr);
                break;
        }

    }

    /**
     * Returns serverDate unless it is empty; an empty value becomes the stored date when the flag
     * is set, otherwise "". Every caller here passes "", so the result is either the stored date
     * or "".
     */
    private String getLatestUpdateDate(String serverDate) {
        String result = serverDate;

        if (result.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG)) {
            result = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE));
        }

        return result;
    }

    private void changeUpdateLabelStatus(TextView targetTextView, String labelText, int textColor) {
        targetTextView.setText(labelText);
        targetTextView.setTextColor(textColor);
    }

    /**
     * The drawable goes in the right-hand compound slot.
     */
    private void changeUpdateDateStatus(TextView targetTextView, String labelText, int textColor, int drawableId) {
        targetTextView.setText(labelText);
        targetTextView.setTextColor(textColor);
        targetTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    /**
     * Posts on the shared mHandler, so onStop clears every pending reset. After 5000 ms the label turns gray
     * "successful" with the date, whatever outcome was shown. For IN_PROGRESS the loading icon is
     * also stopped and hidden.
     */
    private void setHandlerToChangeLabelsWithSucess(final String lastStatus, final String lastUpdateDateStr) {
        mPendingReset = new Runnable() {

            @Override
            public void run() {
                // Clears the field only if no newer reset has replaced it, so an earlier runnable
                // cannot discard a later one still pending.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }

                if (lastStatus.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDateStr,
                        mContext.getResources().getColor(R.color.gray_light),
                        0);
            }
        };
        // The delay is in milliseconds.
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
