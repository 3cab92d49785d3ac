/*
 * Shows one person's individual entrepreneur record: a header with name and avatar, a table of
 * registration fields, a list of activity types, and a status line for when the section was last
 * updated. onCreateView binds the views and calls requestData at once. requestData fetches the
 * record through AccountData, then fills the rows through setIndividualCommonFields and
 * fillActivityTypeList, or shows an error text instead. The refresh menu item first asks the
 * server to update the section, then calls requestData again. Every response and error path calls
 * setLastUpdateDate, which colours the status line and, for every status but SKIPPED, posts a
 * delayed reset on mHandler and keeps it in mPendingReset. onStop cancels queued requests tagged
 * "pc" and pending handler work, and onStart reposts the kept reset.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.IndividualEntrepreneur;
import kz.fentabex.egov.mgov.model.IndividualEntrepreneurActivity;
import kz.fentabex.egov.mgov.model.IndividualEntrepreneurInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Depends on onAttach running before onCreateView, because mContext is used for resources and
 * inflation in callbacks and helpers. mHandler and mView are set in onCreateView, so every method
 * here assumes a view has been created.
 */
public class IndividualEntrepreneurFragment extends BaseFragment {

    /**
     * Preference key for a flag that is set to true once a nonzero server date has been saved.
     * getLatestUpdateDate reads the stored date only when this flag is set.
     */
    private static final String PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG = "preferences_pp_individual_entrepreneur_update_date_flag";
    /**
     * Preference key under which the last nonzero lastUpdateDate from the server is stored, so it
     * can be shown when a later response carries 0.
     */
    private static final String PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE = "preferences_pp_individual_entrepreneur_update_date";

    /**
     * The three id arrays are parallel: index i of each names the value, label and divider of one
     * row. onCreateView walks all three using this array's length, so they must keep the same
     * length (eight now). setIndividualCommonFields picks the data by the value view's id, not by
     * index, so rows may be reordered as long as the three arrays stay aligned.
     */
    private final static int INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS[] = {
            R.id.individual_entrepreneur_name_textview,
            R.id.certificate_textview,
            R.id.certificate_issue_date_textview,
            R.id.registration_account_statement_date_textview,
            R.id.address_textview,
            R.id.activities_suspension_date_textview,
            R.id.inactive_recognition_date_textview,
            R.id.pseudo_recognition_date_textview
    };


    private final static int INDIVIDUAL_ENTREPRENEUR_LABEL_IDS[] = {
            R.id.individual_entrepreneur_name_label_textview,
            R.id.certificate_label_textview,
            R.id.certificate_issue_date_label_textview,
            R.id.registration_account_statement_date_label_textview,
            R.id.address_label_textview,
            R.id.activities_suspension_date_label_textview,
            R.id.inactive_recognition_date_label_textview,
            R.id.pseudo_recognition_date_label_textview
    };


    private final static int INDIVIDUAL_ENTREPRENEUR_LINE_IDS[] = {
            R.id.individual_entrepreneur_name_line,
            R.id.certificate_line,
            R.id.certificate_issue_date_line,
            R.id.registration_account_statement_date_line,
            R.id.address_line,
            R.id.activities_suspension_date_line,
            R.id.inactive_recognition_date_line,
            R.id.pseudo_recognition_date_line
    };
    /**
     * Created in onCreateView on the main thread, so the delayed resets it runs update views on
     * that thread.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private ImageView mLoadingImage;
    /**
     * Set in onAttach and used for resources, colours, inflation and preferences, including inside
     * network callbacks.
     */
    private Activity mContext;
    private ViewSwitcher mViewSwitcher;

    /**
     * Table of activity rows. fillActivityTypeList rebuilds it on every successful fetch that
     * carries a list.
     */
    private TableLayout mActivityTypeListLayout;
    private TextView mActivityTypeLabel;
    private View mActivityTypeLine;

    /**
     * Filled in onCreateView from the parallel id arrays. Slot i of the labels, views and lines
     * all belong to one row.
     */
    private TextView[] mIndividualCommonTextLabels;
    private TextView[] mIndividualCommonTextViews;

    private View[] mIndividualCommonTextLines;

    private TextView mErrorTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;

    /**
     * Root view kept so the response callbacks can look up scrollViewValidData by id and toggle it
     * against the error text.
     */
    private View mView;

    /**
     * The bundle carries the profile as a Serializable and the avatar as a Parcelable. The avatar
     * may be null, and loadAvatarImage falls back to a gender icon in that case. The profile must
     * be non-null, because onCreateView reads profileInfo from it without a check.
     */
    public static IndividualEntrepreneurFragment newInstance(PersonProfile personProfile, Bitmap avatar) {
        IndividualEntrepreneurFragment fragment = new IndividualEntrepreneurFragment();
        Bundle b = new Bundle();
        b.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        b.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_entrepreneur, container, false);

        Bundle b = getArguments();
        // Reads the same bundle as b, fetched again through getArguments().
        final PersonProfile info = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        final Bitmap avatar = (Bitmap) b.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView backgroundImage = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        ImageView userImage = (ImageView) view.findViewById(R.id.user_imageview);
        TextView firstNameTV = (TextView) view.findViewById(R.id.firstname_textview);
        TextView lastNameTV = (TextView) view.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);

        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

        mActivityTypeLine = view.findViewById(R.id.activity_type_line);
        mActivityTypeLabel = (TextView) view.findViewById(R.id.activity_type_label_textview);

        mIndividualCommonTextLines = new View[INDIVIDUAL_ENTREPRENEUR_LINE_IDS.length];
        mIndividualCommonTextLabels = new TextView[INDIVIDUAL_ENTREPRENEUR_LABEL_IDS.length];
        mIndividualCommonTextViews = new TextView[INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS.length];

        // Bound by index: slot i of each array gets the views whose ids sit at index i of the
        // matching id array.
        for (int i = 0; i < INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS.length; i++) {
            mIndividualCommonTextLines[i] = view.findViewById(INDIVIDUAL_ENTREPRENEUR_LINE_IDS[i]);
            mIndividualCommonTextLabels[i] = (TextView) view.findViewById(INDIVIDUAL_ENTREPRENEUR_LABEL_IDS[i]);
            mIndividualCommonTextViews[i] = (TextView) view.findViewById(INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS[i]);
        }

        // Header data comes only from the arguments, so it is shown before the network request
        // completes.
        loadAvatarImage(info.profileInfo.genderCode, avatar, userImage, backgroundImage);
        firstNameTV.setText(info.profileInfo.firstname);
        lastNameTV.setText(info.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mActivityTypeListLayout = (TableLayout) view.findViewById(R.id.individual_entrepreneur_listview);
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // The spinner starts hidden. Only an IN_PROGRESS status shows it, and the delayed reset
        // hides it again.
        mLoadingImage.setVisibility(View.GONE);

        mHandler = new Handler();
        mView = view;

        // The fetch starts from onCreateView, so each time the view is recreated the record is
        // fetched again.
        requestData();

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Turning on the options menu here is what makes onCreateOptionsMenu add the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item triggers work. The method returns true for any item, so every
        // selection is reported as handled.
        if (item.getItemId() == R.id.action_refresh) {
            requestSyncData();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels every Volley request queued under the tag "pc". Volley does not deliver
        // listeners for cancelled requests, so their views are not touched after the stop.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // A null token removes all callbacks and messages, including the pending label reset.
        // mPendingReset is not cleared here, which lets onStart post it again.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the spinner's rotation but leaves it visible. The reset that hides it was removed
        // on the line above.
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
        return getString(R.string.title_individual_entrepreneur);
    }

    private void requestData() {
        // Child 0 stays shown while the request is pending. Both the response path and the error
        // path switch to child 1 once they have filled the views.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestIndividualEntrepreneur(
                getActivity(),
                new Response.Listener<IndividualEntrepreneur>() {
                    @Override
                    public void onResponse(IndividualEntrepreneur individualEntrepreneur) {
                        // A null body is treated like a failure. A fresh object is passed rather
                        // than null because setLastUpdateDate dereferences its argument.
                        if (individualEntrepreneur == null) {
                            setLastUpdateDate(new IndividualEntrepreneur());
                            mErrorTextView.setText(getString(R.string.infoUnavailable));
                            mErrorTextView.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);
                        } else {
                            setLastUpdateDate(individualEntrepreneur);
                            // The outer record arrived but carries no entrepreneur info. This
                            // shows the "not found" text, not the "info unavailable" text used for
                            // failures.
                            if (individualEntrepreneur != null && individualEntrepreneur.individualEntrepreneur != null) {
                                mErrorTextView.setVisibility(View.GONE);
                                mView.findViewById(R.id.scrollViewValidData).setVisibility(View.VISIBLE);
                                // A null list hides the activity section here. An empty array is
                                // hidden the same way inside fillActivityTypeList.
                                if (individualEntrepreneur.individualEntrepreneur.individualEntrepreneurActivityList != null) {
                                    fillActivityTypeList(individualEntrepreneur.individualEntrepreneur.individualEntrepreneurActivityList);
                                } else {
                                    mActivityTypeLine.setVisibility(View.GONE);
                                    mActivityTypeLabel.setVisibility(View.GONE);
                                    mActivityTypeListLayout.setVisibility(View.GONE);
                                }
                                // The common fields are filled whether or not the activity list
                                // exists.
                                setIndividualCommonFields(individualEntrepreneur.individualEntrepreneur);
                            } else {
                                mErrorTextView.setText(getString(R.string.not_found_individual_entrepreneur));
                                mErrorTextView.setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Same visible result as a null body, plus GlobalUtils.handleHttpError,
                        // which receives the Activity and the Volley error.
                        setLastUpdateDate(new IndividualEntrepreneur());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);
                        GlobalUtils.handleHttpError(mContext, volleyError);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Asks the server to refresh the PP_INDIVIDUAL_ENTREPRENEUR section. The returned ResponseInfo
     * is not read: any success simply reloads through requestData, which shows child 0 again while
     * it waits.
     */
    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestForUpdateSectionStatus(
                getActivity(),
                SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo responseInfo) {
                        requestData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed refresh request replaces whatever content was shown with the
                        // error text, the same way a failed fetch does.
                        setLastUpdateDate(new IndividualEntrepreneur());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);
                        GlobalUtils.handleHttpError(mContext, volleyError);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Only a gender code of exactly "2" selects the woman icon; any other code selects the default
     * icon. The gender code is read only when there is no avatar.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatar, ImageView userImage, ImageView backgroundImage) {
        if (avatar == null) {
            if (genderCode.equals("2"))
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_woman_user));

            else
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_mycabinet));
        } else {
            userImage.setImageBitmap(avatar);
            // The background is the avatar blurred with radius 7 and passed through a colour
            // filter. With no avatar, the background keeps whatever image the layout gives it.
            backgroundImage.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(avatar, 7)));
        }
    }

    /**
     * Runs over all eight rows. A row whose text turns out null has its label, value and divider
     * hidden together.
     */
    private void setIndividualCommonFields(IndividualEntrepreneurInfo individualEntrepreneurInfo) {

        for (int i = 0; i < mIndividualCommonTextViews.length; i++) {

            String text = null;
            int viewId = mIndividualCommonTextViews[i].getId();
            switch (viewId) {
                case R.id.activities_suspension_date_textview:
                    // The three end dates are checked for null before formatting, so a missing
                    // date hides its row. deliveryDate and registrationDate are formatted
                    // directly, so those rows are hidden only if GetDateAsString returns null.
                    if (individualEntrepreneurInfo.suspendEndDate != null)
                        text = GlobalUtils.GetDateAsString(individualEntrepreneurInfo.suspendEndDate);
                    hideNullValues(text, mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i], mIndividualCommonTextLines[i]);
                    break;

                case R.id.address_textview:
                    hideNullValues(individualEntrepreneurInfo.address,
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.certificate_issue_date_textview:

                    hideNullValues(GlobalUtils.GetDateAsString(individualEntrepreneurInfo.deliveryDate),
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.certificate_textview:

                    // createCertificateInfo returns null when neither series nor number has text,
                    // which hides the certificate row.
                    hideNullValues(createCertificateInfo(individualEntrepreneurInfo.blankNumber, individualEntrepreneurInfo.blankSeries),
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.inactive_recognition_date_textview:
                    if (individualEntrepreneurInfo.inactivityEndDate != null)
                        text = GlobalUtils.GetDateAsString(individualEntrepreneurInfo.inactivityEndDate);
                    hideNullValues(text,
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.individual_entrepreneur_name_textview:

                    // The name object is dereferenced without a check, and its current-language
                    // text decides whether the row shows.
                    hideNullValues(individualEntrepreneurInfo.name.getCurrentLanguageName(mContext),
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.pseudo_recognition_date_textview:
                    if (individualEntrepreneurInfo.pseudoCompanyEndDate != null)
                        text = GlobalUtils.GetDateAsString(individualEntrepreneurInfo.pseudoCompanyEndDate);
                    hideNullValues(text,
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);
                    break;

                case R.id.registration_account_statement_date_textview:

                    hideNullValues(GlobalUtils.GetDateAsString(individualEntrepreneurInfo.registrationDate),
                            mIndividualCommonTextLabels[i],
                            mIndividualCommonTextViews[i],
                            mIndividualCommonTextLines[i]);

                    break;

                // Ids not listed above are left untouched.
                default:
                    break;
            }
        }
    }

    /**
     * An empty array hides the activity label, divider and table together. Otherwise the table is
     * rebuilt with one inflated row per activity, showing the code and the localized name.
     */
    private void fillActivityTypeList(IndividualEntrepreneurActivity availableActivityList[]) {
        int visibility;
        if (availableActivityList.length == 0) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
            // Old rows are removed first, so a refresh replaces the list instead of appending
            // duplicates.
            if (mActivityTypeListLayout.getChildCount() != 0)
                mActivityTypeListLayout.removeAllViews();

            for (int i = 0; i < availableActivityList.length; i++) {
                TableRow row = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.row_individual_entrepreneur_list_activities, null);

                TextView activityIndexTV = (TextView) row.findViewById(R.id.activity_index_textview);
                TextView activityNameTV = (TextView) row.findViewById(R.id.activity_name_textview);

                String activityName = availableActivityList[i].activityName.getCurrentLanguageName(mContext);

                // The Russian text is used as a fallback only when the app's language string is
                // "EN". In other languages a missing name leaves that cell hidden by
                // setActivityTypeTextView.
                if (activityName == null && mContext.getString(R.string.language).equalsIgnoreCase("EN"))
                    activityName = availableActivityList[i].activityName.ruText;


                setActivityTypeTextView(activityName, activityNameTV);
                // The activity code is shown in the index column, and it too is hidden when null
                // or empty.
                setActivityTypeTextView(availableActivityList[i].activityCode, activityIndexTV);

                mActivityTypeListLayout.addView(row);
            }
        }
        // Visibility is applied after the loop. With an empty array, rows from an earlier fetch
        // stay in the table but the whole table is hidden.
        mActivityTypeLabel.setVisibility(visibility);
        mActivityTypeLine.setVisibility(visibility);
        mActivityTypeListLayout.setVisibility(visibility);
    }

    /**
     * Hides the cell for null or empty text. This differs from hideNullValues, which hides only
     * null.
     */
    private void setActivityTypeTextView(String text, TextView textView) {
        int visibility;
        if (text == null || text.isEmpty())
            visibility = View.GONE;
        else {
            visibility = View.VISIBLE;
            textView.setText(text);
        }
        textView.setVisibility(visibility);
    }

    /**
     * Only null hides a row, so an empty string shows the label and divider with a blank value. A
     * hidden view keeps its earlier text.
     */
    private void hideNullValues(String text, TextView label, TextView textView, View line) {
        int visibility;
        if (text == null) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
            textView.setText(text);
        }

        label.setVisibility(visibility);
        textView.setVisibility(visibility);
        line.setVisibility(visibility);
    }

    /**
     * Example: series "AB" and number "123" give the series title, " AB ", the number title, "
     * 123". Series alone gives the series title and " AB " with a trailing space.
     */
    private String createCertificateInfo(String blankNumber, String blankSeries) {
        String certificate = "";
        // If exactly one side is null, the concatenation contains the text "null" and so is not
        // empty, and the inner checks then add only the non-null part. For example, series "AB"
        // with a null number yields the series title and " AB ".
        if ((blankNumber != null || blankSeries != null) && !(blankNumber + blankSeries).isEmpty()) {
            if (blankSeries != null && !blankSeries.isEmpty())
                certificate = getString(R.string.title_blank_series) + " " + blankSeries + " ";

            if (blankNumber != null && !blankNumber.isEmpty())
                certificate += getString(R.string.title_blank_number) + " " + blankNumber;
        } else
            certificate = null;
        return certificate;
    }

    private void setLastUpdateDate(IndividualEntrepreneur individualEntrepreneur) {
        // A missing or empty status shows the error label and icon with no date. After the delay,
        // the date saved earlier is shown, or an empty string if none was ever saved.
        if (individualEntrepreneur.updateInfo == null || individualEntrepreneur.updateInfo.status == null || individualEntrepreneur.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate,
                    "",
                    mContext.getResources().getColor(R.color.personal_dossier_red),
                    R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else {
            String dateString;
            // A lastUpdateDate of 0 means the server sent no date, so the saved one is used. A
            // nonzero date is formatted, stored and flagged, so it can be shown when a later
            // response carries 0.
            if (individualEntrepreneur.updateInfo.lastUpdateDate == 0) {
                dateString = getLatestUpdateDate("");
            } else {
                dateString = GlobalUtils.GetDateAsString(individualEntrepreneur.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, individualEntrepreneur.updateInfo.lastUpdateDate, PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE);
            }
            // Upper-casing lets, for example, "success" match the "SUCCESS" case.
            switch (individualEntrepreneur.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "IN_PROGRESS":
                    // The spinner is shown and given a rotation. The reset posted below stops and
                    // hides it after the delay.
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate,
                            "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray),
                            0);
                    // Each of these calls posts a new reset, so the coloured label lasts only
                    // until the delay passes, then turns gray and shows dateString.
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", dateString);
                    break;

                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate,
                            "",
                            mContext.getResources().getColor(R.color.personal_dossier_green),
                            R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", dateString);
                    break;

                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate,
                            "",
                            mContext.getResources().getColor(R.color.personal_dossier_red),
                            R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateString);
                    break;

                // SKIPPED shows the neutral label and date at once, with no icon, so no reset is
                // posted. mPendingReset keeps whatever it held before.
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate,
                            dateString,
                            mContext.getResources().getColor(R.color.gray_light),
                            0);
                    break;

                // Any status not listed above is shown exactly like ERROR.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate,
                            "",
                            mContext.getResources().getColor(R.color.personal_dossier_red),
                            R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", dateString);
                    break;
            }
        }
    }

    /**
     * Returns the argument unchanged unless it is empty and the saved-date flag is set; in that
     * case it returns the stored date, formatted. Every call here passes "", so the result is
     * either the saved date or "".
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(
                mContext,
                PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG)) {

            long updateDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE);
            date = GlobalUtils.GetDateAsString(updateDate);
        }
        return date;
    }

    private void changeUpdateLabelStatus(TextView label, String text, int textColor) {
        label.setText(text);
        label.setTextColor(textColor);
    }

    private void changeUpdateDateStatus(TextView date, String text, int textColor, int drawableRight) {
        date.setText(text);
        date.setTextColor(textColor);
        // A drawable id of 0 removes the icon on the right; otherwise the icon is drawn there at
        // its intrinsic size.
        date.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
    }

    /**
     * After 5000 ms the coloured status is replaced by the neutral "successful" label and the date
     * in light gray. For IN_PROGRESS the spinner is also stopped. Each call posts on the shared
     * mHandler, so onStop clears every pending callback.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // mPendingReset is overwritten on each call. An earlier reset stays queued and still runs,
        // but only the latest one is kept for onStart to post again.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only if it still points at this runnable, so an older reset
                // that runs late cannot drop a newer pending one.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // Only an IN_PROGRESS reset touches the spinner. Resets for other statuses leave
                // it as it is.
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
        // The reset is posted on the shared handler, so the removeCallbacksAndMessages(null) call
        // in onStop removes it along with any other pending resets.
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
