/*
 * Shows a person's real-estate records with a few related catalog services, plus a status line
 * telling how fresh the data is. Once the view exists, requestData fetches the records through
 * AccountData. The response feeds two paths: setLastUpdateDate colors the status labels and
 * schedules a delayed reset on mHandler, and addServices makes sure the service catalog is loaded
 * before buildList fills the list. The refresh menu item first asks the server to update the
 * section, then repeats requestData. The last known update date is kept in shared preferences, so
 * a later response without a date can still show one.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.adapters.RealEstatesAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.RealEstate;
import kz.fentabex.egov.mgov.model.RealEstatesInfo;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class RealtyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreateView on the main thread, so the delayed label resets posted to it touch
     * views on that thread; onStop removes all its callbacks.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    /**
     * Set in onAttach and used for resources, preferences and catalog lookups, including inside
     * network callbacks that run after the request returns.
     */
    private Activity mContext;

    /**
     * Hidden when the view is built; setLastUpdateDate shows and rotates it only for the
     * IN_PROGRESS status.
     */
    private ImageView mLoadingImage;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;

    private TextView mErrorTextView;

    private ListView mValidListView;

    /**
     * Replaced on every buildList; onItemClick asks it which positions are service rows.
     */
    private RealEstatesAdapter mListAdater;

    /**
     * Child 0 is shown while a request runs, and child 1 once a response or an error has arrived.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * Holds the latest response from requestData; it stays null until the first one arrives.
     */
    private RealEstatesInfo mRealEstates;

    /**
     * Preference key for the stored update date; the date is read only if the flag under the next
     * key has been set.
     */
    private static final String PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE = "preferences_pp_realty_estate_update_date";
    private static final String PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG = "preferences_pp_realty_estate_update_date_flag";

    /**
     * The profile travels as a Serializable and the avatar as a Parcelable; onCreateView reads
     * both back and dereferences profile.profileInfo, so the profile must not be null, while the
     * avatar may be.
     */
    public static RealtyFragment newInstance(PersonProfile personProfile, Bitmap avatar) {
        RealtyFragment fragment = new RealtyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_realty, container, false);
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        mValidListView = (ListView) v.findViewById(R.id.listViewValidData);

        mAvatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);
        // This expects the fragment to have been built through newInstance; without arguments, the
        // next line would fail.
        Bundle args = getArguments();

        PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = (Bitmap) args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        // A null avatar selects a default drawable instead of the blurred background.
        loadAvatarImage(personProfile.profileInfo.genderCode, avatar);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs each time the view is recreated, so the data is fetched again each time; the
        // options menu supplies the refresh item handled below.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * Without a cached avatar, genderCode "2" picks the woman icon and any other value picks the
     * generic one, so genderCode must be non-null in that branch. With an avatar, the background
     * gets a copy blurred with radius 7 and then color-filtered.
     */
    private void loadAvatarImage(String genderCode, Bitmap cashedAvatar) {
        if (cashedAvatar == null) {
            Drawable noAvatarDrawable = getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet);
            mAvatarImageView.setImageDrawable(noAvatarDrawable);
        } else {
            mAvatarImageView.setImageBitmap(cashedAvatar);
            Bitmap b = GlobalUtils.fastblur(cashedAvatar, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(b));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request in the shared queue tagged "pc", then drops pending label resets
        // and stops the spinner so nothing fires while the fragment is stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    /**
     * A response counts as data if any one of id, lastModifiedDate or the list is set; for example
     * id 0, date 0 and a null list is invalid and shows the not-found text. A valid response may
     * still carry a null list, which buildList accepts.
     */
    private boolean isValid() {
        return mRealEstates != null && ((mRealEstates.id != 0) || mRealEstates.lastModifiedDate != 0 || mRealEstates.realEstateList != null);
    }

    @Override
    public String getActionBarTitle() {
        return this.getString(R.string.title_real_estate);
    }

    private void requestData() {

        // Shows the loading child; every path through the two listeners switches back to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestRealEstates(getActivity(), new Response.Listener<RealEstatesInfo>() {
            @Override
            public void onResponse(RealEstatesInfo response) {
                mRealEstates = response;
                if (isValid()) {
                    setLastUpdateDate(response);
                    // This may finish later, after the service catalog loads.
                    addServices(mRealEstates.realEstateList);
                } else {
                    mErrorTextView.setText(getString(R.string.not_found_real_state));
                    // An empty array makes buildList show the not-found text while still
                    // installing a fresh adapter.
                    addServices(new RealEstate[]{});
                }
                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is left as it was; only the status labels and the error text
                // change.
                setLastUpdateDate(new RealEstatesInfo());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mErrorTextView.setVisibility(View.VISIBLE);
                GlobalUtils.handleHttpError(mContext, error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the PP_REALTY section; only on success is the data fetched
        // again, and requestData shows the loading child a second time.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_REALTY, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                requestData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new RealEstatesInfo());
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
        // Returns true for every item, so no selection is passed on to the activity.
        if (item.getItemId() == R.id.action_refresh) {
            requestSyncData();
        }
        return true;
    }

    private void addServices(final RealEstate[] estates) {
        // The P3_08 lookup serves as a check that the catalog is loaded; if it is missing, the
        // whole catalog is loaded and the list is built from the callback. Otherwise the list is
        // built at once.
        if (ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P3_08.get()) == null) {
            ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    buildList(estates);
                }
            });
        } else {
            buildList(estates);
        }

    }

    private void buildList(final RealEstate[] estates) {

        // A null or empty array shows the error text, whose wording was set earlier by the caller;
        // any records hide it.
        if (estates == null || estates.length == 0) {
            mErrorTextView.setVisibility(View.VISIBLE);
        } else {
            mErrorTextView.setVisibility(View.GONE);
        }

        List<CatalogService> serviceList = new ArrayList<>();
        CatalogService P3_061 = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P3_061.get());
        CatalogService P21_03 = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_03.get());
        // Only services found in the catalog are added, in the fixed order P3_061 then P21_03, so
        // the service part can hold zero, one or two rows.
        if (P3_061 != null) {
            serviceList.add(P3_061);
        }
        if (P21_03 != null) {
            serviceList.add(P21_03);
        }

        // The services adapter is nested inside the real-estate adapter, which decides how the two
        // kinds of rows are interleaved.
        CabinetServicesAdapter adapter = new CabinetServicesAdapter(mContext, new ArrayList<>(serviceList));
        mListAdater = new RealEstatesAdapter(mContext, estates, adapter);
        mValidListView.setAdapter(mListAdater);
        mValidListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only service rows open anything; real-estate rows ignore clicks.
        if (mListAdater.isService(position)) {
            startActivity(ServiceListManager.getServiceIntentInternal(getActivity(), mListAdater.getService(position).getId()));
        }
    }

    private void closeSectionFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }


    /**
     * Maps the section's update status to label text, colors and icons. A missing or empty status
     * shows the red error state and later falls back to the stored date. Otherwise a non-zero
     * lastUpdateDate is formatted and saved, and a zero one is replaced by the stored date. Every
     * case except SKIPPED posts the five-second reset.
     */
    private void setLastUpdateDate(RealEstatesInfo response) {

        if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty()) {
            System.out.println("11111111111");
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else {

            String lastUpdateDate;
            if (response.updateInfo.lastUpdateDate == 0) {
                lastUpdateDate = getLatestUpdateDate("");
            } else {
                lastUpdateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                // The flag is written together with the date; getLatestUpdateDate trusts the
                // stored date only when this flag is true.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE);
            }

            System.out.println("Status: " + response.updateInfo.status.toUpperCase(Locale.getDefault()));
            // Matching is case-insensitive, so "success" lands in SUCCESS; any unknown value takes
            // the red default branch. SKIPPED shows the neutral state at once and posts no reset,
            // so a reset still pending from an earlier status still runs.
            switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "IN_PROGRESS":
                    System.out.println("----------------PERSONAL_DOSSIER_UPDATE_DATA_IN_PROGRESS-------------");
                    // The spinner stays visible until the delayed reset posted below, or a newer status, clears it.
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdateDate);
                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdateDate);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                case "ERROR":
                    System.out.println("22222222222");
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                    break;
                default:
                    System.out.println("3333333333");
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                    break;
            }
        }

    }

    /**
     * A non-empty argument is returned as is. For an empty one, the stored date is formatted if
     * the flag is set, and otherwise the empty string comes back. Every call here passes "", so
     * the result always comes from preferences.
     */
    private String getLatestUpdateDate(String lastUpdateDate) {
        if (!lastUpdateDate.isEmpty()) {
            return lastUpdateDate;
        }

        if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG)) {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE));
        } else {
            return lastUpdateDate;
        }
    }

    private void changeUpdateLabelStatus(TextView lastUpdatedLabel, String text, int color) {
        lastUpdatedLabel.setText(text);
        lastUpdatedLabel.setTextColor(color);
    }

    /**
     * Passing 0 for drawableIcn clears the right-hand icon.
     */
    private void changeUpdateDateStatus(TextView lastUpdatedDate, String text, int color, int drawableIcn) {
        lastUpdatedDate.setText(text);
        lastUpdatedDate.setTextColor(color);
        lastUpdatedDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableIcn, 0);
    }

    // After five seconds the status labels fall back to the neutral state showing the given date.
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // Each call drops any reset still pending on mHandler, so only the latest one runs and
        // onStop can clear it. A spinner left by a dropped IN_PROGRESS reset is stopped at once.
        mHandler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        // The runnable clears mPendingReset only if it is still the current one, so a newer reset
        // posted in the meantime stays recorded.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                // The IN_PROGRESS spinner is hidden here, when its own reset runs, or earlier if a
                // newer status drops this reset.
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // 5000 milliseconds is the five-second delay before the labels turn neutral and show the
        // date.
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
