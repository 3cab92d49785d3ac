/*
 * Shows the kindergarten queue entries that belong to one child, and lets the user put the child
 * into a queue for a chosen region. requestData loads the account's whole preschool list, keeps
 * only the entries whose childIin matches the IIN given to newInstance, and passes the update info
 * to setLastUpdateDate to colour the status labels. The add button opens a region dialog whose
 * picker walks a region tree with one server request per level. Accepting posts the chosen leaf
 * region, and a reply code of 100 starts a background synchronization whose result string either
 * reloads the list or selects an error dialog. The last known update time is kept in shared
 * preferences so it can still be shown when the server sends none.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.KindergardenQueueAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.LanguageName;
import kz.fentabex.egov.mgov.model.PreschoolInfo;
import kz.fentabex.egov.mgov.model.PreschoolListBuilder;
import kz.fentabex.egov.mgov.model.RegionBuilder;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.AccountUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class KindergardenQueueFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference keys for this section: the first holds the last update time in milliseconds, the
     * second records whether that time has ever been stored.
     */
    private static final String PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE =  "preferences_pp_kindergarden_queue_update_date";
    private static final String PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG =  "preferences_pp_kindergarden_queue_update_date_flag";

    /**
     * Argument keys under which newInstance stores the child's IIN and full name; onCreateView
     * reads them back with the same keys.
     */
    private static final String EXTRA_MAIN_FRAGMENT_CHILD_IIN = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE.CHILDREN_IIN";
    private static final String EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE.CHILDREN_FULL_NAME";
    private Button mAddKindergardenQueueButton;
    private ViewSwitcher    mViewSwitcher;
    private TextView        mErrorTextView;
    private ListView        mListView;
    private KindergardenQueueAdapter    mAdapter;
    private String mChildIin;
    private Dialog mRegionSelectorDialog;
    private ButtonWithLoader mAcceptRegionButton;
    private ButtonWithLoader mCancelRegionButton;
    private CustomDialog mRegionSetCustomDialog;
    /**
     * Code and bilingual name of the leaf region last picked in the dialog; addPreschoolQueue
     * sends both, so they must be set before accept is pressed.
     */
    private String mRegionCode;
    private LanguageName mRegionName;
    private MGOVPicker mRegionPicker;
    private TextView mFullNameTextView;

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    private Handler mHandler ;
    /**
     * Activity captured in onAttach and used by callbacks for resources, dialogs and preferences.
     */
    private Activity mContext;
    /**
     * Running synchronization task, if any; kept so that onDetach and onStop can cancel it.
     */
    private SynchronizePreschoolQueueAsyncTask mSynchronizePreschoolQueueAsyncTask;

    /**
     * Builds the fragment with the child's IIN and display name as arguments, so both come back
     * when the fragment is recreated from its arguments.
     */
    public static KindergardenQueueFragment newInstance(String iin, String childFullName) {
        KindergardenQueueFragment fragment = new KindergardenQueueFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MAIN_FRAGMENT_CHILD_IIN, iin);
        bundle.putSerializable(EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME, childFullName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        // Cancels a pending synchronization with interruption so that its onPostExecute does not
        // run against a detached fragment.
        if(mSynchronizePreschoolQueueAsyncTask != null) {
            mSynchronizePreschoolQueueAsyncTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kindergarden_queue, container, false);

        // The arguments are expected to come from newInstance; any other way of creating the
        // fragment leaves the bundle without these keys.
        Bundle bundle = getArguments();
        mChildIin = (String) bundle.getSerializable(EXTRA_MAIN_FRAGMENT_CHILD_IIN);
        String fullName = (String) bundle.getSerializable(EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME);

        mLastUpdatedDate =  (TextView)view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView)view.findViewById(R.id.last_update_label);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);

        mFullNameTextView = (TextView)view.findViewById(R.id.children_full_name_textview);
        mFullNameTextView.setText(fullName);

        mAddKindergardenQueueButton = (Button) view.findViewById(R.id.add_kindergarden_queue_button);
        mAddKindergardenQueueButton.setOnClickListener(this);
        mViewSwitcher               = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView              = (TextView) view.findViewById(R.id.textViewError);
        mListView                   = (ListView) view.findViewById(R.id.kindergarden_queue_listview);
        // The error text view becomes the list's empty view, so an adapter with no rows shows
        // whichever message requestData or its error listener last set.
        mListView.setEmptyView(mErrorTextView);

        // The region dialog and its buttons are built once per view and reused each time the add
        // button is pressed.
        mRegionSelectorDialog = createCustomMessageDialog(R.layout.message_pop_up_personal_dossier_region);
        mAcceptRegionButton = (ButtonWithLoader) mRegionSelectorDialog.findViewById(R.id.accept_region_button);
        mAcceptRegionButton.setOnClickListener(this);
        mCancelRegionButton = (ButtonWithLoader) mRegionSelectorDialog.findViewById(R.id.cancel_region_button);
        mCancelRegionButton.setOnClickListener(this);

        mRegionSetCustomDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker = (MGOVPicker) mRegionSelectorDialog.findViewById(R.id.region_picker);
        // Binds the picker to the list dialog that getRegionList fills level by level.
        mRegionPicker.bindDialog(mRegionSetCustomDialog);

        // Starts loading as soon as the views exist; requestData and its callbacks use
        // mViewSwitcher, mListView and the update labels, so those must be found first.
        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Turns on the options menu so that the refresh item from onCreateOptionsMenu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops any queued Volley requests tagged "pc" when the fragment is no longer visible.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

        if(mSynchronizePreschoolQueueAsyncTask != null) {
            // A synchronization that is already running is left to finish here; onDetach still
            // cancels it later.
            if(mSynchronizePreschoolQueueAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                mSynchronizePreschoolQueueAsyncTask.cancel(true);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the list and its status labels. The method returns true for any item, so
        // every menu selection counts as handled here.
        if(item.getItemId() == R.id.action_refresh) {

            requestData();
        }

        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_kindergarden_queue);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            // Resets the picker and opens the dialog, then loads the top level of the region tree
            // with an empty region code.
            case R.id.add_kindergarden_queue_button:
                initializeRegionDialog();
                getRegionList(mAcceptRegionButton, "", mRegionSetCustomDialog, mRegionPicker);
                break;

            case R.id.accept_region_button:
                // Accept can only be pressed after a leaf region was picked, because
                // initializeRegionDialog disables it and getRegionList enables it only for a leaf.
                addPreschoolQueue();
                break;
            case R.id.cancel_region_button:
                mRegionSelectorDialog.dismiss();
                break;
        }
    }

    /**
     * Clears the previous choice and disables accept until a new leaf region is chosen.
     */
    private void initializeRegionDialog() {
        mRegionPicker.setText("");
        mAcceptRegionButton.setEnabled(false);
        mRegionSelectorDialog.show();
    }

    /**
     * Builds a title-less dialog with the given layout; the callers look up its buttons by id
     * afterwards.
     */
    private Dialog createCustomMessageDialog(int resource) {
        Dialog customMessageDialog = new Dialog(getActivity());
        customMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customMessageDialog.setContentView(resource);
        return customMessageDialog;
    }

    /**
     * Passing false marks a request in flight: the accept button shows its loader, and cancel and
     * the picker are disabled. Passing true reverses all three.
     */
    private void setPendingRegionMessageComponents(boolean value) {
        mAcceptRegionButton.toggleLoader(!value);
        mCancelRegionButton.setEnabled(value);
        mRegionPicker.setEnabled(value);
    }

    // Рекурсивный запрос регионов. Текущий регион выбирается во время запросов.
    private void getRegionList(final ButtonWithLoader applyButton, final String regionCode, final CustomDialog customDialog, final MGOVPicker regionPicker) {

        // Shows the loader on the list dialog's close button and empties its list while the next
        // level loads.
        customDialog.getCloseButton().toggleLoader(true);
        customDialog.clearContentView();

        AccountData.requestAccommodationQueueRegionList(getActivity(), ServicePrefixEnum.S001.get(), regionCode, new Response.Listener<RegionBuilder>() {
            @Override
            public void onResponse(RegionBuilder response) {
                customDialog.getCloseButton().toggleLoader(false);
                // An empty or missing region list is treated as a technical error and closes the
                // list dialog instead of showing a blank level.
                if(response != null && response.regionCodeResponse != null && response.regionCodeResponse.regionCodeRestList != null && response.regionCodeResponse.regionCodeRestList.length != 0) {
                    customDialog.setItems(response.regionCodeResponse.regionCodeRestList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            RegionBuilder.RegionCodeRestList res = (RegionBuilder.RegionCodeRestList) adapterView.getAdapter().getItem(position);
                            // A region with children asks for the next level using its own code as
                            // the parent, so the user descends until reaching a region without
                            // children.
                            if (res.haveChildrens) {
                                getRegionList(applyButton, res.code, customDialog, regionPicker);
                            } else {
                                regionPicker.setText(res.toString());
                                // Only a leaf region fills mRegionCode and mRegionName and enables
                                // accept.
                                mRegionCode = res.code;
                                mRegionName = res.name;
                                customDialog.dismiss();
                                applyButton.setEnabled(true);
                            }
                        }
                    });
                } else {
                    customDialog.dismiss();
                    String message = getString(R.string.dialog_technical_error);
                    GlobalUtils.showErrorDialog(message, mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the list dialog is closed and the shared handler
                // reports the error.
                customDialog.getCloseButton().toggleLoader(false);
                customDialog.dismiss();
                GlobalUtils.handleHttpError(mContext, error);
            }
        });

    }

    private void addPreschoolQueue() {
        // Locks the dialog while the request runs; every branch except the success code unlocks it
        // again. On success the lock stays until showSyncResult.
        setPendingRegionMessageComponents(false);
        AccountData.addPreschoolToList(getActivity(), mRegionCode, mRegionName.kkText, mRegionName.ruText, mChildIin,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                        if (response == null) {
                            setPendingRegionMessageComponents(true);
                            String message = getString(R.string.dialog_technical_error);
                            GlobalUtils.showErrorDialog(message, mContext);
                        } else if (response.code == 100) {
                            mSynchronizePreschoolQueueAsyncTask = new SynchronizePreschoolQueueAsyncTask();
                            mSynchronizePreschoolQueueAsyncTask.execute(new String[0]);

                        } else {
                            setPendingRegionMessageComponents(true);
                            // Code 131 gets its own duplicated-region message; any other code is
                            // handed to ServerInfoUtils to show the server's messages.
                            if (response.code == 131) {
                                String duplicatedRegionMessage = getString(R.string.duplicated_region_error_message);
                                GlobalUtils.showErrorDialog(duplicatedRegionMessage, mContext);
                            } else {
                                ServerInfoUtils.displayErrorMessages(mContext, response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setPendingRegionMessageComponents(true);
                        GlobalUtils.handleHttpError(mContext, error);
                    }
                });

    }

    /**
     * Child 0 of the switcher is shown while the request is pending; both callbacks switch to
     * child 1 when the request finishes.
     */
    private void requestData() {
        mViewSwitcher.setDisplayedChild(0);
        AccountData.getPreschoolList(getActivity(), new Response.Listener<PreschoolListBuilder>() {
            @Override
            public void onResponse(PreschoolListBuilder response) {
                // A null reply is replaced by an empty builder, so setLastUpdateDate still runs
                // and takes its missing-status branch.
                setLastUpdateDate(response != null ? response : new PreschoolListBuilder());
                if(response != null && response.preschoolQueues != null && response.preschoolQueues.preschoolQueueList != null && response.preschoolQueues.preschoolQueueList.length != 0) {

                    // The server list covers the whole account, so only this child's entries are
                    // kept. The result may be empty, and the empty view then shows its current
                    // text.
                    PreschoolInfo[] preschoolInfos = searchChildKindergardenQueue(mChildIin, response.preschoolQueues.preschoolQueueList);

                    mAdapter    = new KindergardenQueueAdapter(getActivity(), preschoolInfos);
                    mListView.setAdapter(mAdapter);

                } else {
                    mErrorTextView.setText(getString(R.string.not_found_accommodation_queue));
                    // An adapter over null data gives an empty list, so the error text view set
                    // just above is shown as the empty view.
                    mListView.setAdapter(new KindergardenQueueAdapter(mContext, null));
                }
                mViewSwitcher.setDisplayedChild(1);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failed request the labels show the error style and then fall back to the
                // date stored in preferences.
                setLastUpdateDate(new PreschoolListBuilder());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                mListView.setAdapter(new KindergardenQueueAdapter(mContext, null));
                GlobalUtils.handleHttpError(getActivity(), error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    /**
     * Keeps the entries whose childIin equals iin, in their original order. For example, entries
     * with IINs A, B, A and iin A give a two-element array holding the first and third entries.
     */
    private PreschoolInfo[] searchChildKindergardenQueue(String iin, PreschoolInfo[] preschoolInfoList) {
        List<PreschoolInfo> list = new LinkedList<>();
        for(int i = 0; i < preschoolInfoList.length; i++) {
            if(preschoolInfoList[i].childIin.equals(iin)) {
                list.add(preschoolInfoList[i]);
            }
        }
        return list.toArray(new PreschoolInfo[list.size()]);
    }

    private void setLastUpdateDate(PreschoolListBuilder preschoolListBuilder) {

        // The date text starts empty and is filled from the reply or from preferences.
        String prettyUpdateDate = "";
        if(preschoolListBuilder.updateInfo != null && preschoolListBuilder.updateInfo.status != null && !preschoolListBuilder.updateInfo.status.isEmpty()) {
            // A zero date in the reply means no new time was sent, so the last stored time is
            // used. A non-zero time is formatted and also saved, together with the flag, for later
            // calls.
            if(preschoolListBuilder.updateInfo.lastUpdateDate == 0) {
              prettyUpdateDate = getLatestUpdateDate(prettyUpdateDate);
            } else {
                prettyUpdateDate = GlobalUtils.GetDateAsString(preschoolListBuilder.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, preschoolListBuilder.updateInfo.lastUpdateDate, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE);
            }


            // The status is upper-cased with the default locale before matching. IN_PROGRESS,
            // ERROR and any unknown status show a temporary label that the handler replaces after
            // a delay. SKIPPED shows the gray label and the date at once.
            switch(preschoolListBuilder.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "IN_PROGRESS":
                    // The rotating icon is shown only for IN_PROGRESS; the delayed runnable hides
                    // it again.
                    Animation  rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", prettyUpdateDate);
                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", prettyUpdateDate);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", prettyUpdateDate);
                    break;
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, prettyUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", prettyUpdateDate);
                    break;
            }
        } else {
            // A reply with no update info or an empty status is shown as an error, and the date
            // then falls back to the value stored in preferences.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns the argument unless it is empty. In that case it returns the stored date when the
     * flag is set, or the empty string when no date has ever been saved.
     */
    private String getLatestUpdateDate(String prettyUpdateDate) {
        if(prettyUpdateDate.isEmpty()) {
            if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG)) {
                long timeInMillis = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE);
                return  GlobalUtils.GetDateAsString(timeInMillis);
            }
        }
        return prettyUpdateDate;
    }

    private void changeUpdateLabelStatus(TextView view, String text, int textColor) {
        view.setText(text);
        view.setTextColor(textColor);
    }

    /**
     * The resources value is a drawable id shown at the right end of the text; 0 removes any icon.
     */
    private void changeUpdateDateStatus(TextView view, String text, int textColor, int resources) {
        view.setText(text);
        view.setTextColor(textColor);
        view.setCompoundDrawablesWithIntrinsicBounds(0,0, resources, 0);
    }

    /**
     * After 5*1000 = 5000 ms the runnable sets the gray label and shows the given date, and it
     * hides the spinner when the status was IN_PROGRESS. Each call creates a new Handler on the
     * calling thread, so a call from the main thread posts there.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String prettyUpdateDate) {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            public void run() {
                if(status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, prettyUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);

            }}, 5*1000);

    }


    /**
     * Runs the section refresh off the main thread and reports a result string: empty on success,
     * "0" when there is no network, otherwise the message of the thrown exception.
     */
    private class SynchronizePreschoolQueueAsyncTask extends AsyncTask {
        /**
         * Section key sent to the refresh request to name this section.
         */
        private final String SYNCHRONIZATION_KEY = "PP_PRESCHOOL_QUEUE";

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with a String array, so this cast matches the arguments passed in
            // addPreschoolQueue.
            return synchronizeQueue((String[])params);
        }

        @Override
        protected void onPostExecute(Object response) {
            showSyncResult((String) response);
        }

        protected String synchronizeQueue(String... params) {
            String result = "";
            String accessToken = SharedPreferencesUtils.getToken(getActivity());

            // Without a network the refresh is skipped and "0" is returned, which showSyncResult
            // maps to the network-unavailable dialog.
            if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                result = "0";
                return result;
            }

            try {
                // Any exception from the refresh is turned into its message, which showSyncResult
                // then reads as a status code.
                AccountUtils.requestRefreshSectionData(mContext, SYNCHRONIZATION_KEY, accessToken);
            } catch (Exception e) {
                result = e.getMessage();
            }

            return result;
        }

        /**
         * Runs on the main thread. It unlocks the dialog first, then maps the result: an empty
         * string closes the dialog and reloads the list.
         */
        protected void showSyncResult(String result) {

            setPendingRegionMessageComponents(true);
            if(result != null && result.equals("")) {
                setPendingRegionMessageComponents(true);
                mRegionSelectorDialog.dismiss();
                requestData();
            }
            else if(result == null || !result.matches("-?\\d+(\\.\\d+)?")) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());

            } else if(Integer.parseInt(result) == 0) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());

            } else if(Integer.parseInt(result) == Constants.BAD_REQUEST) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());

            } else if(Integer.parseInt(result) == Constants.UNAUTHORIZED) {
                GlobalUtils.forbiddenError(getActivity());

            } else if(Integer.parseInt(result) == Constants.PAYMENT_REQUIRED) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402), getActivity());
            } else if(Integer.parseInt(result) == 2000 || Integer.parseInt(result) == 1000){
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
            } else {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }

    private void isCustomErrorMessageDisplayed() {

    }
}
