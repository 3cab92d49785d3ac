/*
 * Shows a person's transport penalties, with the name and avatar passed in the arguments, and the
 * status of the last server update of this section. requestData fetches the penalties and passes
 * them to setLastUpdateDate and buildServices. The refresh menu item first asks the server to
 * update the section and then calls requestData again. setLastUpdateDate colors the status labels,
 * may start a rotating spinner, and posts through mHandler a delayed reset that turns the labels
 * gray and shows the date. The last nonzero update date from the server is kept in shared
 * preferences and is shown when the server reports none.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.adapters.TransportPenaltiesAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.TransportPenaltiesInfo;
import kz.fentabex.egov.mgov.model.TransportPenalty;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Also acts as the click listener of the list; buildList registers it each time it sets a new
 * adapter.
 */
public class TransportPenaltiesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared-preference key for the last nonzero update date reported by the server;
     * setLastUpdateDate writes it and getLatestUpdateDate reads it.
     */
    private static final String PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE = "preferences_pp_transport_penalties_update_date";
    /**
     * Key of the flag that marks a date as stored under the key above; while the flag is unset,
     * getLatestUpdateDate returns its argument instead of a stored date.
     */
    private static final String PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG = "preferences_pp_transport_penalties_update_date_flag";

    /**
     * View componets
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Message shown with the list; buildList makes it visible only when there are no penalties.
     */
    private TextView mErrorTextView;
    /**
     * Holds the penalty rows plus the catalog service row built in buildList.
     */
    private ListView mValidListView;

    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;

    /**
     * The activity from onAttach, used for resources, preferences, adapters and the Volley
     * callbacks.
     */
    private Activity mContext;

    /**
     * Created in onCreateView; carries only the delayed label reset, and onStop clears it.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;

    /**
     * This data
     */
    private TransportPenaltiesInfo mTransportPenalties;
    /**
     * Spinner shown while the status is IN_PROGRESS; hidden when the view is created.
     */
    private ImageView mLoadingImage;


    /**
     * The avatar may be null; loadAvatarImage then shows a default icon instead of the bitmap.
     */
    public final static TransportPenaltiesFragment newInstance(final PersonProfile personProfile, Bitmap avatarImage) {
        TransportPenaltiesFragment fragment = new TransportPenaltiesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarImage);

         fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transport_penalties, container, false);
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        mValidListView = (ListView) v.findViewById(R.id.listViewValidData);

        mAvatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView)v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView)v.findViewById(R.id.last_update_label);

        // The arguments must come from newInstance: the profile and its profileInfo are read
        // without null checks.
        Bundle bundle = getArguments();
        PersonProfile personProfile = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarImage = (Bitmap) bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        loadAvatarImage(personProfile.profileInfo.genderCode, avatarImage);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mLoadingImage = (ImageView)v.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);

        // Created before onViewCreated starts the request, because setLastUpdateDate posts its
        // reset through this handler.
        mHandler = new Handler();

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        // Runs on every view creation, so a recreated view fetches the data again.
        requestData();
    }


    private void loadAvatarImage(String genderCode, Bitmap avatarImage) {
        if (avatarImage == null) {
            // Gender code "2" selects the woman icon; any other code selects the generic cabinet
            // icon.
            int res = genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            mAvatarImageView.setImageDrawable(getResources().getDrawable(res));
        } else {
            mAvatarImageView.setImageBitmap(avatarImage);
            // A blurred, color-filtered copy fills the background; with no avatar the background
            // is left as the layout sets it.
            Bitmap bitmap = GlobalUtils.fastblur(avatarImage, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(bitmap));
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Removing every message drops the pending label reset, so it cannot touch the labels
        // while the fragment is stopped.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels the Volley requests tagged "pc"; Volley delivers a cancelled request to neither
        // listener.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // Stops the rotation only; the spinner's visibility is left as it is.
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }


    /**
     * An empty penaltyList still counts as valid; only null parts make the response invalid.
     */
    private boolean isValid() {
        return mTransportPenalties != null
                && mTransportPenalties.responseInfo != null
                && (mTransportPenalties.penaltyList != null);
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_transport_penalties_info);
    }


    private void requestData() {
        // The first child is shown while waiting, and the second once a response or an error
        // arrives.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestTransportPenalties(getActivity(),
                new Response.Listener<TransportPenaltiesInfo>() {
                    @Override
                    public void onResponse(TransportPenaltiesInfo transportPenalties) {

                        // Stored before the check, so an invalid response also replaces the
                        // earlier data.
                        mTransportPenalties = transportPenalties;

                        if (isValid()) {
                            setLastUpdateDate(transportPenalties);
                            buildServices(mTransportPenalties.penaltyList);
                        } else {
                            // A null response is replaced by a fresh object so that
                            // setLastUpdateDate never dereferences null.
                            setLastUpdateDate(transportPenalties != null ? transportPenalties : new TransportPenaltiesInfo());
                            mErrorTextView.setText(getString(R.string.not_found_trafic_violations));
                            // An empty array makes buildList show the "not found" text set just
                            // above, with only the service row left in the list.
                            buildServices(new TransportPenalty[]{});
                        }

                        mViewSwitcher.setDisplayedChild(1);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A fresh object carries no update info from this failed request; the
                        // labels are set from it.
                        setLastUpdateDate(new TransportPenaltiesInfo());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);

                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    private void requestSyncData()
    {
        // Shows the waiting child while the server runs the section update.
        mViewSwitcher.setDisplayedChild(0);

        // Call the update on server
        AccountData.requestForUpdateSectionStatus(getActivity(),
                SectionsEnum.PP_TRANSPORT_PENALTY,
                new Response.Listener<ResponseInfo>() {
                                    @Override
                                        public void onResponse(ResponseInfo responseInfo) {
                                            // On success, fetches the data again; requestData
                                            // shows the results and the new status, often
                                            // IN_PROGRESS, which starts the spinner.
                                            requestData();
                                        }
                                    },
                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Same handling as the error path of requestData.
                                        setLastUpdateDate(new TransportPenaltiesInfo());
                                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                                        mErrorTextView.setVisibility(View.VISIBLE);

                                        GlobalUtils.handleHttpError(mContext, error);
                                        mViewSwitcher.setDisplayedChild(1);
                                    }
                              });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_refresh) {
            // The refresh item updates the section on the server before reloading, instead of only
            // reloading.
            requestSyncData();
        }
        return true;
    }

    /**
     * Makes sure the P21_01 catalog service is loaded before the list is built, because the list
     * shows it as an extra row.
     */
    private void buildServices(final TransportPenalty[] penalties) {
        if (ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_01.get()) == null) {
            // The catalog lacks the service, so it is loaded first and the list is built in the
            // callback.
            ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    buildList(penalties);
                }
            });
        } else {
            buildList(penalties);
        }
    }


    private void buildList(TransportPenalty[] penalties) {
        if (penalties.length == 0) {
            mErrorTextView.setVisibility(View.VISIBLE);
        } else {
            mErrorTextView.setVisibility(View.GONE);
        }
        ArrayList<CatalogService> carCatalogServices = new ArrayList<>();
        // Looked up again, since the load in buildServices may still have left the service absent;
        // the list then holds penalties only.
        CatalogService service = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_01.get());

        // The service is displayed only if it is included in the services catalog:
        if (service != null) {
            carCatalogServices.add(service);
        }
        CabinetServicesAdapter servicesAdapter = new CabinetServicesAdapter(mContext, carCatalogServices);

        // One adapter combines the penalty rows with the service rows from servicesAdapter.
        mValidListView.setAdapter(new TransportPenaltiesAdapter(mContext, penalties, servicesAdapter));
        mValidListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows the adapter reports as service rows react; taps on penalty rows do nothing.
        if (((TransportPenaltiesAdapter) mValidListView.getAdapter()).isService(position)) {
            startActivity(ServiceListManager.getServiceIntentInternal(mContext,
                    ((TransportPenaltiesAdapter) mValidListView.getAdapter())
                            .getService(position).getId()));
        }
    }

    private void closeSectionFragment() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        ft.remove(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
    }

    /**
     * Sets the status label and date label from updateInfo. The status picks the label text, color
     * and icon. A nonzero lastUpdateDate is formatted, stored and shown; zero falls back to the
     * stored date.
     */
    private void setLastUpdateDate(TransportPenaltiesInfo transportPenaltiesInfo) {

        if (transportPenaltiesInfo.updateInfo != null
                && transportPenaltiesInfo.updateInfo.status != null
                && !transportPenaltiesInfo.updateInfo.status.isEmpty()) {

            String date;
            // Zero means the server sent no date: the stored date is used if the flag is set,
            // otherwise the date is empty.
            if(transportPenaltiesInfo.updateInfo.lastUpdateDate == 0L){
                date = getLatestUpdateDate("");
            }else{
                date = GlobalUtils.GetDateAsString(transportPenaltiesInfo.updateInfo.lastUpdateDate);
                // The flag is set together with the date, so that later zero dates can fall back
                // to this one.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, transportPenaltiesInfo.updateInfo.lastUpdateDate, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE);
            }

            // Upper-casing lets a status such as "success" match the "SUCCESS" case.
            switch (transportPenaltiesInfo.updateInfo.status.toUpperCase(Locale.getDefault())){
                case "IN_PROGRESS":
                    // The rotation runs until the pending reset or
                    // setHandlerToChangeLabelsWithSucess clears it.
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(anim);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),mContext.getResources().getColor(R.color.personal_dossier_gray));
                    // The date stays empty while the update runs; icon id 0 means no icon.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                // ERROR and SKIPPED show the gray label and the date at once and post no reset, so
                // the spinner and any reset posted earlier are left as they are.
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                // Any other status, for example "FAILED", shows a red error label with the error
                // icon, and after the delay the gray label with the date.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
            }
        } else {
            // With no updateInfo or an empty status, the labels look like the default case, but
            // the date can only come from preferences.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * All callers pass "", so the result is the stored date when the flag is set and "" otherwise;
     * a non-empty argument is returned unchanged.
     */
    private String getLatestUpdateDate(String dates){
        if(dates.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG)) {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE));
        }else{
            return dates;
        }
    }

    private void changeUpdateLabelStatus(TextView view, String text, int color){
        view.setText(text);
        view.setTextColor(color);
    }

    /**
     * The icon goes to the right of the text; resId 0 removes any icon.
     */
    private void changeUpdateDateStatus(TextView view, String text, int color, int resId){
        view.setText(text);
        view.setTextColor(color);
        view.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
    }

    /**
     * After 5000 ms the label turns gray with the "successful" title and shows the date. Only an
     * IN_PROGRESS origin stops the spinner then; any other origin stops it at once. Each call drops
     * the reset still pending from an earlier call.
     */
    private void setHandlerToChangeLabelsWithSucess(final String before, final String date){

        mHandler.removeCallbacksAndMessages(null);
        if(!before.equals("IN_PROGRESS")){
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only if no newer reset has replaced it; onStart relies on
                // this field to repost a reset that has not run yet.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if(before.equals("IN_PROGRESS")){
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // For example, a SUCCESS status first shows the green label with a check and no
                // date; 5000 ms later the label turns gray and the date appears.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
