/*
 * Shows a person's clinic attachment record: a header with name and avatar, six detail rows, one
 * catalog service link and an update-status line. onCreateView binds the views and calls
 * requestData, which the refresh menu item also calls. A successful response is stored in
 * mClinicAttachmentsResponse before buildServicesOnRequest runs, because addServicesOnRequest
 * reads it later to fill the rows, switch the ViewSwitcher and set the status line.
 * setLastUpdateDate posts a delayed label reset on mHandler; onStop cancels pending requests and
 * posts, and onStart posts the saved reset again.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.ClinicAttachments;
import kz.fentabex.egov.mgov.model.ClinicAttachmentsInfo;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ClinicAttachmentsFragment extends BaseFragment {

    /**
     * Set in onAttach; the response callbacks use it for resources, preferences and error
     * handling.
     */
    private Activity mContext;
    private ViewSwitcher mViewSwitcher;
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private ImageView mLoadingImage;
    private TextView mLastUpdatedDate, mLastUpdatedDateLabel;
    private TextView mErrorTextView;
    /**
     * Preference key under which the last non-zero server update date for this section is saved.
     */
    private static final String PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE = "preferences_pp_clinic_attachments_update_date";
    /**
     * Preference key for the flag saying a date has been saved under the key above;
     * getLatestUpdateDate reads the saved date only when this flag is set.
     */
    private static final String PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG = "preferences_pp_clinic_attachments_update_date_flag";

    /**
     * The three id arrays are index-aligned: entry i of each names the value, label and divider of
     * the same row, and onCreateView loops over them in step.
     */
    private static final int [] CLINIC_ATTACHMENTS_TEXTVIEW_IDS = new int [] {
            R.id.clinic_name_textview,
            R.id.number_territory_textview,
            R.id.doctor_full_name_textview,
            R.id.date_begin_textview,
            R.id.cause_of_attach_textview,
            R.id.clinic_address_textview
    };

    private static final int [] CLINIC_ATTACHMENTS_LABEL_IDS = new int [] {
            R.id.clinic_name_label_textview,
            R.id.number_territory_label_textview,
            R.id.doctor_full_name_label_textview,
            R.id.date_begin_label_textview,
            R.id.cause_of_attach_label_textview,
            R.id.clinic_address_label_textview
    };

    private static final int [] CLINIC_ATTACHMENTS_LINE_IDS = new int [] {
            R.id.clinic_name_line,
            R.id.number_territory_line,
            R.id.doctor_full_name_line,
            R.id.date_begin_line,
            R.id.cause_of_attach_line,
            R.id.clinic_address_line
    };

    private TextView[] mClinicAttachmentsTextFields, mClinicAttachmentsLabels;
    private View[] mClinicAttachmentsLines;

    /**
     * Latest successful response; written in requestData's listener and read by
     * addServicesOnRequest, which may run later after an asynchronous service load.
     */
    private ClinicAttachments mClinicAttachmentsResponse;

    /**
     * The profile goes in as a Serializable and the avatar as a Parcelable; onCreateView reads
     * both back, and the avatar may be null.
     */
    public static ClinicAttachmentsFragment newInstance(PersonProfile personProfile, Bitmap personAvatar) {
        ClinicAttachmentsFragment clinicAttachmentsFragment = new ClinicAttachmentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personAvatar);
        clinicAttachmentsFragment.setArguments(args);
        return clinicAttachmentsFragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_clinic_attachments, container, false);

        Bundle extras = getArguments();
        // The profile and its profileInfo must be non-null, since the gender code and names are
        // read from them without checks.
        PersonProfile personProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = extras.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView image = (ImageView) parentView.findViewById(R.id.avatar_background_imageview);
        ImageView image1 = (ImageView) parentView.findViewById(R.id.user_imageview);

        TextView firstnameTextView = (TextView) parentView.findViewById(R.id.firstname_textview);
        TextView lastnameTextView = (TextView) parentView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) parentView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) parentView.findViewById(R.id.last_update_label);

        mErrorTextView = (TextView) parentView.findViewById(R.id.textViewError);

        // The user image view goes in as the first view and the background as the second, so the
        // blurred copy lands on the background.
        loadAvatarImage(personProfile.profileInfo.genderCode, avatar, image1, image);

        firstnameTextView.setText(personProfile.profileInfo.firstname);
        lastnameTextView.setText(personProfile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitcher);

        mClinicAttachmentsTextFields = new TextView[CLINIC_ATTACHMENTS_TEXTVIEW_IDS.length];
        mClinicAttachmentsLabels = new TextView[CLINIC_ATTACHMENTS_LABEL_IDS.length];
        mClinicAttachmentsLines = new View[CLINIC_ATTACHMENTS_LINE_IDS.length];

        for (int i = 0; i < mClinicAttachmentsTextFields.length; i++) {

            mClinicAttachmentsTextFields[i] = (TextView) parentView.findViewById(CLINIC_ATTACHMENTS_TEXTVIEW_IDS[i]);
            mClinicAttachmentsLabels[i] = (TextView) parentView.findViewById(CLINIC_ATTACHMENTS_LABEL_IDS[i]);
            mClinicAttachmentsLines[i] = parentView.findViewById(CLINIC_ATTACHMENTS_LINE_IDS[i]);
        }

        mLoadingImage = (ImageView)parentView.findViewById(R.id.loading_icon_id);
        // Stays hidden until setLastUpdateDate sees an IN_PROGRESS status.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        // Runs on every view creation, so a recreated view fetches the data again.
        requestData();

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without this the refresh menu is never inflated and requestData can only run from
        // onCreateView.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_refresh) {
            requestData();
        }

        // Returns true for every item, so no other handler gets a selected item from this
        // fragment.
        return true;
    }

    @Override
    public String getActionBarTitle(){
        return getString(R.string.title_clinic_attachments);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any queued Volley request with this tag so its listener does not touch views
        // after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // Removes every pending post, including the label reset; mPendingReset is kept, so onStart
        // can post it again with a fresh 5000 ms delay.
        mHandler.removeCallbacksAndMessages(null);
        mLastUpdatedDate.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the label reset that stops and hides the spinner.
        if (mPendingReset != null) {
            mHandler.postDelayed(mPendingReset, 5000);
        }
    }

    private void requestData() {

        // Switches to the first child while the request runs; each listener path later shows the
        // second.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestClinicAttachments(getActivity(), new Response.Listener<ClinicAttachments>() {
            @Override
            public void onResponse(ClinicAttachments clinicAttachments) {

                // Stored first because buildServicesOnRequest may finish asynchronously and reads
                // the field rather than a parameter.
                mClinicAttachmentsResponse = clinicAttachments;

                if (clinicAttachments.clinicAttachment != null) {
                    mErrorTextView.setVisibility(View.GONE);
                } else {
                    mErrorTextView.setText(getString(R.string.not_found_medical_organization));
                    mErrorTextView.setVisibility(View.VISIBLE);
                }

                buildServicesOnRequest();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hands setLastUpdateDate a newly built ClinicAttachments, not a response, so the
                // status line is still set after a failed request.
                setLastUpdateDate(new ClinicAttachments());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, volleyError);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    private void requestSyncData(){
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_CLINIC_ATTACHMENT, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo responseInfo) {
                requestSyncData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setLastUpdateDate(new ClinicAttachments());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, volleyError);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    /**
     * With no avatar, a drawable is picked from the gender code: "2" selects icn_woman_user and
     * any other code icn_mycabinet; the second view is left unchanged. With an avatar, the first
     * view shows it as is and the second shows a copy passed through fastblur with 7 and then
     * applyColorFilter.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatar, ImageView imageView, ImageView imageView1) {
        if (avatar == null) {
            imageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2")?R.drawable.icn_woman_user:R.drawable.icn_mycabinet));
        } else {
            imageView.setImageBitmap(avatar);
            imageView1.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(avatar, 7)));
        }
    }

    /**
     * Picks each row's value by the value view's id, not by index, so reordering the id arrays
     * changes the display order but not which value lands in which row. causeOfAttach goes through
     * String.valueOf, which never returns null, so that row is never hidden by hideNullValues.
     */
    private void setClinicAttachmentsFields(ClinicAttachmentsInfo clinicAttachmentsInfo) {

        for (int i = 0; i < mClinicAttachmentsLabels.length; i++) {

            switch (mClinicAttachmentsTextFields[i].getId()) {
                case R.id.cause_of_attach_textview:
                {
                    hideNullValues(String.valueOf(clinicAttachmentsInfo.causeOfAttach),
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }
                case R.id.clinic_address_textview:
                {
                    hideNullValues(clinicAttachmentsInfo.clinicAddress.getCurrentLanguageName(getActivity()),
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }
                case R.id.clinic_name_textview:
                {
                    hideNullValues(clinicAttachmentsInfo.clinicName,
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }
                case R.id.date_begin_textview:
                {
                    hideNullValues(GlobalUtils.GetDateAsString(clinicAttachmentsInfo.dateBegin),
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }
                case R.id.doctor_full_name_textview:
                {
                    hideNullValues(clinicAttachmentsInfo.doctorFullName,
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }
                case R.id.number_territory_textview:
                {
                    hideNullValues(clinicAttachmentsInfo.numberTerritory,
                            mClinicAttachmentsLabels[i],
                            mClinicAttachmentsTextFields[i],
                            mClinicAttachmentsLines[i]);
                    break;
                }

            }
        }

    }

    /**
     * A null text hides the label, the value and the divider together and leaves the old text in
     * the hidden field; any non-null text, even an empty one, is set and all three are shown.
     */
    private void hideNullValues (String text, TextView textView, TextView textViewTextField, View lineView) {
        int visibility = View.VISIBLE;
        if (text == null) {
            visibility = View.GONE;
        } else {
            textViewTextField.setText(text);
        }
        textView.setVisibility(visibility);
        textViewTextField.setVisibility(visibility);
        lineView.setVisibility(visibility);
    }

    /**
     * Makes sure the P7_03 catalog service is known before addServicesOnRequest runs: when it is
     * not cached, services are loaded first and addServicesOnRequest runs from the load callback;
     * otherwise it runs at once.
     */
    private void buildServicesOnRequest() {
        CatalogService catalogService = ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P7_03.get());

        if (catalogService == null) {

            ServiceListManager.loadServices(getActivity(), 13, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    addServicesOnRequest();
                }
            });
        } else {
            addServicesOnRequest();
        }
    }

    /**
     * A missing service only skips the link row; the detail rows and status line are still
     * updated.
     */
    private void addServicesOnRequest() {
        CatalogService service = ServiceListManager.getInstance(getContext()).getServiceById(ServicePrefixEnum.P7_03.get());
        if (service != null) {
            addService(service);
        }

        // A response code of 100 or a null response counts as success; the rows are filled only
        // when clinicAttachment is present, otherwise the error text set in requestData stays
        // visible. Any other code shows the server's messages instead.
        if (mClinicAttachmentsResponse == null || mClinicAttachmentsResponse.responseInfo.code == 100) {
            if (mClinicAttachmentsResponse != null && mClinicAttachmentsResponse.clinicAttachment != null) {
                mErrorTextView.setVisibility(View.GONE);
                setClinicAttachmentsFields(mClinicAttachmentsResponse.clinicAttachment);
            }
            mViewSwitcher.setDisplayedChild(1);
        } else {
            mViewSwitcher.setDisplayedChild(1);
            ServerInfoUtils.displayErrorMessages(getActivity(), mClinicAttachmentsResponse.responseInfo);
        }


        setLastUpdateDate(mClinicAttachmentsResponse);
    }

    private void addService(final CatalogService catalogService) {
        LinearLayout mainLayout = (LinearLayout) getView()
                .findViewById(R.id.services);

        // Clears earlier rows so repeated refreshes do not stack duplicate service entries.
        if (mainLayout.getChildCount() != 0)
            mainLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());


        // With attachToRoot set to true, inflate returns mainLayout itself, so the lookups and the
        // click listener below act on the whole services container.
        View v = inflater.inflate(R.layout.row_service, mainLayout, true);

        ((TextView)v.findViewById(R.id.grid_name)).setText(catalogService.getName().toString());

        ((ImageView)v.findViewById(R.id.item_image)).setImageResource(R.drawable.green_circle);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the launch intent from the service id kept by the anonymous listener.
                Intent intent = ServiceListManager.getServiceIntentInternal(getActivity(), catalogService.getId());

                startActivity(intent);
            }
        });
    }



    /**
     * When updateInfo has a non-empty status, a non-zero server date is shown and saved with its
     * flag, while a zero date falls back to the saved one. The status is matched
     * case-insensitively, so "success" takes the SUCCESS branch. SKIPPED shows the date in gray at
     * once; SUCCESS, IN_PROGRESS and any other status show a colored state first and post a reset
     * that reveals the date 5000 ms later. A missing updateInfo or an empty status takes the error
     * branch with the saved date.
     */
    private void setLastUpdateDate(ClinicAttachments clinicAttachments) {

        if (clinicAttachments.updateInfo != null && clinicAttachments.updateInfo.status != null && !clinicAttachments.updateInfo.status.isEmpty()) {
            String lastUpdateDate;
            // Example: lastUpdateDate 0 with the flag set shows the saved date; with the flag
            // unset the date text ends up empty.
            if (clinicAttachments.updateInfo.lastUpdateDate == 0) {
                lastUpdateDate = getLatestUpdateDate("");
            } else {
                lastUpdateDate = GlobalUtils.GetDateAsString(clinicAttachments.updateInfo.lastUpdateDate);
                // The flag is set together with the date so getLatestUpdateDate never reads a key
                // that was never written.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, clinicAttachments.updateInfo.lastUpdateDate, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE);
            }

            switch (clinicAttachments.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "SUCCESS": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdateDate);
                    break;
                }

                case "IN_PROGRESS": {
                    // The spinner started here is stopped and hidden only by the posted reset,
                    // which checks for the IN_PROGRESS status.
                    Animation animRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animRotate);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdateDate);
                    break;
                }
                case "SKIPPED": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                }
                default: {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                    break;
                }
            }
        }
        else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

            // Starting from an empty string makes getLatestUpdateDate return the saved date
            // whenever its flag is set.
            String lastUpdateDate = "";
            lastUpdateDate = getLatestUpdateDate(lastUpdateDate);

            setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);

        }

    }


    /**
     * Returns the argument unless it is empty and a date has been saved, in which case the saved
     * date is formatted. Example: "" with the flag set gives the saved date as text, and "" with
     * the flag unset gives "".
     */
    private String getLatestUpdateDate(String lastUpdateDate){
        if (lastUpdateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG)) {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE));
        }
        return lastUpdateDate;
    }

    private void changeUpdateLabelStatus(TextView textView, String text, int color){
        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * An image of 0 clears the drawable on the right of the text, as the gray and in-progress
     * states do.
     */
    private void changeUpdateDateStatus(TextView textView, String text, int color, int image){
        textView.setText(text);
        textView.setTextColor(color);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
    }

    /**
     * After 5000 ms the label turns gray "successful" and the date text appears. Every runnable
     * is posted on the same mHandler, so onStop clears all pending ones.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String text){
        // Guards calls made before onCreateView has created the handler.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call replaces mPendingReset, but a runnable posted earlier stays queued until
        // onStop removes it.
        mPendingReset = new Runnable() {
            public void run() {
                // Clears the field only if no newer reset has been posted since. Example: resets A
                // and B are posted in turn; A runs first, sees B in the field and leaves it; B
                // then runs and clears it.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // Only a reset posted for IN_PROGRESS stops the rotation started in
                // setLastUpdateDate.
                if (status.equals("IN_PROGRESS")){
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, text, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
