/*
 * Shows one person's signature list, with an avatar header and a line about the last server update
 * of that section. onCreateView reads the profile and bitmap that newInstance put in the
 * arguments, fills the header and calls requestData, which switches to the loading child, fetches
 * the list through AccountData, fills the list or the empty-view text, then switches to the
 * content child. The refresh menu item runs requestSyncData, which asks the server to update the
 * section and reloads through requestData on success. Both paths pass the update status to
 * setLastUpdateDate, which colours the labels, stores the last date in shared preferences and may
 * post a five-second reset on the shared mHandler; onStop cancels Volley requests tagged "pc" and
 * removes every callback on that handler.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.MsignListAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.MsignListInformation;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Fragment whose views and update labels are filled only from Volley callbacks and handler
 * runnables on the main thread.
 */
public class MsignInformationFragment extends BaseFragment {
    private ViewSwitcher mViewSwitcher;
    private ImageView mAvatarImageView;
    private ImageView mAvatarBackImageView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ListView mListView;
    private TextView mErrorTextView;
    private MsignListAdapter mAdapter;
    /**
     * The flag records that a date was saved under the second key; getLatestUpdateDate reads the
     * saved date only while the flag is set.
     */
    private static final String PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG = "preferences_pp_accommodation_queue_update_date_flag";
    private static final String PREFERENCES_PP_MSIGN_UPDATE_DATE = "preferences_pp_accommodation_queue_update_date";
    /**
     * Set in onAttach and used for resources and preferences inside callbacks, so it must be
     * attached before any response arrives.
     */
    private Activity mContext;
    private SynchronizeMsignAsyncTask mSynchronizeMsignAsyncTask;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView and shared by all delayed label resets, which lets onStop drop them
     * all with one call.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;

    /**
     * The profile is required, because onCreateView reads its profileInfo at once; the avatar may
     * be null, and loadAvatarImage then falls back to a gender icon.
     */
    public static MsignInformationFragment newInstance(PersonProfile profile, Bitmap image) {
        MsignInformationFragment fragment = new MsignInformationFragment();

        //Bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, image);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msign_information, container, false);

        //Bundle
        Bundle bundle = getArguments();
        PersonProfile profile = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarImage = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        //Android components
        mViewSwitcher = view.findViewById(R.id.viewSwitcher);
        mAvatarImageView = view.findViewById(R.id.user_imageview);
        mAvatarBackImageView = view.findViewById(R.id.avatar_background_imageview);
        TextView firstnameTextView = view.findViewById(R.id.firstname_textview);
        TextView lastnameTextView = view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = view.findViewById(R.id.last_update_label);
        mViewSwitcher = view.findViewById(R.id.viewSwitcher);
        mErrorTextView = view.findViewById(R.id.textViewError);
        mListView = view.findViewById(R.id.msign_list_listview);
        // When the adapter has no rows the error text view is shown in place of the list, and both
        // request paths write their message into it.
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage = view.findViewById(R.id.loading_icon_id);
        // Stays hidden until setLastUpdateDate sees the IN_PROGRESS status.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();
        //Fill
        loadAvatarImage(profile.profileInfo.genderCode, avatarImage);
        firstnameTextView.setText(profile.profileInfo.firstname);
        lastnameTextView.setText(profile.profileInfo.lastname);
        // The list is fetched each time the view is created, so returning from the back stack
        // reloads it.
        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // Removing the callbacks does not clear mPendingReset, which onStart can still post again.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
        // Cancelling with true may interrupt the worker thread; a task that has already finished
        // or never started is left alone.
        if (mSynchronizeMsignAsyncTask != null && mSynchronizeMsignAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            mSynchronizeMsignAsyncTask.cancel(true);
    }

    @Override
    public void onStart() {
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
    public String getActionBarTitle() {
        return this.getString(R.string.title_msig_section);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh)
            requestSyncData();
        // Returns true for every item, so the event is consumed even when it is not the refresh
        // item.
        return true;
    }

    private void loadAvatarImage(String genderCode, Bitmap avatarImage) {
        if (avatarImage == null) {
            // Only genderCode "2" picks the woman icon; any other value picks the default icon,
            // and a null code throws.
            mAvatarImageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(avatarImage);
            //Draw background with colorfilter
            Bitmap bmp = GlobalUtils.fastblur(avatarImage, 7);
            mAvatarBackImageView.setImageBitmap(GlobalUtils.applyColorFilter(bmp));
        }
    }

    private void requestData() {
        // Child 0 is shown while a request runs; every callback ends by switching to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestMsignList(getActivity(), new Response.Listener<MsignListInformation>() {
            @Override
            public void onResponse(MsignListInformation msignListInformation) {
                // Rows are shown only when the response, its mSign and a positive length are all
                // present; otherwise the not-found text fills the empty view.
                if (msignListInformation != null && msignListInformation.mSign != null && msignListInformation.GetMsignLenght() > 0) {
                    setLastUpdateDate(msignListInformation);
                    mAdapter = new MsignListAdapter(mContext, getActivity(), msignListInformation);
                    mListView.setAdapter(mAdapter);
                } else {
                    // A null response is replaced by a new empty object, so setLastUpdateDate is
                    // never handed null.
                    setLastUpdateDate(msignListInformation != null ? msignListInformation : new MsignListInformation());
                    mErrorTextView.setText(getString(R.string.not_found_msign_info));
                    mListView.setAdapter(new MsignListAdapter(mContext, getActivity(), null));
                }
                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new MsignListInformation());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mListView.setAdapter(new MsignListAdapter(mContext, getActivity(), null));
                GlobalUtils.handleHttpError(mContext, error);

                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to update only the PP_MSIGN section; the list itself is reloaded by
        // chaining into requestData, which shows the loading child again.
        AccountData.requestForUpdateSectionStatus(getActivity(),SectionsEnum.PP_MSIGN, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo responseInfo) {
                requestData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new MsignListInformation());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mListView.setAdapter(new MsignListAdapter(mContext, getActivity(), null));
                GlobalUtils.handleHttpError(mContext, error);

                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }


    /**
     * The raw AsyncTask type forces casts: params arrive as Object[] and are cast to String[], and
     * the result is cast back to String for the main thread.
     */
    private class SynchronizeMsignAsyncTask extends AsyncTask {
        private final String SYNCHRONIZATION_KEY = "PP_MSIGN";

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSectionRefresh((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showSyncResult((String) s);
        }

        protected String requestSectionRefresh(String... params) {
            // Result code: "" means the refresh call returned normally, "0" means no network,
            // anything else is the exception message.
            String errorCode = "";
            String token = SharedPreferencesUtils.getToken(getActivity());

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                return "0";//network not available
            }


            try {
                AccountUtils.requestRefreshSectionData(getActivity(), SYNCHRONIZATION_KEY, token);
            } catch (Exception httpExc) {
                // The message may be null, and showSyncResult then falls to the server-fault
                // dialog.
                errorCode = httpExc.getMessage();
            }
            return errorCode;
        }

        protected void showSyncResult(String errorCode) {
            // An empty code means the refresh succeeded, so the list is fetched again.
            if (errorCode != null && errorCode.equals(""))
                requestData();
            else if (errorCode != null && errorCode.matches("-?\\d+(\\.\\d+)?")) {
                // Numeric codes map to dialogs: 0 no network, BAD_REQUEST, UNAUTHORIZED,
                // PAYMENT_REQUIRED, 1000 or 2000 timeout, anything else server fault.
                if (Integer.parseInt(errorCode) == 0) //network not available
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                } else if (Integer.parseInt(errorCode) == Constants.BAD_REQUEST) //bad request
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());
                } else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) //unauthorized
                {
                    // Unauthorized goes to forbiddenError rather than an error dialog.
                    GlobalUtils.forbiddenError(getActivity());
                } else if (Integer.parseInt(errorCode) == Constants.PAYMENT_REQUIRED)
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402), getActivity());
                }
                //timeout
                else if (Integer.parseInt(errorCode) == 2000 || Integer.parseInt(errorCode) == 1000)
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                else//server fault
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            } else {
                // server fault
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }

    private void setLastUpdateDate(MsignListInformation msignListInformation) {
        // A missing or empty status shows the red error label and icon at once, and the reset
        // later shows the stored date, or "" when none was saved.
        if (msignListInformation.updateInfo == null || msignListInformation.updateInfo.status == null || msignListInformation.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }
        String lastUpdateDate = "";
        // A zero lastUpdateDate means the server sent no date, so the stored one is used; a
        // non-zero date is formatted, then saved with its flag for later zero responses.
        if (msignListInformation.updateInfo != null && msignListInformation.updateInfo.lastUpdateDate == 0)
            lastUpdateDate = getLatestUpdateDate("");
        else {
            lastUpdateDate = GlobalUtils.GetDateAsString(msignListInformation.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, msignListInformation.updateInfo.lastUpdateDate, PREFERENCES_PP_MSIGN_UPDATE_DATE);
        }
        // The status is upper-cased before matching, so "success" becomes "SUCCESS": green label,
        // check icon and empty date, then after five seconds the grey label with lastUpdateDate.
        switch (msignListInformation.updateInfo.status.toUpperCase(Locale.getDefault())) {
            case "SUCCESS":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdateDate);
                break;
            case "ERROR":
                // ERROR and SKIPPED show the grey label with the date at once and post no reset.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            case "SKIPPED":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            case "IN_PROGRESS":
                // The spinner is shown rotating here, and the posted reset for IN_PROGRESS clears
                // the animation and hides it again.
                Animation myRotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(myRotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdateDate);
                break;
            default:
                // Any unknown status is treated like a missing one, except that the reset uses the
                // date worked out above.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                break;
        }
    }


    private void changeUpdateDateStatus(TextView textView, String text, int textColor, int drawableIcon) {
        textView.setText(text);
        textView.setTextColor(textColor);
        // The icon goes in the right slot; 0 removes any icon set earlier.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableIcon, 0);
    }

    private void changeUpdateLabelStatus(TextView textView, String text, int textColor) {
        textView.setText(text);
        textView.setTextColor(textColor);
    }

    /**
     * Only an empty argument triggers the lookup; without the saved flag it returns "" unchanged,
     * and a non-empty argument is returned as is.
     */
    private String getLatestUpdateDate(String lastSuccessfulUpdatedDate) {
        if (lastSuccessfulUpdatedDate.isEmpty()) {
            if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG))
                return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_MSIGN_UPDATE_DATE));
        }
        return lastSuccessfulUpdatedDate;
    }

    private void setHandlerToChangeLabelsWithSucess(final String status, final String latestUpdateDate) {
        if (mHandler == null)
            mHandler = new Handler();
        // Each call replaces mPendingReset, but runnables posted earlier stay queued and still
        // run.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only by the latest reset, so an older one running late does
                // not erase the record of a newer pending reset.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if(status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // Every reset ends in the same grey label with latestUpdateDate, whatever the
                // status was.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, latestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The reset runs 5000 ms later unless onStop removes it first.
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
