/*
 * Shows a person's vehicle records on a cabinet screen: the header gets the person's name and
 * avatar, requestData fetches Auto data through AccountData, and each response drives both the
 * list and the "last updated" labels. addServices looks up two catalog services, sometimes waiting
 * for the service list to load, and buildList then gives the vehicles and services to one
 * AutoAdapter and switches the ViewSwitcher from child 0 to the list at child 1. setLastUpdateDate
 * chooses label text, color and icon from the update status and, for some statuses, posts a
 * delayed reset on mHandler that is kept in mPendingReset. onStop cancels requests tagged "pc" and
 * all handler callbacks, while onStart passes the kept reset on again.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import kz.fentabex.egov.mgov.adapters.AutoAdapter;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Auto;
import kz.fentabex.egov.mgov.model.AutoInfo;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Fragment for active things of user PP "Moi kabinet".
 */
public class AutoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Preference key under which the last non-zero lastUpdateDate from the server is stored, so it
     * can still be shown when a later response carries 0.
     */
    private static final String PREFERENCES_PP_AUTO_UPDATE_DATE = "preferences_pp_auto_update_date";
    /**
     * Preference key of the flag saying a date was stored under the key above; getLatestUpdateDate
     * reads the stored date only when this flag is set.
     */
    private static final String PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG = "preferences_pp_auto_update_date_flag";

    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private ImageView mLoadingImage;
    private AutoAdapter mAdapter;
    /**
     * Set in onAttach and used as the Context for resources, preferences, the service list and
     * error handling, so those calls expect the fragment to be attached.
     */
    private Activity mContext;
    private TextView mErrorTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Created in onCreateView; onStop removes every callback posted on it, and
     * setHandlerToChangeLabelsWithSucess posts the delayed label reset on it.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;

    /**
     * Request new instance of AutoFragment.
     *
     * @param userProfile
     *            User PP that will be displayed.
     * @param avatar
     *            Avatar image.
     * @return Instance of AutoFragment.
     */
    public static AutoFragment newInstance(PersonProfile userProfile, Bitmap avatar) {
        // onCreateView reads both values back from these arguments, so the fragment should be
        // created through this method; the profile and its profileInfo are dereferenced there
        // without a null check.
        AutoFragment fragment = new AutoFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, userProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_auto, container, false);

        Bundle args = getArguments();
        PersonProfile userProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView backgroundImage = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        ImageView userImage = (ImageView) v.findViewById(R.id.user_imageview);
        TextView firstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);

        // The gender code is used only when no avatar bitmap was passed.
        loadAvatarImage(userProfile.profileInfo.genderCode, avatar, userImage, backgroundImage);
        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        firstNameTextView.setText(userProfile.profileInfo.firstname);
        lastNameTextView.setText(userProfile.profileInfo.lastname);
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
        mListView = (ListView) v.findViewById(R.id.auto_listview);
        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // The handler is created here, so onStop and onStart rely on onCreateView having run
        // first.
        mHandler = new Handler();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The first fetch starts as soon as the view exists; the refresh menu item repeats the
        // same request.
        requestData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            requestData();
        }
        // Returns true for any item, not just refresh, so every selection counts as consumed here.
        return true;
    }

    private void loadAvatarImage(String genderCode, Bitmap avatar, ImageView userImage, ImageView backgroundImage) {
        // Without an avatar, only the user image gets a placeholder and the background image is
        // left as the layout sets it.
        if (avatar == null) {
            // Gender code "2" selects the female placeholder icon
            final int iconId = genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            userImage.setImageDrawable(getResources().getDrawable(iconId));
        } else {
            userImage.setImageBitmap(avatar);
            // With an avatar, the background shows a blurred (radius 7) and color-filtered copy of
            // the same bitmap.
            Bitmap blurBitmap = GlobalUtils.fastblur(avatar, 7);
            Bitmap colorFilteredBitmap = GlobalUtils.applyColorFilter(blurBitmap);
            backgroundImage.setImageBitmap(colorFilteredBitmap);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the pending Volley requests tagged "pc", so their listeners should not touch this
        // fragment's views after it stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // A null token removes every pending callback and message, including the delayed label
        // reset, which stays referenced by mPendingReset.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the spinner's rotation; the icon keeps its current visibility.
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
        return getString(R.string.title_auto);
    }

    /**
     * Request data to server.
     */
    private void requestData() {
        // Child 0 is the loading state; only buildList switches to child 1, so on the error path
        // the list stays hidden.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestAuto(getActivity(), new Response.Listener<Auto>() {
            @Override
            public void onResponse(Auto response) {

                // A missing transportList still builds the list, with null passed as the vehicles,
                // so the service rows appear beside the "not found" message.
                if (response.transportList != null) {
                    mErrorTextView.setVisibility(View.GONE);
                    setLastUpdateDate(response);
                    addServices(response.transportList);

                } else {
                    setLastUpdateDate(response);

                    mErrorTextView.setText(getString(R.string.not_found_transport_information));
                    mErrorTextView.setVisibility(View.VISIBLE);
                    addServices(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A freshly built Auto stands in for the missing response so the date labels are
                // still refreshed from the stored date.
                setLastUpdateDate(new Auto());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                // Handle HTTP error.
                GlobalUtils.handleHttpError(mContext, error);
            }
        });
    }

    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_TRANSPORT,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {

                        requestSyncData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new Auto());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        // Handle HTTP error.
                        GlobalUtils.handleHttpError(mContext, error);
                    }
                });
    }

    /**
     * Collects the two catalog services SR_07 and P21_02 and calls buildList once the collected
     * list holds as many entries as there are ids. Example: if both are already cached, the first
     * loop pass adds one service (size 1 of 2) and the second adds the other, so buildList runs on
     * the second pass.
     */
    private void addServices(final AutoInfo[] autoList) {
        ArrayList<String> serviceIds = new ArrayList<>();
        serviceIds.add(ServicePrefixEnum.SR_07.get());
        serviceIds.add(ServicePrefixEnum.P21_02.get());
        final ArrayList<CatalogService> services = new ArrayList<>();
        final int requiredCapacity = serviceIds.size();
        for (final String serviceId : serviceIds) {
            CatalogService service = ServiceListManager.getInstance(mContext).getServiceById(serviceId);
            if (service == null) {
                // A service missing from the cache triggers a load of the service list, and the
                // lookup is repeated in the callback; buildList then runs from that callback when
                // the count is reached.
                ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                    @Override
                    public void onResult() {
                        services.add(ServiceListManager.getInstance(mContext).getServiceById(serviceId));
                        if(services.size() == requiredCapacity){
                            buildList(autoList, services);
                        }
                    }
                });
            } else {
                services.add(ServiceListManager.getInstance(mContext).getServiceById(serviceId));
                if(services.size() == requiredCapacity){
                    buildList(autoList, services);
                }
            }
        }
    }

    private void buildList(AutoInfo[] autoList, ArrayList<CatalogService> services) {
        // The service rows are wrapped in their own CabinetServicesAdapter and merged with the
        // vehicle rows inside AutoAdapter.
        mAdapter = new AutoAdapter(mContext, autoList,
                new CabinetServicesAdapter(mContext, services));

        mListView.setAdapter(mAdapter);
        // The click listener is set together with the adapter, so clicks only arrive after a list
        // has been built.
        mListView.setOnItemClickListener(this);
        mViewSwitcher.setDisplayedChild(1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only rows that AutoAdapter reports as services react; vehicle rows are ignored. The
        // service id from that row selects the intent that is started.
        if (((AutoAdapter) mListView.getAdapter()).isService(pos)) {
            Intent serviceIntent = ServiceListManager.getServiceIntentInternal(mContext,
                    ((AutoAdapter) mListView.getAdapter()).getService(pos).getId());
            startActivity(serviceIntent);
        }
    }

    /**
     * Sets the label and date views from response.updateInfo; a missing updateInfo, null status or
     * empty status is handled like an unknown status, with a red error label and the stored date
     * for the reset.
     */
    private void setLastUpdateDate(Auto response){
        int icon;
        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            Resources resources = mContext.getResources();
            String date = "";
            // Zero means the response carries no date, so the date saved from an earlier response
            // is used; it stays empty if nothing was ever saved.
            if(response.updateInfo.lastUpdateDate == 0){
                date = getLatestUpdateDate(date);
            } else{
                date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                // A real date is persisted with its flag so later responses with 0 can fall back
                // to it.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext,
                        true, PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext,
                        response.updateInfo.lastUpdateDate, PREFERENCES_PP_AUTO_UPDATE_DATE);
            }
            // The status is upper-cased with the default locale, so "in_progress" matches
            // "IN_PROGRESS" as well.
            switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
                // The literal status "ERROR" gets the same gray "successful" label with the date
                // as "SKIPPED", with no icon and no delayed reset.
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            resources.getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                case "IN_PROGRESS":
                    // The rotation is attached to the loading icon and made visible; the reset
                    // posted below is what hides it again after 5000 ms.
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            resources.getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    // While in progress the date is blank; the known date appears only when the
                    // delayed reset runs.
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_gray), 0);

                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);

                    break;
                case "SUCCESS":
                    // Success shows a green label with a check icon and no date, and five seconds
                    // later switches to the gray label with the date.
                    icon = R.drawable.icn_check_sucess;
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            resources.getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_green), icon);

                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            resources.getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    // Any status not matched above shows the red error label and icon; the reset
                    // is posted with "ERROR", so the loading icon is not touched.
                    icon = R.drawable.icn_check_error;
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            resources.getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), icon);

                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
            }
        } else {
            icon = R.drawable.icn_check_error;
            changeUpdateLabelStatus(mLastUpdatedDateLabel,
                    mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "",
                    mContext.getResources().getColor(R.color.personal_dossier_red), icon);
            // The stored date is read directly here, since no date was taken from the response in
            // this branch.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns the given date unchanged unless it is empty and the saved-date flag is set; then it
     * formats the stored date. Example: with "" and the flag set, the stored value is formatted;
     * with the flag unset it returns "".
     */
    private String getLatestUpdateDate(String date){
        String dateOld = date;
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG)) {
            dateOld = GlobalUtils.GetDateAsString(SharedPreferencesUtils.
                    getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_AUTO_UPDATE_DATE));
        }
        return dateOld;
    }

    private void changeUpdateLabelStatus(TextView labelView, String labelText, int color){
        labelView.setText(labelText);
        labelView.setTextColor(color);

    }
    private void changeUpdateDateStatus(TextView dateView, String dateText, int color, int icon){
        dateView.setText(dateText);
        dateView.setTextColor(color);
        // An icon of 0 clears the end drawable, so the gray states remove any check icon left from
        // a previous status.
        dateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * Posts on mHandler, and after 5000 ms resets both labels to the gray
     * "successful" text with the given date. For "IN_PROGRESS" it also stops and hides the
     * rotating loading icon started in setLastUpdateDate.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date){
        // Each call replaces mPendingReset, so onStart only sees the latest reset even if older
        // ones are still posted.
        mPendingReset = new Runnable() {

            @Override
            public void run() {
                // The field is cleared only if no newer reset has replaced this one since it was
                // posted, so a later reset is not lost.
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
                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
