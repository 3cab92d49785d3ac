/*
 * Shows a person's health insurance payment details next to their avatar and name, plus a status
 * line saying when that data was last refreshed. newInstance packs the profile and avatar into the
 * arguments, onCreateView reads them back and binds the views, and onViewCreated starts
 * requestData. A successful response first goes to setLastUpdateDate, which colours the update
 * label by status and posts a delayed reset to a neutral label through mHandler. It then goes to
 * addServices, which fills the detail fields or shows a not-found message. The last known update
 * date is kept between visits under two preference keys, written only when the server sends a
 * non-zero date.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.model.HealthInsurance;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class HealthInsuranceFragment extends BaseFragment {

    /**
     * Latest server response, null until the first success; isValid and addServices read it.
     */
    private HealthInsurance mHealthInsurance;

    /**
     * Host activity saved in onAttach; used for resources, preferences and HTTP error handling,
     * including from the network callbacks and the delayed reset.
     */
    private Activity mContext;
    private ImageView mAvatarImageViewBack;
    private ImageView mAvatarImageView;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mErrorTextView;

    private TextView mStatusLabelTextView;
    private TextView mLastPayTypeLabelTextView;
    private TextView mOrgNameLabelTextView;
    private TextView mOrgIinBinLabelTextView;
    private TextView mLastPayDateLabelTextView;
    private TextView mLastPayAmountLabelTextView;
    private TextView mDateLabelTextView;
    private TextView mPeriodLabelTextView;

    private TextView mStatusTextView;
    private TextView mLastPayTypeTextView;
    private TextView mOrgNameTextView;
    private TextView mOrgIinBinTextView;
    private TextView mLastPayDateTextView;
    private TextView mLastPayAmountTextView;
    private TextView mDateTextView;
    private TextView mPeriodTextView;
    /**
     * Spinning icon, visible only while the update status is IN_PROGRESS; hidden at view creation
     * and again by the delayed reset.
     */
    private ImageView mLoadingImage;
    /**
     * Child 0 is displayed when a request starts and child 1 once a response or error arrives.
     */
    private ViewSwitcher mViewSwitcher;
    private LinearLayout mValidDataView;

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Key for a boolean telling whether a date was ever saved under the next key;
     * getLatestUpdateDate reads the date only when this flag is set.
     */
    private static final String PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE_FLAG = "preferences_pp_health_insurance_update_date_flag";
    /**
     * Key for the last non-zero update timestamp from the server, kept so that a later response
     * with a zero date can still show it.
     */
    private static final String PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE = "preferences_pp_health_insurance_update_date";
    /**
     * Created in onCreateView, before any request starts; it carries the delayed label resets.
     */
    private Handler mHandler;

    /**
     * The profile goes in as Serializable and the avatar as Parcelable, and onCreateView reads
     * both back; a null avatar makes loadAvatarImage pick a built-in icon.
     */
    public static HealthInsuranceFragment newInstance(PersonProfile personProfile, Bitmap avatar) {
        HealthInsuranceFragment fragment = new HealthInsuranceFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        arguments.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so state reaches a
     * new instance only through the arguments set in newInstance.
     */
    public HealthInsuranceFragment() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_health_insurance, container, false);
        final Bundle args = getArguments();
        // Requires the arguments from newInstance: the profile and its profileInfo are
        // dereferenced here and below with no null check.
        PersonProfile personProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        // Must run after the two avatar image views above are bound.
        loadAvatarImage(personProfile.profileInfo.genderCode, avatar);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

        mValidDataView = (LinearLayout) rootView.findViewById(R.id.healthInsuranseInfo);

        mStatusLabelTextView = (TextView) rootView.findViewById(R.id.status_label_textview);
        mStatusTextView = (TextView) rootView.findViewById(R.id.status_textview);
        mLastPayTypeLabelTextView = (TextView) rootView.findViewById(R.id.type_label_textview);
        mLastPayTypeTextView = (TextView) rootView.findViewById(R.id.type_textview);
        mOrgNameLabelTextView = (TextView) rootView.findViewById(R.id.org_name_label_textview);
        mOrgNameTextView = (TextView) rootView.findViewById(R.id.org_name_textview);
        mOrgIinBinLabelTextView = (TextView) rootView.findViewById(R.id.org_iinbin_label_textview);
        mOrgIinBinTextView = (TextView) rootView.findViewById(R.id.org_iinbin_textview);
        mLastPayDateLabelTextView = (TextView) rootView.findViewById(R.id.last_pay_date_label_textview);
        mLastPayDateTextView = (TextView) rootView.findViewById(R.id.last_pay_date_textview);
        mLastPayAmountLabelTextView = (TextView) rootView.findViewById(R.id.last_pay_amount_label_textview);
        mLastPayAmountTextView = (TextView) rootView.findViewById(R.id.last_pay_amount_textview);
        mDateLabelTextView = (TextView) rootView.findViewById(R.id.date_label_textview);
        mDateTextView = (TextView) rootView.findViewById(R.id.date_textview);
        mPeriodLabelTextView = (TextView) rootView.findViewById(R.id.period_label_textview);
        mPeriodTextView = (TextView) rootView.findViewById(R.id.period_textview);

        // Both result panels and the spinner start hidden; addServices, the error listener and
        // setLastUpdateDate make them visible.
        mErrorTextView.setVisibility(View.GONE);
        mValidDataView.setVisibility(View.GONE);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // Created on the main thread, so this Handler uses its looper and the delayed runnables
        // run on the UI thread.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request starts only here, after onCreateView has bound every view and created
        // mHandler, which the callbacks use.
        setHasOptionsMenu(true);
        requestData();
    }

    @Override
    public void onDestroyView() {
        // Dropping pending runnables stops the delayed reset from writing to views and mContext
        // after the view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void requestData() {
        // Every request goes back to child 0; each callback switches to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestHealthInsuranse(
                getActivity(),
                new Response.Listener<HealthInsurance>() {
                    @Override
                    public void onResponse(HealthInsurance response) {
                        // The update label is set from the same response before the fields, and it
                        // does not depend on isValid, so it still runs when addServices ends with
                        // the not-found message.
                        setLastUpdateDate(response);
                        mHealthInsurance = response;
                        addServices();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the detail panel is left as it was and only the generic
                        // unavailable message is shown; GlobalUtils receives the error for its own
                        // handling.
                        mErrorTextView.setText(R.string.infoUnavailable);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    private void addServices() {
        // Status and transaction type are converted with toString, and a null becomes an empty
        // string; both dates are formatted by GlobalUtils.
        if (isValid()) {

            mStatusTextView.setText(mHealthInsurance.healthInsurance.status != null ? mHealthInsurance.healthInsurance.status.toString() : "");
            mLastPayTypeTextView.setText(mHealthInsurance.healthInsurance.transactionType != null ? mHealthInsurance.healthInsurance.transactionType.toString() : "");
            mOrgNameTextView.setText(mHealthInsurance.healthInsurance.senderName);
            mOrgIinBinTextView.setText(mHealthInsurance.healthInsurance.senderUIN);
            mLastPayDateTextView.setText(GlobalUtils.GetDateAsString(mHealthInsurance.healthInsurance.payDate));
            mLastPayAmountTextView.setText(mHealthInsurance.healthInsurance.lastAmount);
            mDateTextView.setText(GlobalUtils.GetDateAsString(mHealthInsurance.healthInsurance.receiptDate));
            mPeriodTextView.setText(mHealthInsurance.healthInsurance.payPeriod);

            mValidDataView.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);

        } else {
            mErrorTextView.setText(R.string.not_found_health_insurance);
            mValidDataView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
        }
        // Child 1 is shown on both branches, so the switcher leaves child 0 whenever a response
        // arrives.
        mViewSwitcher.setDisplayedChild(1);
    }

    private boolean isValid() {

        // Valid means the wrapper and its inner record exist and at least one field is set, where
        // a date of 0 counts as unset. For example, a record with only payPeriod filled passes and
        // shows that period with the other fields blank. A record with every field null and both
        // dates 0 gets the not-found message.
        return mHealthInsurance != null && mHealthInsurance.healthInsurance != null &&
                (mHealthInsurance.healthInsurance.status != null ||
                        mHealthInsurance.healthInsurance.transactionType != null ||
                        mHealthInsurance.healthInsurance.senderName != null ||
                        mHealthInsurance.healthInsurance.senderUIN != null ||
                        mHealthInsurance.healthInsurance.payDate != 0 ||
                        mHealthInsurance.healthInsurance.lastAmount != null ||
                        mHealthInsurance.healthInsurance.receiptDate != 0 ||
                        mHealthInsurance.healthInsurance.payPeriod != null);
    }

    private void loadAvatarImage(String genderCode, Bitmap avatar) {
        // Without an avatar, a gender code of "2" picks the woman icon and any other code picks
        // the default cabinet icon, and the background image is left as it was. With an avatar,
        // the background shows a copy passed through fastblur with 7 and then colour-filtered.
        if (avatar == null) {
            mAvatarImageView.setImageDrawable(
                    getResources().getDrawable(genderCode.equals("2") ?
                            R.drawable.icn_woman_user :
                            R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(avatar);
            Bitmap blurredAvatar = GlobalUtils.fastblur(avatar, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blurredAvatar));
        }
    }

    private void setLastUpdateDate(HealthInsurance healthInsurance) {

        String updateDate = "";

        // A present, non-empty status goes to the status switch; a missing updateInfo or an empty
        // status is shown as an error in the else branch.
        if (healthInsurance.updateInfo != null &&
                healthInsurance.updateInfo.status != null &&
                !healthInsurance.updateInfo.status.isEmpty()) {

            // A zero lastUpdateDate means the server sent no date, so the stored one is used. A
            // non-zero date is formatted for display and also saved with its flag for later
            // visits.
            if (healthInsurance.updateInfo.lastUpdateDate == 0) {
                updateDate = getLatestUpdateDate(updateDate);
            } else {
                updateDate = GlobalUtils.GetDateAsString(healthInsurance.updateInfo.lastUpdateDate);


                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, healthInsurance.updateInfo.lastUpdateDate, PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE);
            }

            // Matching ignores case. SUCCESS, IN_PROGRESS and ERROR show a coloured label with an
            // empty date and schedule the reset that shows updateDate five seconds later. SKIPPED
            // goes straight to the neutral grey look with the date and schedules nothing. Any
            // other text is handled like ERROR.
            switch (healthInsurance.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;
                case "IN_PROGRESS":
                    // For IN_PROGRESS, only the delayed reset stops this rotation.
                    Animation animRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animRotate);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));

                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;
            }
        } else {
            // Same display as the ERROR case, with the date taken only from storage.
            updateDate = getLatestUpdateDate(updateDate);
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", updateDate);

        }
    }

    private String getFormattedDate(long lastUpdateDate) {
        return "";
    }

    /**
     * Returns updateDate unchanged unless it is empty and a date was saved earlier, in which case
     * the saved timestamp is formatted. Both callers pass an empty string, so the result is the
     * stored date, or an empty string when nothing was ever saved.
     */
    private String getLatestUpdateDate(String updateDate) {
        long latestUpdateDate;
        if (updateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE_FLAG)) {
            latestUpdateDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_HEALTH_INSURANCE_UPDATE_DATE);
            updateDate = GlobalUtils.GetDateAsString(latestUpdateDate);
        }
        return updateDate;
    }

    private void changeUpdateLabelStatus(TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * d is a drawable resource drawn at the right of the text; 0 removes any drawable, which the
     * reset relies on to clear the check or error icon.
     */
    private void changeUpdateDateStatus(TextView textView, String text, int color, int d) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, d, 0);
    }

    // After five seconds the update labels return to the neutral state showing the given date.
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // Every call posts on the same mHandler, so onDestroyView clears every pending reset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the IN_PROGRESS case started the spinner, so only it needs stopping here.
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        }, 5000);
    }
}
