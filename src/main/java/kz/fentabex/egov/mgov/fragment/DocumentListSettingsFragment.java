/*
 * Shows a person's name, avatar and document list, loaded through AccountData, along with a status
 * label for the document section's last update. onViewCreated starts requestData. The refresh menu
 * item runs requestSyncData, which asks the server to update the section and then calls
 * requestData again. Every response or error passes through setLastUpdateDate, which colours the
 * label by status, saves the latest timestamp in shared preferences and, for most statuses, posts
 * a 5-second revert on mHandler. mHandler, mPendingReset and the spinner are shared by those steps
 * and by onStop/onStart, which stop and restart that pending work.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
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

import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.DocumentListAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.DocumentSet;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class DocumentListSettingsFragment extends BaseFragment {
    /**
     * Set in onAttach and used for resources and preferences inside the Volley callbacks, which
     * run after the view has been built.
     */
    private Activity mContext;


    /**
     * Created only when a response has a non-empty document list; otherwise the list keeps no
     * adapter and shows its empty view.
     */
    private DocumentListAdapter mDocumentsListAdapter;
    private ListView mDocumentsListView;

    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;

    /**
     * Child 0 is shown while a request is in flight and child 1 once it completes or fails.
     */
    private ViewSwitcher mViewSwitcher;

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView on the thread that builds the view, so posted reverts run on that
     * same thread and may touch views.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    /**
     * The root view is kept so that requestSyncData, which has no view parameter, can hand it to
     * requestData after the sync call succeeds.
     */
    private View mView;

    /**
     * Preference key for the flag that says a section date has been saved; getLatestUpdateDate
     * reads the saved date only while this flag is set.
     */
    private static final String PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG = "preferences_pp_document_list_settings_update_date_flag";
    /**
     * Preference key holding the saved timestamp in milliseconds, written together with the flag
     * in setLastUpdateDate.
     */
    private static final String PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE = "preferences_pp_document_list_settings_update_date";


    /**
     * The profile goes into the arguments as a Serializable and the avatar as a Parcelable. A null
     * avatar is allowed, and loadAvatarImage then falls back to a stock drawable.
     */
    public static DocumentListSettingsFragment newInstance(PersonProfile user, Bitmap avatarBitmap) {

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, user);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        DocumentListSettingsFragment fragment = new DocumentListSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document_settings, container, false);

        Bundle args = getArguments();
        // Both extras are read back from the arguments set in newInstance. The profile must be
        // present, because its profileInfo is dereferenced below.
        PersonProfile user = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarBitmap = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mDocumentsListView = (ListView) rootView.findViewById(R.id.document_list_listview);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The spinner starts hidden and is shown only when setLastUpdateDate sees an IN_PROGRESS
        // status.
        mLoadingImage.setVisibility(View.GONE);

        mHandler = new Handler();

        // The image views must already be bound here, because loadAvatarImage writes into both of
        // them.
        loadAvatarImage(user.profileInfo.genderCode, avatarBitmap);

        mFirstNameTextView.setText(user.profileInfo.firstname);
        mLastNameTextView.setText(user.profileInfo.lastname);

        mView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enables the refresh item inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        requestData(view);
    }

    /**
     * With no bitmap, gender code "2" selects the woman icon and any other code selects the
     * generic one; the background image is left unchanged. With a real bitmap, the background gets
     * a copy blurred with radius 7 and then colour-filtered.
     */
    private void loadAvatarImage(String sex, Bitmap bitmap) {
        if ( bitmap == null ) {
            Drawable avatarPicDrawable;
            if(sex.equals("2")) { // have male or female avatar
                avatarPicDrawable = getResources().getDrawable(R.drawable.icn_woman_user);
            }
            else {
                avatarPicDrawable = this.getResources().getDrawable(R.drawable.icn_mycabinet);
            }

            mAvatarImageView.setImageDrawable(avatarPicDrawable);
        }
        else { // have real avatar pic
            mAvatarImageView.setImageBitmap(bitmap);

            Bitmap blurredBitmap = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blurredBitmap));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_Documents);
    }

    /**
     * Request personal_dossie data
     */
    private void requestData(final View rootView) {
        // Shows the loading child; both callbacks switch back to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestDocuments(getActivity(), new Response.Listener<DocumentSet>() {
            @Override
            public void onResponse(DocumentSet response) {
                if (response != null) {
                    // The stored timestamp is replaced with the current time, so a successful
                    // response is never in the zero-date case and its date is always written to
                    // preferences when the status is non-empty.
                    response.updateInfo.lastUpdateDate = new Date().getTime();
                    setLastUpdateDate(response);
                    if ((response.documentList != null) && (response.documentList.length != 0)) {
                        mDocumentsListAdapter = new DocumentListAdapter(mContext, response.documentList);
                        mDocumentsListView.setAdapter(mDocumentsListAdapter);
                    }
                }
                // Set after the adapter decision, so the empty message appears whenever no adapter
                // was set or the response was null.
                mDocumentsListView.setEmptyView(rootView.findViewById(R.id.textViewEmptyData));
                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A freshly built DocumentSet is sent through the same status logic, so a failed
                // fetch still updates the label.
                setLastUpdateDate(new DocumentSet());
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the PP_DOCUMENT section. Only on success are the documents
        // fetched again; on failure the list is left as it was.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_DOCUMENT, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo resp) {
                requestData(mView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new DocumentSet());
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops all(with tag "pc") personal dossier requests
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

        // Drops any pending label revert so it cannot change views while the fragment is stopped.
        // mPendingReset still holds it so onStart can use it.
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
            requestSyncData();
        }
        return true;
    }


    /**
     * Shows the update status and date of the document section.
     */
    private void setLastUpdateDate(DocumentSet lastUpdateDate) {

        // A missing updateInfo, a null status or an empty status is treated as an error. The date
        // comes only from preferences, because the response has nothing usable.
        if (lastUpdateDate.updateInfo == null || lastUpdateDate.updateInfo.status == null || lastUpdateDate.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else {
            String dateString;
            // A zero timestamp means no fresh date, so the last saved one is used. Any other value
            // is formatted, then saved with its flag for later fallbacks.
            if ( lastUpdateDate.updateInfo.lastUpdateDate == 0 ) {
                dateString = getLatestUpdateDate("");
            }
            else {
                dateString = GlobalUtils.GetDateAsString(lastUpdateDate.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, lastUpdateDate.updateInfo.lastUpdateDate, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE);
            }
            // The status is matched case-insensitively in the default locale; for example
            // "in_progress" becomes "IN_PROGRESS". Any unlisted value takes the default branch and
            // is shown as an error.
            switch (lastUpdateDate.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "IN_PROGRESS":
                    // The rotation keeps running until the revert posted below, or a later
                    // non-IN_PROGRESS call, clears it.
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray), 0);

                    //changing label after delay
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", dateString);

                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", dateString);

                    break;
                // SKIPPED shows the date in gray straight away and posts no revert, so a revert
                // still pending from an earlier call is left in place.
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, dateString,
                            mContext.getResources().getColor(R.color.gray_light), 0);

                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateString);

                    break;
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateString);

                    break;
            }
        }
    }

    /**
     * Returns the input unchanged unless it is empty and a date has been saved. For example, with
     * "" and the flag set, it returns the saved timestamp formatted; with the flag unset, it
     * returns "" and the date view stays blank.
     */
    private String getLatestUpdateDate(String dateString){
        if(dateString.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG)) {
            dateString = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE));
        }
        return dateString;
    }

    private void changeUpdateLabelStatus(TextView tv, String str, int color){
        tv.setText(str);
        tv.setTextColor(color);
    }

    /**
     * right is a drawable resource id placed at the view's right edge; 0 clears any icon set
     * earlier.
     */
    private void changeUpdateDateStatus(TextView tv, String str, int color, int right){
        tv.setText(str);
        tv.setTextColor(color);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
    }

    /**
     * After 5000 ms the coloured status label reverts to the neutral gray "successful" text with
     * the given date. For IN_PROGRESS the spinner is also stopped and hidden. An empty dateString
     * leaves the date view blank. Each call first drops any revert still pending on mHandler.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String dateString){
        mHandler.removeCallbacksAndMessages(null);
        // A dropped IN_PROGRESS revert can no longer stop the spinner, so any other status
        // stops it at once.
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingReset = new Runnable() {
            public void run() {
                // A reset clears the field only if it is still the latest one posted, so a newer
                // reset stored in the meantime is not lost.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if ( status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, dateString,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The reset is stored before posting so onStop/onStart can post it again. After 5000 ms
        // the label returns to its neutral state.
        mHandler.postDelayed(mPendingReset, 5000);

    }
}
