/*
 * Shows a person's payment cards in a list under a profile header (avatar, first and last name)
 * and a last-update status line. On view creation it asks AccountData for the cards, and the
 * refresh menu item first asks for a section status update and reloads the cards if that succeeds.
 * Each result goes through setLastUpdateDate, which colors the status label and date, stores any
 * nonzero update timestamp in shared preferences, and for some statuses posts a delayed reset to a
 * neutral gray state on mHandler. onStop cancels queued requests tagged "pc" and all pending
 * resets, and onStart posts the reset again if one was dropped. The ViewSwitcher shows child 0
 * while a request runs and child 1 once its response or error arrives.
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
import kz.fentabex.egov.mgov.adapters.PaymentCardsAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.PaymentCardsBuilder;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class PaymentCardsFragment extends BaseFragment {

    /**
     * Set in onAttach; the callbacks and timers use it for resources, preferences and adapters.
     */
    private Activity mContext;
    private PaymentCardsAdapter mAdapter;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private TextView mErrorTextView;
    private ListView mListView;
    private ViewSwitcher mViewSwitcher;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView; every delayed label reset is posted to it, so one
     * removeCallbacksAndMessages(null) drops them all.
     */
    private Handler mHandler;
    /**
     * The most recently scheduled reset. The runnable clears it when it runs, so a non-null value
     * in onStart means a reset was scheduled but removed by onStop before it ran.
     */
    private Runnable mPendingLabelsRunnable;
    /**
     * Date passed with the most recent reset, reused by onStart when it schedules the reset again.
     */
    private String mPendingUpdatedDate;

    /**
     * Preference key for the last nonzero update timestamp received for this section.
     */
    private static final String PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE =
            "preferences_pp_payment_cards_update_date";
    /**
     * Preference key for the flag that says a timestamp has been stored; getLatestUpdateDate reads
     * the stored date only when this flag is set.
     */
    private static final String PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG =
            "preferences_pp_payment_cards_update_date_flag";

    /**
     * Stores the profile as Serializable and the avatar as Parcelable; onCreateView reads both
     * back and dereferences the profile's profileInfo, so the profile must not be null.
     */
    public static PaymentCardsFragment newInstance(PersonProfile personProfile,
                                                 Bitmap personProfileAvatar) {
        PaymentCardsFragment fragment = new PaymentCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personProfileAvatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_cards,
                container, false);

        Bundle bundle = getArguments();
        PersonProfile personProfile =
                (PersonProfile) getArguments().getSerializable(
                        ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap personProfileAvatar = bundle.getParcelable(
                        ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        // layout pp header
        ImageView avatarBackground = (ImageView)
                rootView.findViewById(R.id.avatar_background_imageview);
        ImageView userImageView = (ImageView)
                rootView.findViewById(R.id.user_imageview);
        TextView firstnameTextView = (TextView)
                rootView.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView)
                rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView)
                rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel =  (TextView)
                rootView.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView)
                rootView.findViewById(R.id.textViewError);

        // With no avatar, a built-in icon is chosen by gender code, so genderCode must be non-null
        // because loadAvatarImage calls equals on it.
        loadAvatarImage(personProfile.profileInfo.genderCode, personProfileAvatar,
                userImageView, avatarBackground);

        firstnameTextView.setText(personProfile.profileInfo.firstname);
        lastNameTextView.setText(personProfile.profileInfo.lastname);

        // main layout
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListView = (ListView) rootView.findViewById(R.id.payment_cards_listview);
        // When the adapter has no items the list shows mErrorTextView instead, and the callbacks
        // set that view's text to the reason.
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // Stays hidden until an IN_PROGRESS status makes it visible.
        mLoadingImage.setVisibility(View.GONE);

        // Handler() binds to the looper of the thread running onCreateView, the main thread, so
        // the delayed resets touch views on the UI thread.
        mHandler = new Handler();

        // Runs after every view field above is assigned, because the asynchronous callbacks write
        // to those fields.
        this.requestData();

        return rootView;

    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the refresh item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            this.requestSyncData();
        }

        // Returns true for every item, not only refresh, so each selection counts as handled here.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        RequestManager.getInstance(getActivity())
                .getRequestQueue().cancelAll("pc");
        // Leaves mPendingLabelsRunnable set, which is how onStart later knows a reset was lost.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A visible spinner means the dropped reset belonged to IN_PROGRESS, so the rotation
        // restarts and the new reset hides it again. Otherwise "SUCCESS" is used; the reset only
        // checks for IN_PROGRESS, so it behaves the same as the dropped SUCCESS or ERROR one.
        if (mPendingLabelsRunnable != null) {
            boolean loading = mLoadingImage.getVisibility() == View.VISIBLE;
            if (loading) {
                mLoadingImage.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotation));
            }
            setHandlerToChangeLabelsWithSucess(loading ? "IN_PROGRESS" : "SUCCESS", mPendingUpdatedDate);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_payment_cards_main_header);
    }

    private void requestData() {

        // Child 0 is the loading state; both callbacks end by switching to child 1.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.getUserProcessingCards(getActivity(),
                new Response.Listener<PaymentCardsBuilder>() {
                    @Override
                    public void onResponse(PaymentCardsBuilder response) {
                        // A null response skips the status and list updates, but the switcher
                        // still moves to child 1.
                        if (response != null) {

                            setLastUpdateDate(response);

                            // The list adapter is built only from a non-empty card array. A null
                            // or empty array gives the not-found message and an adapter built with
                            // null, so the empty view shows that message.
                            if ((response.userCards != null) &&
                                    (response.userCards.userCardList != null) &&
                                    (response.userCards.userCardList.length != 0) ) {

                                mAdapter = new PaymentCardsAdapter(mContext, response.userCards.userCardList);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mErrorTextView.setText(R.string.not_found_payment_cards);
                                mListView.setAdapter(
                                        new PaymentCardsAdapter(mContext, null)
                                );
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Redraws the status line from a new, unfilled PaymentCardsBuilder; when
                        // its updateInfo is null this takes the red error branch and shows any
                        // stored date after the delay.
                        setLastUpdateDate(new PaymentCardsBuilder());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));

                        GlobalUtils.handleHttpError(mContext, error);


                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Asks for a refresh of the PP_PROCESSING_KZ section. On success the ResponseInfo is not read;
     * requestData reloads the cards and shows child 0 again until they arrive. On error the status
     * line and message are set as in requestData.
     */
    private void requestSyncData() {

        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestForUpdateSectionStatus(getActivity(),
                SectionsEnum.PP_PROCESSING_KZ,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                        requestData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new PaymentCardsBuilder());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));

                        GlobalUtils.handleHttpError(mContext, error);

                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Gender code "2" picks the woman icon and any other code the default icon. With an avatar,
     * the header shows the bitmap, and the background shows a copy passed through fastblur with 7
     * and then through applyColorFilter.
     */
    private void loadAvatarImage(String gender, Bitmap avatar,
                                 ImageView userImageView, ImageView avatarBackground) {
        if (avatar == null) {
            userImageView.setImageDrawable(gender.equals("2") ?
                    getResources().getDrawable(R.drawable.icn_woman_user)
                    : getResources().getDrawable(R.drawable.icn_mycabinet));
        } else {
            userImageView.setImageBitmap(avatar);
            avatarBackground.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(avatar, 7)));
        }
    }

    /**
     * The status switch is used only when updateInfo has a non-null, non-empty status; otherwise
     * the red error state is shown and later reset with the stored date, if any.
     */
    private void setLastUpdateDate(PaymentCardsBuilder response) {
        if ( ((response.updateInfo != null) &&
                (response.updateInfo.status != null) &&
                (!response.updateInfo.status.isEmpty())) ) {

            String updatedDate = "";

            // A zero timestamp falls back to the stored date, or "" if none was ever stored. A
            // nonzero one is formatted and saved with its flag, so a later response with timestamp
            // 0 can still show that date.
            if ( response.updateInfo.lastUpdateDate == 0) {
                updatedDate = getLatestUpdateDate(updatedDate);
            } else {
                updatedDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(
                        mContext, true, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(
                        mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT lets "success" match "SUCCESS" whatever the device
            // locale is.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                // Green label, check icon and empty date first; after the delay, the gray label
                // with the date replaces them.
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green),
                            R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updatedDate);
                    break;

                // Shows the rotating spinner with gray text; the reset scheduled below clears the
                // animation and hides the spinner.
                case "IN_PROGRESS":
                    Animation rotation =
                            AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray),
                            0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updatedDate);
                    break;

                // ERROR and SKIPPED go straight to the final gray state with the date and schedule
                // no reset.
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updatedDate,
                            mContext.getResources().getColor(R.color.gray_light),
                            0);
                    break;

                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updatedDate,
                            mContext.getResources().getColor(R.color.gray_light),
                            0);
                    break;

                // Any other status shows a red error with an error icon and an empty date until
                // the reset shows the gray state with the date.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red),
                            R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updatedDate);
                    break;
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red),
                    R.drawable.icn_check_error);
            // No status to judge, so the date can only come from preferences.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns the stored date only when the given string is empty and the flag is set; otherwise
     * it returns the input unchanged. Both callers pass either "" or the value still "" from
     * setLastUpdateDate.
     */
    private String getLatestUpdateDate(String updatedDate) {
        if (updatedDate.isEmpty() &&
                SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(
                        mContext, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG)) {
            return GlobalUtils.GetDateAsString(
                    SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(
                            mContext, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE));
        }
        return updatedDate;
    }

    private void changeUpdateLabelStatus(TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * drawableId goes in the right-hand slot; 0 there removes any icon set earlier.
     */
    private void changeUpdateDateStatus(TextView textView, String text, int color,
                                        int drawableId) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    /**
     * After 5 seconds, replaces the transient status (success, in progress or error) with the
     * neutral gray "successful" label and the given date. Every timer is posted to the same
     * mHandler, so onStop drops all pending ones.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String updatedDate) {
        // Saved before posting so onStart can schedule the reset again with the same date.
        mPendingUpdatedDate = updatedDate;
        mPendingLabelsRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears the field only if no newer reset has replaced it, so an older timer
                // firing cannot hide a newer pending reset from onStart.
                if (mPendingLabelsRunnable == this) {
                    mPendingLabelsRunnable = null;
                }

                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, updatedDate,
                        mContext.getResources().getColor(R.color.gray_light),
                        0);
            }
        };
        // 5000 ms matches the five seconds given above; the delay keeps the colored status visible
        // before it turns gray.
        mHandler.postDelayed(mPendingLabelsRunnable, 5000);
    }
}
