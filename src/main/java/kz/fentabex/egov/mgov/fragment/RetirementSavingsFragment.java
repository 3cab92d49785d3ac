/*
 * Shows one person's retirement savings: the name and avatar with a blurred copy behind it, the
 * period and total amounts, a bar chart of per-period amounts, and a status label for the last
 * data update. onCreateView binds the views and reads the profile and avatar from the arguments,
 * then onViewCreated starts the request, which the refresh menu item can repeat. Both the response
 * and error listeners pass through setLastUpdateDate, which styles the labels by updateInfo status
 * and posts a five-second reset on mHandler for most statuses. onStop cancels queued requests
 * tagged "pc", every callback on mHandler and the spinner animation.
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.personal_dossie.RetirementSavingInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.RetirementSavingsModel;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class RetirementSavingsFragment extends BaseFragment {

    /**
     * Preferences key for the flag saying an update date has been stored; set only when a response
     * carries a non-zero lastUpdateDate, and read by getLatestUpdateDate.
     */
    private static final String PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG = "preferences_pp_retirement_savings_update_date_flag";
    /**
     * Preferences key for the stored date itself, kept as the raw long from
     * updateInfo.lastUpdateDate and formatted with GlobalUtils.GetDateAsString when read.
     */
    private static final String PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE = "preferences_pp_retirement_savings_update_date";

    /**
     * Activity kept from onAttach; setLastUpdateDate and the delayed reset read resources and
     * preferences through it.
     */
    private Activity mContext;
    /**
     * Created in onCreateView, so onStart and onStop, which use it, must run after the view
     * exists.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;

    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    /**
     * Spinner shown only for an IN_PROGRESS status; hidden when the view is built and again by the
     * reset of an IN_PROGRESS call.
     */
    private ImageView mLoadingImage;

    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;

    /**
     * Holds the date text plus a status icon drawn at its right edge.
     */
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Shown in place of the chart when the list is empty or the request fails.
     */
    private TextView mErrorTextView;
    private TextView mAllPensions;
    private TextView mPensionsLastMonths;

    /**
     * Child 0 is displayed whenever a request starts; child 1 once either listener runs.
     */
    private ViewSwitcher mViewSwitcher;

    private BarChart mChart;

    /**
     * Must be set before loadAvatarImage, whose no-bitmap branch reads genderCode from it.
     */
    private PersonProfile mPersonProfile;

    public RetirementSavingsFragment() {
        // Required empty public constructor
    }

    /**
     * The profile must be non-null because onCreateView dereferences profileInfo; the bitmap may
     * be null, in which case a drawable chosen by gender is shown.
     */
    public static RetirementSavingsFragment newInstance(PersonProfile personProfile, Bitmap personImage) {
        RetirementSavingsFragment fragment = new RetirementSavingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personImage);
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
        View v = inflater.inflate(R.layout.fragment_retirement_savings, container, false);

        mAvatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) v.findViewById(R.id.avatar_background_imageview);

        mFirstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);

        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);

        mErrorTextView = (TextView) v.findViewById(R.id.textViewEmptyData);

        // get personal profile and load user avatar and firstname/lastname
        Bundle args = getArguments();
        // Read before loadAvatarImage runs, since that method reads mPersonProfile.
        mPersonProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        loadAvatarImage((Bitmap) args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR));
        mFirstNameTextView.setText(mPersonProfile.profileInfo.firstname);
        mLastNameTextView.setText(mPersonProfile.profileInfo.lastname);

        mPensionsLastMonths = (TextView)v.findViewById(R.id.pensionSavingsLastMonthsId);
        mAllPensions = (TextView)v.findViewById(R.id.allPensionSavingsId);

        mChart = (BarChart) v.findViewById(R.id.chart);

        // Runs only after mChart has been looked up, since setUpChart configures it.
        setUpChart();

        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // onStop clears every callback on this handler and onStart posts on it.
        mHandler = new Handler();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request starts only once the view exists, because both listeners write to the views
        // bound in onCreateView.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * Fixed chart styling: no legend or description, x labels at the bottom with none skipped, an
     * unlabeled right axis, a white background, and touch disabled so the chart is display-only.
     */
    private void setUpChart(){
        mChart.getLegend().setEnabled(false);
        mChart.setDescription("");
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setLabelsToSkip(0);
        mChart.getXAxis().setSpaceBetweenLabels(3);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.setLogEnabled(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.white));
        mChart.setTouchEnabled(false);

    }

    /**
     * Puts the screen back in its loading state before each request, including refreshes, so that
     * an earlier error view does not hide a new chart.
     */
    private void requestData() {
        mChart.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.GONE);
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestRetirementSavings(getActivity(), new Response.Listener<RetirementSavingsModel>() {
            @Override
            public void onResponse(RetirementSavingsModel response) {
                // The chart branch needs a model with a non-null retirementSavingses whose list
                // has at least one entry; anything else takes the empty-list branch.
                if (response != null && response.retirementSavingses != null && response.retirementSavingses.retirementSavingsList.size() != 0) {
                    mViewSwitcher.setDisplayedChild(1);
                    setLastUpdateDate(response);
                    mPensionsLastMonths.setText(response.retirementSavingses.periodAmount);
                    mAllPensions.setText(response.retirementSavingses.totalAmount);

                    ArrayList<String> xVals = new ArrayList<>();
                    ArrayList<BarEntry> yVals = new ArrayList<>();

                    ArrayList<RetirementSavingInfo> list = response.retirementSavingses.retirementSavingsList;
                    // Reverses the response's own list in place, so the bars run opposite to the
                    // received order; received [C, B, A] is plotted A, B, C from left to right.
                    Collections.reverse(list);
                    for (int i = 0; i != list.size(); i++) {
                        if (list.get(i) != null) {
                            xVals.add(list.get(i).period);
                            // The amount string is parsed with Float.parseFloat, so a non-numeric
                            // amount throws NumberFormatException inside the listener.
                            yVals.add(new BarEntry(Float.parseFloat(list.get(i).amount), i));
                        }
                    }

                    BarDataSet set = new BarDataSet(yVals, "");
                    set.setColor(getResources().getColor(R.color.green_pressed));
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);

                    // Pairs the period labels with the bar set; animateY grows the bars over 1000
                    // ms, and invalidate forces a redraw.
                    BarData data = new BarData(xVals, set);
                    mChart.setData(data);
                    mChart.animateY(1000);
                    mChart.invalidate();
                }else{
                    // The update labels are still refreshed here, from the response, or from a
                    // new model when the response is null.
                    setLastUpdateDate(response != null ? response : new RetirementSavingsModel());
                    mChart.setVisibility(View.GONE);
                    mViewSwitcher.setDisplayedChild(1);
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mErrorTextView.setText(getString(R.string.empty_list_pension_savings));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the shared error handling, the labels are styled from an empty model and
                // the same empty-list view is shown as for a response with no data.
                GlobalUtils.handleHttpError(mContext, error);
                setLastUpdateDate(new RetirementSavingsModel());
                mChart.setVisibility(View.GONE);
                mViewSwitcher.setDisplayedChild(1);
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTextView.setText(getString(R.string.empty_list_pension_savings));
            }
        });
    }

    /**
     * With no bitmap, genderCode "2" selects the woman icon and any other value the default icon.
     * Otherwise the front view gets the bitmap as passed, and the variable is then reassigned to a
     * copy blurred with radius 7 and color-filtered for the background view.
     */
    private void loadAvatarImage(Bitmap personImage) {
        if (personImage == null) {
            int drawableId;
            drawableId = mPersonProfile.profileInfo.genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            mAvatarImageView.setImageDrawable(getResources().getDrawable(drawableId));
        } else {
            mAvatarImageView.setImageBitmap(personImage);

            // обработка аватарки для блюра
            personImage = GlobalUtils.fastblur(personImage, 7);
            personImage = GlobalUtils.applyColorFilter(personImage);
            mAvatarImageViewBack.setImageBitmap(personImage);

        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_retirement_savings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                requestData();
                break;
        }
        // Returns true for every item, handled or not, so each selection counts as consumed here.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // A null token removes all pending callbacks, including the label reset, while
        // mPendingReset keeps referring to it because only running the runnable clears it.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the rotation but leaves the spinner's visibility unchanged.
        mLoadingImage.clearAnimation();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    /**
     * Styles the label and date views from updateInfo: the status picks the text, color and icon,
     * and most branches then post a reset that shows the date in gray after five seconds.
     */
    private void setLastUpdateDate(RetirementSavingsModel retirementSavingsModel) {


        // A missing or empty status is shown as an error, and the reset carries the stored date,
        // if any, since no date is read from this model.
        if (retirementSavingsModel.updateInfo == null || retirementSavingsModel.updateInfo.status == null || retirementSavingsModel.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else {

            String date = "";

            // A zero date falls back to the stored one; a non-zero date is formatted and stored
            // with its flag, so a later response with zero still shows it.
            if (retirementSavingsModel.updateInfo.lastUpdateDate == 0) {
                date = getLatestUpdateDate(date);
            } else {
                date = GlobalUtils.GetDateAsString(retirementSavingsModel.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, retirementSavingsModel.updateInfo.lastUpdateDate, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE);
            }
            // Upper-casing with the default locale lets lower-case statuses such as "success"
            // match the cases.
            switch(retirementSavingsModel.updateInfo.status.toUpperCase(Locale.getDefault())){
                case "SUCCESS": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                }
                break;

                case "IN_PROGRESS": {
                    // The spinner rotates until the reset posted below, tagged IN_PROGRESS, clears
                    // and hides it.
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(anim);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                }
                break;

                case "ERROR": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                }
                break;
                // Shows the final gray look with the date at once and posts no reset, though any
                // reset already pending still runs and overwrites these labels.
                case "SKIPPED": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                }
                break;
                // Any status not named above is shown as an error.
                default: {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                }
                break;
            }

        }

    }

    /**
     * Returns the argument unless it is empty and the flag is set; for example "" with the flag
     * set gives the stored date formatted, and "" without it stays "".
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG)) {
            return date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE));
        }else{
            return date;
        }
    }

    private void changeUpdateLabelStatus(TextView tv, String value, int color) {
        tv.setText(value);
        tv.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView tv, String value, int color, int resourceIcon) {
        tv.setText(value);
        tv.setTextColor(color);
        // The icon goes in the right-hand drawable slot; 0 clears it.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceIcon, 0);
    }


    /**
     * After 5000 ms the labels always return to the gray "successful" text with the given date.
     * The status only decides whether the spinner is stopped first. Each call posts on the shared
     * mHandler.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status,final String date) {
        // Each post replaces mPendingReset, so it always refers to the most recently posted reset.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // Clears the field only when it still refers to this runnable, so a newer pending
                // reset is not forgotten.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // Only the IN_PROGRESS status stops and hides the spinner before the labels turn
                // gray.
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate,date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // Earlier pending resets are not removed, so several can run in posting order, each
        // overwriting the labels; the last one posted sets the date shown.
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
