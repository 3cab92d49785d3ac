/*
 * Shows a person's marriage record from the network, with the person's name and avatar at the top
 * and a status line about the section's last server-side update. Once the view exists, requestData
 * fetches the record; its success listener updates the status line through setLastUpdateDate,
 * stores the record in mMarital and fills the rows in addServices, while its error listener shows
 * an unavailable message instead. The refresh menu item first asks the server to update the
 * section and then fetches again. Status colors and icons are temporary: a delayed runnable on
 * mHandler switches them to a gray label with the date after five seconds, and the last nonzero
 * update time is cached in shared preferences. onStop cancels requests tagged "pc" and drops
 * pending runnables.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Marital;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class MaritalFragment extends BaseFragment {

    /**
     * Shared-preference keys for this section: the last nonzero update time reported by the
     * server, and a flag saying one has been stored; getLatestUpdateDate reads the time only when
     * the flag is set.
     */
    private static final String PREFERENCES_PP_MARRIAGE_UPDATE_DATE = "preferences_pp_marriage_update_date";
    private static final String PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG = "preferences_pp_marriage_update_date_flag";

    /**
     * The activity from onAttach; the network callbacks and setLastUpdateDate read resources and
     * strings through it.
     */
    private Activity mContext;
    private ViewSwitcher mViewSwitcher;
    /**
     * Created in onCreateView on the thread that builds the view, so the delayed label resets run
     * on that thread and may touch views.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private LinearLayout mValidDataView;
    private TextView mErrorTextView, mRegistrationDate, mRegistrationDateLabel,mPartnerFirstname, mPartnerFirstnameLabel, mPartnerIin, mPartnerIinLabel, mPartnerLastname;
    private TextView mPartnerLastnameLabel, mPartnerLastnameAfter, mPartnerLastnameAfterLabel, mPartnerPatronymic, mPartnerPatronymicLabel, mZagsName, mZagsNameLabel;
    private TextView mActNumber, mActNumberLabel;
    private View mRegistrationDateLine, mPartnerFirstnameLine, mPartnerIinLine, mPartnerLastnameLine, mPartnerLastnameAfterLine, mPartnerPatronymicLine, mZagsNameLine, mActNumberLine;
    /**
     * Last successful response; set just before addServices, which reads only this field. Error
     * callbacks leave it unchanged.
     */
    private Marital mMarital;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;

    /**
     * The profile must be non-null with a non-null profileInfo and genderCode, because
     * onCreateView and loadAvatarImage dereference them; the avatar may be null, which selects a
     * placeholder icon.
     */
    public static MaritalFragment newInstance(PersonProfile profile, Bitmap avatar) {
        MaritalFragment fragment = new MaritalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marital, container, false);

        Bundle extras = getArguments();
        PersonProfile profile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap personPhoto = extras.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        mAvatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        mFirstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        // Must follow the lookups above, since loadAvatarImage writes to mAvatarImageView and
        // mAvatarImageViewBack.
        loadAvatarImage(profile.profileInfo.genderCode, personPhoto);
        mFirstNameTextView.setText(profile.profileInfo.firstname);
        mLastNameTextView.setText(profile.profileInfo.lastname);


        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);

        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);
        mValidDataView = (LinearLayout) view.findViewById(R.id.marriageInfo);

        mPartnerFirstname = (TextView) view.findViewById(R.id.partner_first_name_textview);
        mPartnerFirstnameLabel = (TextView) view.findViewById(R.id.partner_first_name_label_textview);
        mPartnerFirstnameLine = view.findViewById(R.id.partner_first_name_line);

        mPartnerIin = (TextView) view.findViewById(R.id.partner_iin_textview);
        mPartnerIinLabel = (TextView) view.findViewById(R.id.partner_iin_label_textview);
        mPartnerIinLine = view.findViewById(R.id.partner_iin_line);


        mPartnerLastname = (TextView) view.findViewById(R.id.partner_last_name_textview);
        mPartnerLastnameLabel = (TextView) view.findViewById(R.id.partner_last_name_label_textview);
        mPartnerLastnameLine = view.findViewById(R.id.partner_last_name_line);

        mPartnerLastnameAfter = (TextView) view.findViewById(R.id.partner_last_name_after_textview);
        mPartnerLastnameAfterLabel = (TextView) view.findViewById(R.id.partner_last_name_after_label_textview);
        mPartnerLastnameAfterLine = view.findViewById(R.id.partner_last_name_after_line);

        mPartnerPatronymic = (TextView) view.findViewById(R.id.partner_patronymic_textview);
        mPartnerPatronymicLabel = (TextView) view.findViewById(R.id.partner_patronymic_label_textview);
        mPartnerPatronymicLine = view.findViewById(R.id.partner_patronymic_line);

        mZagsName = (TextView) view.findViewById(R.id.zags_name_textview);
        mZagsNameLabel = (TextView) view.findViewById(R.id.zags_name_label_textview);
        mZagsNameLine = view.findViewById(R.id.zags_name_line);

        mActNumber = (TextView) view.findViewById(R.id.act_number_textview);
        mActNumberLabel = (TextView) view.findViewById(R.id.act_number_label_textview);
        mActNumberLine = view.findViewById(R.id.act_number_line);

        mRegistrationDate = (TextView) view.findViewById(R.id.registration_date_textview);
        mRegistrationDateLabel = (TextView) view.findViewById(R.id.registration_date_label_textview);
        mRegistrationDateLine = view.findViewById(R.id.registration_date_line);

        // Both result views start hidden; only a response or an error shows one of them, and the
        // spinner stays hidden until an IN_PROGRESS status arrives.
        mErrorTextView.setVisibility(View.GONE);
        mValidDataView.setVisibility(View.GONE);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs each time the view is created, so coming back to this fragment from the back stack
        // sends a fresh request; the refresh item is shown only once the options menu is enabled.
        this.setHasOptionsMenu(true);
        requestData();
    }

    private void loadAvatarImage(String genderCode, Bitmap personPhoto){
        // With no photo, genderCode "2" picks the woman icon and any other code the default icon,
        // and the background image is left as it was. With a photo, the background gets a copy
        // blurred with radius 7 and then color-filtered.
        if (personPhoto == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable((genderCode.equals("2")) ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(personPhoto);
            Bitmap bmp = GlobalUtils.fastblur(personPhoto, 7);
            bmp = GlobalUtils.applyColorFilter(bmp);
            mAvatarImageViewBack.setImageBitmap(bmp);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops requests tagged "pc" from the shared Volley queue; a cancelled request delivers to
        // neither of its listeners, so no callback touches the stopped fragment's views.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // Removing every callback drops a pending label reset without running it, so the status
        // line keeps its colored state; clearing the animation stops the spinner but leaves its
        // visibility as it was.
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
        return getString(R.string.title_marital_status);
    }

    /**
     * True when some marriage field is set: any of nine reference fields non-null, or id or
     * registrationDate nonzero. Example: all references null, id 0 and registrationDate nonzero
     * gives true, and addServices then shows only the rows whose own values are non-null.
     * myLastnameBefore and zagsCode count here although addServices shows neither.
     */
    private boolean isValid() {
        if (mMarital != null && this.mMarital.marriage != null)
            return
                    mMarital.marriage.partnerFirstname != null ||
                            mMarital.marriage.myLastnameBefore != null ||
                            mMarital.marriage.partnerIin != null ||
                            mMarital.marriage.partnerLastname != null ||
                            mMarital.marriage.partnerLastnameAfter != null ||
                            mMarital.marriage.partnerPatronymic != null ||
                            mMarital.marriage.zagsCode != null ||
                            mMarital.marriage.zagsName != null ||
                            mMarital.marriage.actNumber != null ||
                            mMarital.marriage.id != 0 ||
                            mMarital.marriage.registrationDate != 0;
        else
            return false;
    }

    /**
     * Only null hides a row; an empty string is set as text with its label and line still visible.
     * A non-null value makes its row visible again, so a row hidden by an earlier response
     * reappears after a refresh of the same view.
     */
    private void hideNullValues(String value, TextView label, TextView valueTextView, View line) {
        if (value != null) {
            valueTextView.setText(value);
            label.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        else{
            label.setVisibility(View.GONE);
            valueTextView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    private void requestData() {
        // Child 0 is shown while the request is pending; both listeners end by switching to child
        // 1.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestMaritalStatus(getActivity(), new Response.Listener<Marital>() {
            @Override
            public void onResponse(Marital o) {
                // The response must be non-null, since setLastUpdateDate reads its fields; the
                // status line is updated before the marriage rows.
                setLastUpdateDate(o);
                mMarital = o;
                addServices();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A new Marital is passed rather than null because setLastUpdateDate dereferences
                // its argument; the status line is then computed from that empty record.
                setLastUpdateDate(new Marital());
                mValidDataView.setVisibility(View.GONE);
                mErrorTextView.setText(R.string.infoUnavailable);
                mErrorTextView.setVisibility(View.VISIBLE);
                // handleHttpError receives the activity captured in onAttach, not getActivity().
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }
    private void requestSyncData(){
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the PP_MARRIAGE section; the reply body is ignored, and
        // success just fetches again through requestData, which shows its own loading and result
        // states. The error path is the same as requestData's.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_MARRIAGE, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                requestData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new Marital());
                mValidDataView.setVisibility(View.GONE);
                mErrorTextView.setText(R.string.infoUnavailable);
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, refresh or not; only action_refresh starts a sync.
        if (item.getItemId() == R.id.action_refresh) {
            requestSyncData();
        }
        return true;
    }

    private void closeSectionFragment() {
        // Pops the back stack and also removes this fragment in its own transaction with the close
        // transition; both popBackStack and commit are queued on the fragment manager instead of
        // running at once.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    private void addServices() {
        if (isValid()) {
            // An empty formatted date hides the whole registration row; only the non-empty branch
            // writes the date and chooses the partner labels.
            if (mMarital.marriage.getFormatedRegistrationDate().equals("")){
                mRegistrationDate.setVisibility(View.GONE);
                mRegistrationDateLabel.setVisibility(View.GONE);
                mRegistrationDateLine.setVisibility(View.GONE);
            }
            else
            {
                mRegistrationDate.setText(mMarital.marriage.getFormatedRegistrationDate());
                // Wife labels only when the partner IIN is present and isMaleByIin returns false;
                // a null IIN gives husband labels. Labels are set before hideNullValues, which
                // writes only values and visibility.
                if (mMarital.marriage.partnerIin != null && !GlobalUtils.isMaleByIin(mMarital.marriage.partnerIin)) {
                    mPartnerFirstnameLabel.setText(R.string.title_wife_name);
                    mPartnerIinLabel.setText(R.string.title_wife_iin);
                    mPartnerLastnameLabel.setText(R.string.title_wife_surname);
                    mPartnerPatronymicLabel.setText(R.string.title_wife_middle_name);
                    mPartnerLastnameAfterLabel.setText(R.string.title_wife_surname_after);
                } else {
                    mPartnerFirstnameLabel.setText(R.string.title_husband_name);
                    mPartnerIinLabel.setText(R.string.title_husband_iin);
                    mPartnerLastnameLabel.setText(R.string.title_husband_surname);
                    mPartnerPatronymicLabel.setText(R.string.title_husband_middle_name);
                    mPartnerLastnameAfterLabel.setText(R.string.title_husband_surname_after);
                }
            }
            hideNullValues(mMarital.marriage.partnerFirstname, mPartnerFirstnameLabel, mPartnerFirstname, mPartnerFirstnameLine);
            hideNullValues(mMarital.marriage.partnerIin, mPartnerIinLabel, mPartnerIin, mPartnerIinLine);
            hideNullValues(mMarital.marriage.partnerLastname, mPartnerLastnameLabel, mPartnerLastname, mPartnerLastnameLine);
            hideNullValues(mMarital.marriage.partnerLastnameAfter, mPartnerLastnameAfterLabel, mPartnerLastnameAfter, mPartnerLastnameAfterLine);
            hideNullValues(mMarital.marriage.partnerPatronymic, mPartnerPatronymicLabel, mPartnerPatronymic, mPartnerPatronymicLine);
            // zagsName is an object with a localized name: a null object hides the row here, and a
            // null localized name hides it inside hideNullValues.
            if (mMarital.marriage.zagsName != null)
            {
                hideNullValues(mMarital.marriage.zagsName.getCurrentLanguageName(mContext), mZagsNameLabel, mZagsName, mZagsNameLine);
            }
            else{
                mZagsNameLabel.setVisibility(View.GONE);
                mZagsName.setVisibility(View.GONE);
                mZagsNameLine.setVisibility(View.GONE);
            }
            hideNullValues(mMarital.marriage.actNumber, mActNumberLabel, mActNumber,mActNumberLine);
            // Shown and hidden together, so a valid response after an earlier error replaces the
            // message with the data.
            mValidDataView.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
        }
        else{
            // Reached when mMarital or its marriage is null or no field is set; the not-found text
            // differs from the infoUnavailable text used for request errors.
            mErrorTextView.setText(getActivity().getString(R.string.not_found_merital_status));
            mValidDataView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
        }

        mViewSwitcher.setDisplayedChild(1);
    }
    private void setLastUpdateDate(Marital response) {
        // A missing updateInfo, a null status or an empty one all count as an error; the reset
        // shown five seconds later uses the cached date, or "" when none was ever stored.
        if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty())
        {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }
        String date = "";
        // A lastUpdateDate of 0 means the server sent no time, so the cached one is used; a
        // nonzero time is formatted and saved with its flag, so the cache holds the most recent
        // nonzero time received.
        if (response.updateInfo.lastUpdateDate == 0)
        {
            date = getLatestUpdateDate(date);
        }
        else{
            date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate,PREFERENCES_PP_MARRIAGE_UPDATE_DATE);
        }
        // Compared in upper case, so "success" and "Success" both match SUCCESS; any other value
        // falls to default and is shown as an error.
        switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
            case "SUCCESS":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                // The date text stays empty with a check icon; the date itself appears only when
                // the reset runs five seconds later.
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                break;
            case "IN_PROGRESS":
                // The spinner is shown only in this branch; it is hidden when this status's reset
                // runs, or at once when a later call schedules a reset for another status.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(animation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                break;
            case "SKIPPED":
                // SKIPPED shows the gray final state with the date at once and schedules nothing;
                // a reset still pending from an earlier response is not removed and will later
                // rewrite the same label with its own date.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            case "ERROR":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
            // Unknown statuses get exactly the ERROR presentation and reset.
            default:
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
        }
    }

    /**
     * Reads preferences only when the given date is empty, and then only if the flag is set;
     * otherwise returns its argument. Example: "" with no flag stored returns "", so the label
     * shows no date.
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty()) {
            if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG)) {
                date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_MARRIAGE_UPDATE_DATE));
            }
        }
        return date;
    }

    private void changeUpdateLabelStatus(TextView view, String txt, int color){
        view.setText(txt);
        view.setTextColor(color);
    }

    /**
     * An imageId of 0 clears the right-hand drawable; a nonzero id places that drawable to the
     * right of the text at its intrinsic size.
     */
    private void changeUpdateDateStatus(TextView view, String txt, int color, int imageId){
        view.setText(txt);
        view.setTextColor(color);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
    }

    /**
     * After 5000 ms, whatever status was shown is replaced by the neutral gray "successful" label
     * and the given date. For IN_PROGRESS the spinner is stopped and hidden first. Each call
     * first drops any reset still pending on mHandler, so onStop clears every pending reset.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date){
        mHandler.removeCallbacksAndMessages(null);
        // A dropped IN_PROGRESS reset can no longer stop the spinner, so any other status
        // stops it at once.
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // Clears the field only if it still points at this runnable, so a reset assigned
                // later by another call keeps its reference for onStart.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // Other statuses already hid the spinner when the reset was scheduled, so only
                // IN_PROGRESS needs it here.
                if (status.equals("IN_PROGRESS"))
                {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // Every status ends in the same gray "successful" label with the given date, which
                // may be "".
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
