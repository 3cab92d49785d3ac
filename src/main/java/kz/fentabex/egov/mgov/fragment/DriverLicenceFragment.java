/*
 * Shows the signed-in person's driver licence: the name and avatar come from the arguments bundle,
 * and the licence fields come from an asynchronous request made once the view exists. The view
 * switcher shows child 0 while a request is pending and child 1 once a response or error arrives.
 * The refresh menu item first asks the server to update the section, then loads the licence again.
 * setLastUpdateDate styles the two update labels by the reported status and usually schedules a
 * reset to a neutral style. onStop cancels the queue's requests tagged "pc" and drops pending
 * handler callbacks, and onStart re-posts the pending reset.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.DriverLicenseInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class DriverLicenceFragment extends BaseFragment {

    /**
     * Set in onAttach and used inside the request callbacks for resources, preferences and HTTP
     * error handling.
     */
    private Activity mContext;
    /**
     * Created in onCreateView on the thread that builds the view, so the delayed label resets run
     * on that thread.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private TextView mErrorTextView;
    private ViewSwitcher mViewSwitcher;
    private LinearLayout mValidDataView;

    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Preference key for the last update time, stored as the same long value the server sends in
     * updateInfo.lastUpdateDate.
     */
    private final static String PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE = "preferences_pp_driver_license_update_date";
    /**
     * Preference key for a flag that marks a stored date as present; getLatestUpdateDate reads the
     * stored date only when this flag is set.
     */
    private final static String PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG = "preferences_pp_driver_license_update_date_flag";

    private TextView issueDateView;
    private TextView expireDateView;
    private TextView serialView;
    private TextView numberView;

    private CheckBox categoryACheckBox;
    private CheckBox categoryBCheckBox;
    private CheckBox categoryCCheckBox;
    private CheckBox categoryDCheckBox;
    private CheckBox categoryECheckBox;
    private CheckBox categoryFCheckBox;

    /**
     * The profile must carry profileInfo, because onCreateView reads its gender code, first name
     * and last name without null checks. The avatar may be null, and a stock icon is then shown
     * instead.
     */
    public static DriverLicenceFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap) {
        DriverLicenceFragment fragment = new DriverLicenceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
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
        View view = inflater.inflate(R.layout.fragment_driver_license, container, false);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);
        mValidDataView = (LinearLayout) view.findViewById(R.id.driverLicenseInfo);

        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        issueDateView = (TextView) view.findViewById(R.id.textViewIssueDate);
        expireDateView = (TextView) view.findViewById(R.id.textViewExpireDate);
        serialView = (TextView) view.findViewById(R.id.textViewSerial);
        numberView = (TextView) view.findViewById(R.id.textViewNumber);

        categoryACheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryA);
        categoryBCheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryB);
        categoryCCheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryC);
        categoryDCheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryD);
        categoryECheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryE);
        categoryFCheckBox = (CheckBox) view.findViewById(R.id.checkBoxCategoryF);

        // Both stay hidden until the first response decides which one to show.
        mErrorTextView.setVisibility(View.GONE);
        mValidDataView.setVisibility(View.GONE);

        // The arguments are read unconditionally, so the fragment must be built through
        // newInstance or it fails here.
        Bundle args = getArguments();
        PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        loadAvatarImage(personProfile.profileInfo.genderCode, avatar);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // Every delayed label reset is posted on this handler.
        mHandler = new Handler();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts here, so it runs again each time the view is recreated.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * Without an avatar, gender code "2" picks the woman icon and any other code picks the default
     * icon. With an avatar, the sharp image goes in front, and a copy blurred with radius 7 and
     * then colour-filtered becomes the background.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatar) {
        if (avatar == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable(
                    genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(avatar);
            avatar = GlobalUtils.fastblur(avatar, 7);
            avatar = GlobalUtils.applyColorFilter(avatar);
            mAvatarImageViewBack.setImageBitmap(avatar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses for cancelled requests, so the listeners below are not
        // called for them after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // A null token removes every callback and message, including mPendingReset. The field
        // still refers to it, so onStart can post it again.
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
        return getString(R.string.title_drivers_licence);
    }

    /**
     * Changes only the error text and the data container; the callers switch the view switcher
     * themselves.
     */
    private void showErrorMessage(int messageResourceId) {
        mErrorTextView.setText(getString(messageResourceId));
        mErrorTextView.setVisibility(View.VISIBLE);
        mValidDataView.setVisibility(View.GONE);
    }

    /**
     * Child 0 is shown while the request is pending; each listener below ends by showing child 1.
     */
    private void requestData() {
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestDriverLicenceInfo(
                getActivity(),
                new Response.Listener<DriverLicenseInfo>() {
                    @Override
                    public void onResponse(DriverLicenseInfo result) {
                        // The update labels are styled first, whether or not any licence comes
                        // back. A null result and an empty licence list both lead to the same
                        // not-found message.
                        if (result != null) {
                            setLastUpdateDate(result);
                            mValidDataView.setVisibility(View.VISIBLE);
                            mErrorTextView.setVisibility(View.GONE);
                            // Only the first licence in the list is shown, and any further entries
                            // are ignored.
                            if (result.driverLicenseList != null && result.driverLicenseList.length > 0) {
                                issueDateView.setText(result.driverLicenseList[0].getFormatedIssueDate());
                                expireDateView.setText(result.driverLicenseList[0].getFormatedExpireDate());
                                serialView.setText(result.driverLicenseList[0].serial);
                                numberView.setText(result.driverLicenseList[0].number);

                                categoryACheckBox.setChecked(result.driverLicenseList[0].categoryA);
                                categoryBCheckBox.setChecked(result.driverLicenseList[0].categoryB);
                                categoryCCheckBox.setChecked(result.driverLicenseList[0].categoryC);
                                categoryDCheckBox.setChecked(result.driverLicenseList[0].categoryD);
                                categoryECheckBox.setChecked(result.driverLicenseList[0].categoryE);
                                categoryFCheckBox.setChecked(result.driverLicenseList[0].categoryF);
                            } else {
                                showErrorMessage(R.string.not_found_driver_license);
                            }
                        } else {
                            showErrorMessage(R.string.not_found_driver_license);
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Restyles the update labels from a freshly constructed info object, so
                        // they do not keep the state of an earlier response.
                        setLastUpdateDate(new DriverLicenseInfo());
                        showErrorMessage(R.string.infoUnavailable);
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
        );
    }

    /**
     * Two-step refresh: the section update request must succeed before requestData runs and fills
     * the screen. On failure the screen shows the same error state as a failed load.
     */
    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_DRIVER_LICENSE,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo result) {
                        // The result body is not read; success alone triggers the reload.
                        requestData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new DriverLicenseInfo());
                        showErrorMessage(R.string.infoUnavailable);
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
        // Only the refresh item starts work, and the method returns true for every item.
        if (item.getItemId() == R.id.action_refresh) {
            requestSyncData();
        }

        return true;
    }

    /**
     * Chooses the date text and the label style from updateInfo. A non-zero server date is
     * formatted and saved to preferences together with the flag. A zero date falls back to the
     * saved one. A missing or empty status is styled as an error.
     */
    private void setLastUpdateDate(DriverLicenseInfo driverInfo)
    {
        // Stays empty when neither the server nor the preferences supply a date, and the date
        // label is then left blank.
        String lastUpdateDate = "";
        if (driverInfo.updateInfo != null && driverInfo.updateInfo.status != null && !driverInfo.updateInfo.status.isEmpty()) {
            // A zero date means the server sent none, so the date saved by an earlier response is
            // used if there is one.
            if (driverInfo.updateInfo.lastUpdateDate == 0) {
                lastUpdateDate = getLatestUpdateDate(lastUpdateDate);
            } else {
                lastUpdateDate = GlobalUtils.GetDateAsString(driverInfo.updateInfo.lastUpdateDate);

                // Saving both the flag and the date lets a later response with a zero date, or
                // with no status, still show this date.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true,
                        PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, driverInfo.updateInfo.lastUpdateDate,
                        PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE);
            }

            // Status is compared after upper-casing in the default locale; for example
            // "in_progress" becomes "IN_PROGRESS" and matches that case.
            switch (driverInfo.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "SUCCESS":
                {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green),
                            R.drawable.icn_check_sucess);
                    // The date stays blank for now; the reset posted here fills it in after the
                    // delay.
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdateDate);
                }
                break;
                case "IN_PROGRESS":
                {
                    // The spinner is shown and rotated. The reset posted with "IN_PROGRESS" is the
                    // only one that stops it.
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdateDate);
                }
                break;
                case "ERROR":
                {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red),
                            R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                }
                break;
                // SKIPPED shows the neutral style with the date at once and posts no reset.
                case "SKIPPED":
                {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                }
                break;
                // Any unrecognised status is styled like ERROR, and its reset is posted as
                // "ERROR", so it does not touch the spinner.
                default:
                {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red),
                            R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                }
                break;
            }
        } else {
            // With no usable status, no server date is read; only the saved date, if flagged,
            // reaches the delayed reset.
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red),
                    R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(lastUpdateDate));
        }
    }

    /**
     * Returns the input unchanged unless it is empty and the flag is set. In that case the saved
     * long value is formatted with the same helper used for server dates.
     */
    private String getLatestUpdateDate(String lastUpdateDate) {
        if (lastUpdateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext,
                PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG))
            lastUpdateDate = GlobalUtils.GetDateAsString(
                    SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext,
                            PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE));
        return lastUpdateDate;
    }

    private void changeUpdateLabelStatus(TextView label, String description, int color) {
        label.setText(description);
        label.setTextColor(color);
    }

    /**
     * An imageResId of 0 removes the right-hand icon; any other id places that icon to the right
     * of the text.
     */
    private void changeUpdateDateStatus(TextView label, String description, int color, int imageResId) {
        label.setText(description);
        label.setTextColor(color);
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResId, 0);
    }

    /**
     * Posts on mHandler. After 5000 ms, the labels switch to the neutral
     * "successful" style with the date. The status only decides whether the spinner is stopped.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String lastUpdateDate) {
        // Each call replaces the field, but earlier posts stay queued and still run; only the
        // newest can be re-posted by onStart.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only if it still refers to this runnable, so an older reset
                // finishing late does not discard a newer one.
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
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
