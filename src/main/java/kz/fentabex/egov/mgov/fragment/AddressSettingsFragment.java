/*
 * Shows a citizen's addresses, taken from the profile and avatar in the fragment arguments,
 * together with the P40_04 catalog service as a clickable row. onViewCreated calls requestData.
 * Its listener records the update status and the address array, then addServices and buildList
 * fill the ListView. The refresh item runs requestSyncData, which first asks the server to update
 * the section. setLastUpdateDate colors the status labels and uses one shared Handler to schedule
 * a reset to a gray label after five seconds. onStop drops that reset and onStart posts it again.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.AddressListAdapter;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Address;
import kz.fentabex.egov.mgov.model.AddressSet;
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
 * Аддреса граждан
 * P40_04
 */
public class AddressSettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Preference key under which the last nonzero server update time for this section is stored.
     */
    private static final String PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE = "preferences_pp_address_settings_update_date";
    /**
     * Preference key for the flag recording that a date was stored, so getLatestUpdateDate knows
     * whether the stored date can be read.
     */
    private static final String  PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG = "preferences_pp_address_settings_update_date_flag";
    private TextView                    mFirstNameTextView;
    private TextView                    mLastNameTextView;
    private TextView                    mLastUpdatedDate;
    private TextView                    mLastUpdatedDateLabel;
    private ListView                    mListView;
    private TextView                    mErrorTextView;
    /**
     * Built anew by each buildList call; onItemClick asks it whether a row is a service.
     */
    private AddressListAdapter mAddressListAdapter;
    private ImageView                   mAvatarImageView;
    private ImageView                   mAvatarImageViewBack;
    private ViewSwitcher                mViewSwitcher;
    /**
     * The attached activity, kept from onAttach and used for resources and preferences inside the
     * network callbacks.
     */
    private Activity                    mContext;
    /**
     * Latest address array from the server. It stays null until the first non-null response and
     * keeps its old value when a response is null.
     */
    private Address[]                   mAddressList;
    private Handler                     mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable                    mPendingReset;
    /**
     * Root view saved so that requestSyncData can pass it to requestData after the section update
     * succeeds.
     */
    private View                        mView;
    private PersonProfile               mPersonProfile;
    private ImageView                   mLoadingImage;

    /**
     * Create a new instance of AddressSettingsFragment for the given profile and avatar.
     * @param personProfile PersonProfile
     * @param avatarBitmap Avatar Bitmap
     */
    public static AddressSettingsFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap) {
        // Profile and avatar travel in the arguments bundle, and onCreateView reads them back from
        // there, so both must be set before the fragment is shown.
        AddressSettingsFragment fragment = new AddressSettingsFragment();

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
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The arguments must hold a profile with profileInfo, because the name fields and the
        // gender check dereference it directly.
        View rootView = inflater.inflate(R.layout.fragment_address_settings, container, false);

        mListView            = (ListView) rootView.findViewById(R.id.address_list_listview);
        mAvatarImageView     = (ImageView)  rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView   = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView    = (TextView) rootView.findViewById(R.id.lastname_textview);
        mViewSwitcher        = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mLastUpdatedDate     = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel= (TextView) rootView.findViewById(R.id.last_update_label);
        mErrorTextView       = (TextView) rootView.findViewById(R.id.textViewEmptyData);
        mLoadingImage        = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The spinner starts hidden; only the IN_PROGRESS branch of setLastUpdateDate shows it.
        mLoadingImage.setVisibility(View.GONE);


        // This single Handler serves every delayed label reset, so one
        // removeCallbacksAndMessages(null) call clears all of them.
        mHandler = new Handler();

        Bundle args = getArguments();
        mPersonProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarBitmap = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        loadAvatarImage(avatarBitmap);

        mFirstNameTextView.setText(mPersonProfile.profileInfo.firstname);
        mLastNameTextView.setText(mPersonProfile.profileInfo.lastname);

        mView = rootView;
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The first fetch starts as soon as the view exists; the ViewSwitcher shows child 0 until
        // the list or an error is ready.
        requestData(view);
    }

    /**
     * If avatarBitmap is null set a place holder depending on gender
     *
     * @param bitmap Avatar bitmap
     */
    private void loadAvatarImage(Bitmap bitmap) {
        if(bitmap == null) {
            // Without a bitmap a placeholder is chosen from the gender code: "2" gets the woman
            // icon and any other code the default cabinet icon. The background image is left
            // untouched in that case.
            mAvatarImageView.setImageDrawable(getResources().getDrawable(mPersonProfile.profileInfo.genderCode.equals("2")?R.drawable.icn_woman_user:R.drawable.icn_mycabinet));
        }else{
            mAvatarImageView.setImageBitmap(bitmap);
            // The header background is the avatar blurred with radius 7 and then color filtered,
            // drawn behind the sharp avatar.
            bitmap = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(bitmap));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_addresses);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending label reset but leaves mPendingReset set, so that onStart can post it
        // again.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels only Volley requests tagged "pc" in the shared queue.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        // The view fields used below already exist, because onStart runs after onCreateView.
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

        if(item.getItemId() == R.id.action_refresh) {
            // Any item other than refresh is ignored, but true is still returned for every item,
            // so the menu event counts as handled.
            requestSyncData();
        }
        return true;

    }

    /**
     * Add services to be displayed in the address list
     */
    private void addServices(final View view) {
        final ServiceListManager serviceListManager = ServiceListManager.getInstance(getActivity());
        // The service lookup may return null if the catalog has not been loaded yet. In that case
        // the list is built only after loadServices reports back.
        CatalogService catalogService = serviceListManager.getServiceById(ServicePrefixEnum.P40_04.get());

        if(catalogService == null) {
            ServiceListManager.loadServices(getActivity(), new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    buildList(view);
                }
            });
        }else{
            buildList(view);
        }
    }

    private void buildList(View view) {
        final ServiceListManager serviceListManager = ServiceListManager.getInstance(getActivity());
        List<CatalogService> catalogServices = new ArrayList<>();
        // The list holds exactly one catalog entry, the P40_04 service. AddressListAdapter
        // combines it with the address rows.
        catalogServices.add(serviceListManager.getServiceById(ServicePrefixEnum.P40_04.get()));
        CabinetServicesAdapter adapter = new CabinetServicesAdapter(getActivity(), new ArrayList<>(catalogServices));
        mAddressListAdapter = new AddressListAdapter(getActivity(), mAddressList, adapter);
        mListView.setAdapter(mAddressListAdapter);
        mListView.setOnItemClickListener(this);

        // Switches from the loading child 0 to the content child 1 once the adapter is set.
        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Open the selected service
     *
     * @param parent      parent
     * @param view        View
     * @param position    Position
     * @param id          Id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Address rows do nothing; only rows the adapter reports as a service open that service by
        // its id.
        if(mAddressListAdapter.isService(position)) {
            startActivity(ServiceListManager.getServiceIntentInternal(getActivity(), mAddressListAdapter.getService(position).getId()));
        }
    }

    /**
     * Request addresses data
     */
    private void requestData(final View view) {
        // Shows the loading child while the request is in flight; both callbacks switch back to
        // child 1.
        mViewSwitcher.setDisplayedChild(0);
        final Response.Listener<AddressSet> listener = new Response.Listener<AddressSet>() {
            @Override
            public void onResponse(AddressSet addressSet) {
                if(addressSet != null){
                    mErrorTextView.setVisibility(View.GONE);
                    setLastUpdateDate(addressSet);
                    mAddressList = addressSet.addressList;
                }
                else{
                    mErrorTextView.setText(getString(R.string.not_found_addresses));
                    mErrorTextView.setVisibility(View.VISIBLE);
                }
                // Runs even for a null response, so the list is still built from whatever
                // mAddressList already holds, possibly null on the first load.
                addServices(view);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Passes a freshly made AddressSet so that the label logic runs its checks without
                // server data. The error text and the HTTP error handling follow.
                setLastUpdateDate(new AddressSet());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        };

        // The result arrives asynchronously through these two listeners; nothing after this line
        // waits for it.
        AccountData.requestAddresses(getActivity(), listener, errorListener);
    }

    /**
     * Send notification to update the address section and request the data
     */
    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the PP_ADDRESS section. Addresses are refetched only after it
        // confirms, so a failure here stops the refetch.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_ADDRESS, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                requestData(mView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new AddressSet());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    /**
     * Set the last update date for addresses
     *
     * @param addressSet AddressSet
     */
    private void setLastUpdateDate(AddressSet addressSet) {
        // A missing updateInfo or an empty status is shown as an error. The later reset then shows
        // the previously stored date, or an empty string if none was ever saved.
        if(addressSet.updateInfo == null || addressSet.updateInfo.status == null || addressSet.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }

        // Starts from the stored date, because getLatestUpdateDate is always given "" here. A
        // nonzero server time then replaces it and is saved for later calls. For example,
        // lastUpdateDate 0 with the flag set keeps the stored date.
        String lastUpdatedDate = getLatestUpdateDate("");
        if(addressSet.updateInfo.lastUpdateDate != 0)
        {
            lastUpdatedDate = GlobalUtils.GetDateAsString(addressSet.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, addressSet.updateInfo.lastUpdateDate, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE);
        }
        // Status matching ignores case. A value outside the four known statuses takes the default
        // branch and looks like ERROR.
        switch (addressSet.updateInfo.status.toUpperCase(Locale.getDefault())) {

            case "IN_PROGRESS":
                /*show rotating loading icon, change textview's color to gray & textview's label to 'In progress',
                clear date label*/
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                // The rotation keeps running until the scheduled reset or onStop clears it.
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0  );
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdatedDate);
                break;
            case "SUCCESS":
                /*change textview's color to green & textview's label to 'Last successful',
                change  label with date to empty and show success check icon*/
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdatedDate);
                break;
            case "ERROR":
               /*change textview's color to red & textview's label to 'Error',
               change  label with date to empty and show error icon*/
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                break;
            case "SKIPPED":
                 /*change textview's color to gray & textview's label to 'Successful',
            change  label with date and make invisible check icon*/
                 changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                 // SKIPPED shows the date at once and schedules no reset, so a reset still pending
                 // from an earlier status is not removed and will later run.
                 changeUpdateDateStatus(mLastUpdatedDate, lastUpdatedDate, mContext.getResources().getColor(R.color.gray_light), 0  );

                 break;

            default:
                 /*change textview's color to red & textview's label to 'Error',
                change  label with date to empty and show error icon*/
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                break;

        }
    }


    private String getLatestUpdateDate(String lastUpdatedDate) {
        // Returns the given text unless it is empty and a date was saved before. In that case the
        // stored time is formatted instead.
        if (lastUpdatedDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG))
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE));
        else
            return lastUpdatedDate;
    }

    private void changeUpdateLabelStatus(TextView labelTextView, String labelText, int color)
    {
        labelTextView.setText(labelText);
        labelTextView.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView dateTextView, String dateText, int color, int iconResource)
    {
        dateTextView.setText(dateText);
        dateTextView.setTextColor(color);
        // The icon goes on the right side; 0 removes any icon set before.
        dateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);
    }

    /**
     * Shows the status for five seconds, then resets to the gray "successful" label with
     * lastUpdatedDate. The status only decides whether the spinner is stopped.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String lastUpdatedDate)
    {
        // The Handler made in onCreateView is reused, so onStop drops every pending reset; a reset
        // still pending from an earlier status is dropped before the new one is posted.
        mHandler.removeCallbacksAndMessages(null);
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only if no newer reset has replaced this one, so onStart
                // will not post a reset that has already run.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // IN_PROGRESS starts the spinner; it is also stopped if a dropped earlier reset left it shown.
                if (status.equals("IN_PROGRESS") || mLoadingImage.getVisibility() == View.VISIBLE)
                {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // Every reset ends in the same gray state, whatever status scheduled it.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // Delay in milliseconds, so the status colors stay visible for five seconds before the
        // reset.
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
