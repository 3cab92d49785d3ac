/*
 * Shows a person's accommodation queue entries with their avatar, names and a status label for the
 * last server update, and lets them add a new queue region. onCreateView binds the views, builds
 * the region dialog and calls requestData, which loads the list through AccountData and flips
 * mViewSwitcher from child 0 (request pending) to child 1 (result). The refresh menu item calls
 * requestSyncData, which asks the server to update the section and then calls requestData again.
 * Adding a region runs add button → getRegionList drill-down → accept → addUserAccommodationQueue
 * → SynchronizeAccommodationQueueAsyncTask → handleSyncResult. The handlers share mRegionCode,
 * mRegionName and the mHandler that schedules the label resets.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.AccommodationQueueAdapter;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AccommodationQueue;
import kz.fentabex.egov.mgov.model.LanguageName;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.RegionBuilder;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class AccommodationQueueFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Preference keys used by setLastUpdateDate to store the last non-zero server update time and
     * a flag saying one was stored. getLatestUpdateDate reads both back when the server reports a
     * zero time or no status.
     */
    private static final String PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE       = "preferences_pp_accommodation_queue_update_date";
    private static final String PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG  = "preferences_pp_accommodation_queue_update_date_flag";

    private ImageView      mAvatarImageView;
    private ImageView      mAvatarBackImageView;
    private TextView       mLastUpdatedDate;
    private TextView       mLastUpdatedDateLabel;
    private ViewSwitcher   mViewSwitcher;
    private ListView       mListView;
    private TextView       mErrorTextView;
    private ImageView      mLoadingImage;
    private TextView       mRegionNameLabel;
    /**
     * Created in onCreateView and used only for the delayed label resets, so onDestroyView can
     * drop all of them with one call.
     */
    private Handler        mHandler;

    /**
     * Holds the adapter only when a non-empty list arrives; the empty and error paths install a
     * new adapter built with null instead.
     */
    private AccommodationQueueAdapter         mAdapter;

    /**
     * Started only after the server answers code 100 to an add request. onStop cancels it while it
     * is running.
     */
    private SynchronizeAccommodationQueueAsyncTask mSynchronizeAccommodationQueueAsyncTask;

    private ButtonWithLoader                 mCancelRegionButton;
    private ButtonWithLoader                 mAddRegionButton;
    private ButtonWithLoader                 mAcceptRegionButton;
    /**
     * Activity saved at attach time; the Volley listeners and the task's result handler use it for
     * resources, dialogs and preferences.
     */
    private Activity mContext;

    /**
     * Built once per view creation and reused on each opening; it holds the region picker and the
     * accept and cancel buttons.
     */
    private Dialog mRegionSelectorDialog;

    /**
     * Shows the text of the last tapped region. It is bound to mRegionSetCustomDialog, which
     * getRegionList fills level by level.
     */
    private MGOVPicker  mRegionPicker;

    /**
     * mRegionCode and mRegionName are set only when a region without children is tapped.
     * addUserAccommodationQueue sends them, and handleSyncResult shows the name after a successful
     * sync.
     */
    private String mRegionCode;

    private LanguageName mRegionName;

    private CustomDialog mRegionSetCustomDialog;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The profile goes in as a Serializable and the avatar as a Parcelable under the keys
     * onCreateView reads back. The avatar may be null; loadAvatarImage then picks a default icon
     * by gender.
     */
    public static AccommodationQueueFragment newInstance(PersonProfile profile, Bitmap image) {
        AccommodationQueueFragment fragment = new AccommodationQueueFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view               =   inflater.inflate(R.layout.fragment_accommodation_queue, container, false);

        mAvatarImageView        =   (ImageView)view.findViewById(R.id.user_imageview);
        mAvatarBackImageView    =   (ImageView)view.findViewById(R.id.avatar_background_imageview);

        TextView firstNameTextView                  =   (TextView)view.findViewById(R.id.firstname_textview);
        TextView lastNameTextView                   =   (TextView)view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate                            =   (TextView)view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel                       =   (TextView)view.findViewById(R.id.last_update_label);

        mViewSwitcher                               =   (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView                              =   (TextView)view.findViewById(R.id.textViewError);
        mListView                                   =   (ListView)view.findViewById(R.id.accommodation_queue_listview);

        // The list shows mErrorTextView whenever its adapter has no items, so the handlers set
        // that view's text before installing an empty adapter.
        mListView.setEmptyView(mErrorTextView);

        mRegionNameLabel                            =   (TextView)view.findViewById(R.id.region_name_textview_label);

        //Add region dialog initialization
        mAddRegionButton                            =   (ButtonWithLoader)view.findViewById(R.id.add_region_button);
        mAddRegionButton.setOnClickListener(this);

        // The dialog and its buttons are created here rather than on each click. initializeDialog
        // resets the picker text and the accept button every time the dialog opens.
        mRegionSelectorDialog                       =   new Dialog(getActivity());
        mRegionSelectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRegionSelectorDialog.setContentView(R.layout.message_pop_up_personal_dossier_region);

        mAcceptRegionButton                         =   (ButtonWithLoader)mRegionSelectorDialog.findViewById(R.id.accept_region_button);
        mAcceptRegionButton.setOnClickListener(this);

        mCancelRegionButton                         =   (ButtonWithLoader)mRegionSelectorDialog.findViewById(R.id.cancel_region_button);
        mCancelRegionButton.setOnClickListener(this);

        mRegionSetCustomDialog                      =   new CustomDialog(getActivity(), 2);
        mRegionPicker                               =   (MGOVPicker) mRegionSelectorDialog.findViewById(R.id.region_picker);
        // Links the picker to the list dialog that getRegionList fills, dismisses and reopens with
        // child regions.
        mRegionPicker.bindDialog(mRegionSetCustomDialog);

        // Needs the arguments written by newInstance; the profile and its profileInfo are read
        // without a null check.
        Bundle args = getArguments();
        PersonProfile personalInfo = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        loadAvatarImage(personalInfo.profileInfo.genderCode, avatar);

        firstNameTextView.setText(personalInfo.profileInfo.firstname);
        lastNameTextView.setText(personalInfo.profileInfo.lastname);

        // Kept hidden until setLastUpdateDate receives an IN_PROGRESS status and starts the
        // rotation on it.
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);

        // Must exist before any response callback calls setHandlerToChangeLabelsWithSucess, which
        // posts to it.
        mHandler = new Handler();

        // Each time the view is created, the list is fetched again; no result is kept across view
        // recreation.
        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this flag, onCreateOptionsMenu is never called and the refresh item does not
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * Cancels the Volley requests tagged "pc" and a running sync task. Under AsyncTask rules a
     * cancelled task does not reach onPostExecute, so handleSyncResult is skipped and the dialog
     * controls stay locked.
     */
    @Override
    public void onStop() {
        super.onStop();

        RequestManager requestManager = RequestManager.getInstance(getActivity());
        requestManager.getRequestQueue().cancelAll("pc");

        if(mSynchronizeAccommodationQueueAsyncTask != null && mSynchronizeAccommodationQueueAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSynchronizeAccommodationQueueAsyncTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending label reverts, so they cannot run against destroyed views.
        mHandler.removeCallbacksAndMessages(null);

        // Stops the spinner that an IN_PROGRESS status may have started and left running.
        mLoadingImage.clearAnimation();

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The add, accept and cancel buttons share this listener. Cancel only hides the dialog, and
     * the next opening clears the picker again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.add_region_button:
                initializeDialog();

                // Starts the drill-down from an empty parent code. Deeper levels pass the tapped
                // region's code.
                getRegionList(mAcceptRegionButton, "", mRegionSetCustomDialog, mRegionPicker);
                break;
            case R.id.accept_region_button:
                addUserAccommodationQueue();
                break;
            case R.id.cancel_region_button:
                mRegionSelectorDialog.dismiss();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_accommodation_queue);
    }

    /**
     * Any item is reported as handled by returning true, but only the refresh item starts a sync.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_refresh) {
            requestSyncData();
        }

        return true;
    }

    /**
     * With no bitmap, gender code "2" gets the woman icon and any other code gets the default
     * cabinet icon. With a bitmap, the bitmap also feeds the background after a blur of radius 7
     * and a color filter.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatar) {
        if (avatar == null) {
            Drawable defaultAvatarIcon = null;
            if (genderCode.equals("2")) { //female
                defaultAvatarIcon = getResources().getDrawable(R.drawable.icn_woman_user);
            } else { //male
                defaultAvatarIcon = getResources().getDrawable(R.drawable.icn_mycabinet);
            }
            mAvatarImageView.setImageDrawable(defaultAvatarIcon);
        } else {
            mAvatarImageView.setImageBitmap(avatar);

            Bitmap backgroundAvatar = GlobalUtils.fastblur(avatar, 7);
            Bitmap filteredBitmap = GlobalUtils.applyColorFilter(backgroundAvatar);
            mAvatarBackImageView.setImageBitmap(filteredBitmap);
        }
    }

    /**
     * Every outcome ends on child 1. An empty array sets the "no instances" text. A non-empty
     * array installs a new mAdapter. A null array inside a non-null queue changes neither the list
     * nor the error text.
     */
    private void requestData()
    {
        mViewSwitcher.setDisplayedChild(0);

        Response.Listener<AccommodationQueue> accommodationQueueRequestListener = new Response.Listener<AccommodationQueue>() {
            @Override
            public void onResponse(AccommodationQueue response) {
                if (response != null && response.accommodationQueues != null) {
                    setLastUpdateDate(response);

                    if(response.accommodationQueues.accommodationQueueList != null && response.accommodationQueues.accommodationQueueList.length == 0) {
                        mErrorTextView.setText(getString(R.string.not_found_accommodation_queue_instances));
                        mListView.setAdapter(new AccommodationQueueAdapter(mContext,null));
                    } else {
                        if(response.accommodationQueues.accommodationQueueList != null) {
                            mAdapter = new AccommodationQueueAdapter(mContext,response.accommodationQueues.accommodationQueueList);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                } else {
                    // A null response fails the checks in setLastUpdateDate, which then shows the
                    // red error state and schedules a reset to the stored date.
                    setLastUpdateDate(response);

                    mErrorTextView.setText(getString(R.string.not_found_accommodation_queue));
                    mListView.setAdapter(new AccommodationQueueAdapter(mContext, null));
                }
                mViewSwitcher.setDisplayedChild(1);
            }
        };

        Response.ErrorListener accommodationQueueErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A new AccommodationQueue has no updateInfo, so setLastUpdateDate takes its red
                // error branch, just as for a missing response.
                setLastUpdateDate(new AccommodationQueue());

                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mListView.setAdapter(new AccommodationQueueAdapter(mContext,null));
                GlobalUtils.handleHttpError(mContext,error);
                mViewSwitcher.setDisplayedChild(1);
            }
        };

        AccountData.requestAccommodationQueue(getActivity(), accommodationQueueRequestListener, accommodationQueueErrorListener);
    }

    /**
     * The body of a successful response is ignored. requestData then shows child 0 again and
     * reloads, so the status label reflects the server state after the update request.
     */
    private void requestSyncData()
    {
        mViewSwitcher.setDisplayedChild(0);
        Response.Listener<ResponseInfo> accommodationQueueRequestListener = new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                requestData();
            }
        };

        Response.ErrorListener accommodationQueueErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLastUpdateDate(new AccommodationQueue());

                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mListView.setAdapter(new AccommodationQueueAdapter(mContext,null));
                GlobalUtils.handleHttpError(mContext,error);
                mViewSwitcher.setDisplayedChild(1);
            }
        };

        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_ACCOMMODATION_QUEUE, accommodationQueueRequestListener, accommodationQueueErrorListener);
    }

    /**
     * Each call shows the loader on the close button, empties the list dialog and fetches the
     * children of parent under service prefix S007. A non-empty reply fills the dialog; any other
     * reply closes it and shows a technical error dialog. On a failed request the loader is turned
     * off, the dialog is closed and the error goes to handleHttpError.
     */
    private void getRegionList(final ButtonWithLoader button, String parent, final CustomDialog dialogCustom, final MGOVPicker picker) {
        dialogCustom.getCloseButton().toggleLoader(true);
        dialogCustom.clearContentView();

        Response.Listener<RegionBuilder> responseReceivedListener = new Response.Listener<RegionBuilder>() {
            @Override
            public void onResponse(RegionBuilder response) {
                if (response != null && response.regionCodeResponse != null && response.regionCodeResponse.regionCodeRestList != null && response.regionCodeResponse.regionCodeRestList.length != 0) {
                    dialogCustom.setItems(response.regionCodeResponse.regionCodeRestList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The picker text follows every tap, including taps on regions that
                            // have children, so it can name an intermediate level while the next
                            // level loads.
                            RegionBuilder.RegionCodeRestList item = (RegionBuilder.RegionCodeRestList)parent.getAdapter().getItem(position);
                            picker.setText(item.toString());
                            if(item.haveChildrens) {
                                // Recurses with the tapped code. The fields passed here are the
                                // same objects onClick passed in, so the same dialog refills with
                                // the next level.
                                getRegionList(button, item.code,mRegionSetCustomDialog, mRegionPicker);
                            } else {
                                dialogCustom.dismiss();

                                // A leaf ends the drill-down: its code and name become the pending
                                // selection, and the accept button enables.
                                mRegionCode = item.code;
                                mRegionName = item.name;
                                button.setEnabled(true);
                            }
                        }
                    });

                    dialogCustom.getCloseButton().toggleLoader(false);
                }
                else {
                    dialogCustom.dismiss();
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogCustom.getCloseButton().toggleLoader(false);
                dialogCustom.dismiss();
                GlobalUtils.handleHttpError(mContext, error);
            }
        };

        AccountData.requestAccommodationQueueRegionList(getActivity(), ServicePrefixEnum.S007.get(), parent, responseReceivedListener, errorListener);
    }

    /**
     * Locks the dialog controls, then sends mRegionCode together with the Kazakh and Russian texts
     * of mRegionName. Every branch except code 100 unlocks the controls at once. On code 100 they
     * stay locked until handleSyncResult runs.
     */
    private void addUserAccommodationQueue() {
        setPendingCustomMessageComponents(false);

        Response.Listener<ResponseInfo> responseReceivedListener = new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                if (response == null) {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                    setPendingCustomMessageComponents(true);
                } else if (response.code == 100) { // Object successfuly saved
                    mSynchronizeAccommodationQueueAsyncTask = new SynchronizeAccommodationQueueAsyncTask();
                    // A String[] is passed because doInBackground casts its raw Object[] params to
                    // String[]; an empty Object[] would fail that cast.
                    mSynchronizeAccommodationQueueAsyncTask.execute(new String[0]);
                }else if (response.code == 131) {    //Attempt to add duplicated region
                    GlobalUtils.showErrorDialog(getString(R.string.duplicated_region_error_message), mContext);
                    setPendingCustomMessageComponents(true);
                }else if (response.code == 101) {   // Information not found
                    GlobalUtils.showErrorDialog(getString(R.string.error_message_information_not_found), mContext);
                    setPendingCustomMessageComponents(true);
                }else { //error
                    ServerInfoUtils.displayErrorMessages(mContext, response);
                    setPendingCustomMessageComponents(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(mContext, error);
                setPendingCustomMessageComponents(true);
            }
        };

        AccountData.addAccommodationQueue(getActivity(), mRegionCode, mRegionName.kkText, mRegionName.ruText, responseReceivedListener, errorListener);
    }

    /**
     * Passing false marks a request in flight: the accept button shows its loader, and cancel and
     * the picker are disabled. Passing true reverses all three, but the enabled state of the
     * accept button is never changed here.
     */
    private void setPendingCustomMessageComponents(boolean value) {
        mAcceptRegionButton.toggleLoader(!value);
        mCancelRegionButton.setEnabled(value);
        mRegionPicker.setEnabled(value);
    }

    /**
     * Disables accept until getRegionList reaches a leaf. The previous mRegionCode and mRegionName
     * stay in the fields until a new leaf replaces them.
     */
    private void initializeDialog() {
        mRegionPicker.setText("");

        mAcceptRegionButton.setEnabled(false);
        mRegionSelectorDialog.show();
    }

    /**
     * A missing or empty status takes the red error path. Otherwise the date is picked first: a
     * zero lastUpdateDate falls back to the stored date, and a non-zero one is formatted and saved
     * for later fallbacks. The status is then upper-cased, so "in_progress" matches IN_PROGRESS,
     * which starts the spinner and shows gray until the 5000 ms reset. SKIPPED and ERROR show the
     * gray label with the date at once and post no reset. Any other status shows red and posts a
     * reset.
     */
    private void setLastUpdateDate(AccommodationQueue accommodationQueue)
    {
        if (accommodationQueue != null && accommodationQueue.updateInfo != null && accommodationQueue.updateInfo.status != null && !accommodationQueue.updateInfo.status.isEmpty()) {
            String formatedDate = "";
            // Zero means the server sent no time. The stored date is used if the flag was set
            // earlier; otherwise the date stays empty.
            if (accommodationQueue.updateInfo.lastUpdateDate == 0) {
                formatedDate = getLatestUpdateDate("");
            } else {
                formatedDate = GlobalUtils.GetDateAsString(accommodationQueue.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, accommodationQueue.updateInfo.lastUpdateDate, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE);
            }

            switch (accommodationQueue.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
                            mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", formatedDate);
                    break;
                case "IN_PROGRESS":
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),
                            mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", formatedDate);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, formatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, formatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                            mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", formatedDate);
                    break;
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                    mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns date unchanged when it is non-empty. An empty date is replaced by the stored update
     * time only when the stored flag is set, so with no stored time the result is still "".
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG)) {
            long updateDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE);
            date = GlobalUtils.GetDateAsString(updateDate);
        }

        return date;
    }

    private void changeUpdateLabelStatus(TextView textView, String label, int labelColor) {
        textView.setText(label);
        textView.setTextColor(labelColor);
    }

    /**
     * A drawable id of 0 removes the right-hand icon, which the gray and in-progress states rely
     * on to clear an earlier check or error icon.
     */
    private void changeUpdateDateStatus(TextView textView, String date, int dateColor, int drawable) {
        textView.setText(date);
        textView.setTextColor(dateColor);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Shows the status styling for 5000 ms, then switches both views to the gray "successful"
     * label with formatedDate. For IN_PROGRESS it also stops the spinner that setLastUpdateDate
     * started. Every runnable is posted on the mHandler made in onCreateView, so onDestroyView clears
     * all pending ones.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String formatedDate) {
        // Delay in milliseconds before the status styling is replaced.
        int timeout = 5000;

        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, formatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        }, timeout);
    }

    /**
     * Raw AsyncTask, so doInBackground and onPostExecute cast between Object and String.
     * runSynchronization always returns a String, possibly null.
     */
    private class SynchronizeAccommodationQueueAsyncTask extends AsyncTask {
        /**
         * Section key passed to requestRefreshSectionData together with the stored token.
         */
        private final String SYNCHRONIZATION_KEY = "PP_ACCOMMODATION_QUEUE";

        @Override
        protected Object doInBackground(Object[] params) {
            return runSynchronization((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSyncResult((String) o);
        }

        /**
         * Runs off the main thread. It returns "" when the refresh call returns normally and "0"
         * when no network is available. When the call throws, it returns the exception's message,
         * which may be null or non-numeric.
         */
        protected String runSynchronization(String... params) {
            String errorMessage   =   "";
            // Read before the network check and passed to the refresh call.
            String token          =   SharedPreferencesUtils.getToken(getActivity());

            if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = "0";
            } else {
                try {
                    AccountUtils.requestRefreshSectionData(getActivity(), SYNCHRONIZATION_KEY, token);
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            }
            return errorMessage;
        }

        /**
         * Only an empty string counts as success. Every outcome unlocks the dialog controls. Success
         * closes the dialog, reloads the list and shows the chosen region's name. A null or non-numeric
         * message falls through to the generic server_fault dialog. A numeric message is matched
         * against the network marker "0" and the Constants codes.
         */
        protected void handleSyncResult(String error) {
            setPendingCustomMessageComponents(true);

            // Only an empty string counts as success; a null message skips both branches and
            // reaches the final else.
            if (error != null && error.equals("")) {
                mRegionSelectorDialog.dismiss();

                requestData();

                // Uses the leaf name stored by getRegionList, shown in the current app language.
                mRegionNameLabel.setText(mRegionName.getCurrentLanguageName(mContext));
            } else if (error != null && error.matches("-?\\d+(\\.\\d+)?")) { //handle errors
                if (Integer.parseInt(error) == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                } else if (Integer.parseInt(error) == Constants.BAD_REQUEST) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());
                } else if (Integer.parseInt(error) == Constants.UNAUTHORIZED) {
                    GlobalUtils.forbiddenError(getActivity());
                } else if (Integer.parseInt(error) == Constants.PAYMENT_REQUIRED) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402), getActivity());
                } else if (Integer.parseInt(error) == 2000 || Integer.parseInt(error) == 1000) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            } else
            {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }
}
