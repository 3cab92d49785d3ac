/*
 * Shows a person's profile header, their children and newborns with a linked catalog service, and
 * the status of the last data update, and lets the user add a child by IIN through a dialog.
 * onCreateView builds the views and the dialog, then requestData loads the list. Every outcome
 * goes through setLastUpdateDate and then addServices, which looks up the catalog service and
 * hands everything to buildList; buildList installs one combined adapter and flips the
 * ViewSwitcher from its loading child to the list. The refresh menu asks the server to update the
 * section and reloads on success. Adding a child runs checkChildren, then addChildren, then
 * requestData again, and status labels fall back to a neutral look 5000 ms after being set.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.CabinetServicesAdapter;
import kz.fentabex.egov.mgov.adapters.ChildrenInformationAdapter;
import kz.fentabex.egov.mgov.adapters.NewBornInformationAdapter;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.ChildrenListBuilder;
import kz.fentabex.egov.mgov.model.ChildrenPrimaryInfo;
import kz.fentabex.egov.mgov.model.ChildrenSingularBuilder;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ChildrenInformationFragment extends BaseFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * The accept button is enabled only when the field text is exactly this long, counting any
     * spaces. Spaces are stripped before sending, so a 14-character text holding two spaces
     * becomes a 12-character IIN.
     */
    private final static int CUSTOMIZE_IIN_SIZE = 14;

    /**
     * Preference key under which the last nonzero update timestamp from the server is stored.
     */
    private final static String PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE = "preferences_pp_children_information_update_date";
    /**
     * Preference key for the flag that tells getLatestUpdateDate a stored timestamp exists.
     */
    private final static String PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG = "preferences_pp_children_information_update_date_flag";

    /**
     * Child 0 is shown while a request runs and child 1 once buildList has installed the adapter.
     */
    private ViewSwitcher mViewSwitcher;
    private TextView mErrorTextView;
    private ListView mListView;
    private ChildrenInformationAdapter mAdapter;
    private TextView mChildIinTextView;
    private ButtonWithLoader mAcceptIinButton;
    private ButtonWithLoader mCancelIinButton;
    private EditText mIinEditText;
    /**
     * Text length captured in beforeTextChanged and handed to the IIN formatter in
     * afterTextChanged.
     */
    private int mIinSize;
    private Dialog mIinSelectorDialog;
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private ImageView mLoadingImage;
    /**
     * The hosting activity, set in onAttach. It is used for resources, dialogs, preferences and
     * adapters, including inside network callbacks.
     */
    private Activity mContext;
    private View mView;

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;

    /**
     * The avatar may be null; loadAvatarImage then falls back to an icon chosen by gender code.
     */
    public static ChildrenInformationFragment newInstance(PersonProfile personProfile, Bitmap avatar)
    {
        ChildrenInformationFragment fragment = new ChildrenInformationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The data request is started at the end of this method, so each new view starts its own
        // load.
        View view = inflater.inflate(R.layout.fragment_children_information, container, false);

        Bundle arguments = getArguments();
        PersonProfile personProfile = (PersonProfile) arguments.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarBitmap = arguments.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView avatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        ImageView avatarBackgroundImageView = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        TextView firstnameTextView, lastnameTextView;
        firstnameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        lastnameTextView = (TextView) view.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

        mListView = (ListView) view.findViewById(R.id.children_information_listview);
        // An empty adapter makes the ListView show the error text view, whose message is set by
        // whichever path produced no data.
        mListView.setEmptyView(mErrorTextView);

        mChildIinTextView = (TextView) view.findViewById(R.id.child_iin_textview);

        ButtonWithLoader addChildButton = (ButtonWithLoader) view.findViewById(R.id.add_child_button);
        addChildButton.setOnClickListener(this);

        mHandler = new Handler();
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);

        // The IIN dialog is built once per view and reused on every open; its field keeps earlier
        // text between openings.
        mIinSelectorDialog = createCustomMessageDialog(R.layout.message_pop_up_personal_dossier_iin);
        mAcceptIinButton = (ButtonWithLoader) mIinSelectorDialog.findViewById(R.id.accept_iin_button);
        mAcceptIinButton.setOnClickListener(this);
        mCancelIinButton = (ButtonWithLoader) mIinSelectorDialog.findViewById(R.id.cancel_iin_button);
        mCancelIinButton.setOnClickListener(this);
        mIinEditText = (EditText) mIinSelectorDialog.findViewById(R.id.iin_textview);
        mIinEditText.addTextChangedListener(this);

        //Apply profile based updates
        loadAvatarImage(avatarImageView, avatarBackgroundImageView, personProfile.profileInfo.genderCode, avatarBitmap);
        firstnameTextView.setText(personProfile.profileInfo.firstname);
        lastnameTextView.setText(personProfile.profileInfo.lastname);

        mView = view;

        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the refresh action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Removing before adding leaves exactly one registration, even on the first start when
        // onCreateView has already added this watcher.
        mIinEditText.removeTextChangedListener(this);
        mIinEditText.addTextChangedListener(this);
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels queued Volley requests tagged "pc" so their callbacks do not run against a
        // stopped fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

        // Drops every runnable on mHandler, including a pending label reset. mPendingReset still
        // refers to it, because the runnable clears that field only when it runs.
        mHandler.removeCallbacksAndMessages(null);
        mIinEditText.removeTextChangedListener(this);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_refresh)
        {
            requestSyncData();
        }

        // Every menu item is reported as handled, not only refresh.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.add_child_button:
                initializeIinDialog();
                break;
            case R.id.accept_iin_button:
                // Spaces are removed, so the formatted display text becomes a bare IIN before it
                // is checked.
                String iin = mIinEditText.getText().toString().replace(" ", "");
                checkChildren(iin);
                break;
            case R.id.cancel_iin_button:
                mIinSelectorDialog.dismiss();
                break;
        }
    }

    private void initializeIinDialog()
    {
        // Hides any loader left from an earlier submission before the dialog is shown again.
        mAcceptIinButton.toggleLoader(false);

        // The field may still hold text from an earlier opening, so the accept state is recomputed
        // from its current length.
        if (mIinEditText.getText().toString().length() == CUSTOMIZE_IIN_SIZE) {
            mAcceptIinButton.setEnabled(true);
        }
        else {
            mAcceptIinButton.setEnabled(false);
        }

        mCancelIinButton.setEnabled(true);
        mIinEditText.setEnabled(true);

        mIinSelectorDialog.show();
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.title_children_information);
    }

    private void loadAvatarImage(ImageView image, ImageView imageBackground, String genderCode, Bitmap personAvatar)
    {
        //Fall back to a gender based icon when no avatar is given
        if (personAvatar == null) {
            // Gender code "2" selects the woman icon; every other code gets the default cabinet
            // icon. The background is left as it is in this branch.
            image.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ?
                    R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            image.setImageBitmap(personAvatar);
            // The blurred, color-filtered copy of the avatar (blur radius 7) fills the header
            // background.
            imageBackground.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(personAvatar, 7)));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Records the length before the edit; comparing it with the length after the edit is left
        // to inputIinPretty.
        mIinSize = mIinEditText.getText().toString().length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Build string pattern for IIN
        mIinEditText.removeTextChangedListener(this);
        GlobalUtils.inputIinPretty(mIinEditText.getText().toString(), s, mIinSize);

        // Checked after formatting, so the 14-character limit applies to the formatted text.
        if (s.toString().length() == CUSTOMIZE_IIN_SIZE) {
            mAcceptIinButton.setEnabled(true);
        }
        else {
            mAcceptIinButton.setEnabled(false);
        }

        mIinEditText.addTextChangedListener(this);
    }

    private void requestData()
    {
        // Shows the loading child. Every callback path ends in addServices, and buildList switches
        // back to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.getFullChildrenList(getActivity(), new Response.Listener<ChildrenListBuilder>()
        {
            @Override
            public void onResponse(ChildrenListBuilder response)
            {
                // A missing response or missing children object is treated as "not found", not as
                // a network error.
                if (response != null && response.children != null)
                {
                    setLastUpdateDate(response);

                    // An absent list is replaced with an empty array on the response object.
                    // The list is read only after this step.
                    if (response.children.childList == null || response.children.childList.length == 0)
                        response.children.childList = new ChildrenPrimaryInfo[0];

                    addServices(response.children.childList, response.children.getNewBornList());
                }
                else
                {
                    // An empty builder is passed so setLastUpdateDate shows its error look when no
                    // update info is set.
                    setLastUpdateDate(new ChildrenListBuilder());

                    mErrorTextView.setText(getString(R.string.not_found_children_information));

                    // Empty arrays still build the list, so the service row appears and the error
                    // text covers the child part.
                    addServices(new ChildrenPrimaryInfo[0], new ChildrenListBuilder.NewBornListBuilder[0]);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network failure takes the same display path as an empty result, with a different
                // message, after the HTTP error is reported.
                setLastUpdateDate(new ChildrenListBuilder());

                mErrorTextView.setText(getString(R.string.infoUnavailable));

                GlobalUtils.handleHttpError(mContext, error);

                addServices(new ChildrenPrimaryInfo[0], new ChildrenListBuilder.NewBornListBuilder[0]);
            }
        });
    }

    private void requestSyncData()
    {
        mViewSwitcher.setDisplayedChild(0);
        // Asks the server to refresh the section status. The response body is ignored and success
        // only triggers a fresh requestData.
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_PRESCHOOL_QUEUE, new Response.Listener<ResponseInfo>()
        {
            @Override
            public void onResponse(ResponseInfo response)
            {
                requestData();
            }

        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // This failure path matches requestData's error listener, so the screen leaves the
                // loading state.
                setLastUpdateDate(new ChildrenListBuilder());

                mErrorTextView.setText(getString(R.string.infoUnavailable));

                GlobalUtils.handleHttpError(mContext, error);

                addServices(new ChildrenPrimaryInfo[0], new ChildrenListBuilder.NewBornListBuilder[0]);
            }
        });
    }

    private void addServices(final ChildrenPrimaryInfo[] dataSource, final ChildrenListBuilder.NewBornListBuilder[] dataSourceNewborn)
    {
        // Service ids to show with the children; one id is listed here.
        ArrayList<String> mServiceId = new ArrayList<>();
        mServiceId.add(ServicePrefixEnum.S001.get());

        final ArrayList<CatalogService> services = new ArrayList<>();
        // buildList runs only once the collected count reaches this size. With one id, it runs
        // once, either at once or after the catalog loads.
        final int size = mServiceId.size();
        for (final String serviceId : mServiceId) {
            // When the service is not cached, the catalog is loaded asynchronously and the lookup
            // is repeated in the callback.
            if (ServiceListManager.getInstance(mContext).getServiceById(serviceId) == null) {
                ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                    @Override
                    public void onResult() {
                        services.add(ServiceListManager.getInstance(mContext).getServiceById(serviceId));
                        if (services.size() == size) {
                            buildList(dataSource, dataSourceNewborn, services);
                        }
                    }
                });
            } else {
                services.add(ServiceListManager.getInstance(mContext).getServiceById(serviceId));
                if (services.size() == size) {
                    buildList(dataSource, dataSourceNewborn, services);
                }
            }
        }
    }

    /**
     * A new adapter is built on each load; the arrays are copied into fresh lists. Children,
     * newborns and services are merged by ChildrenInformationAdapter.
     */
    private void buildList(final ChildrenPrimaryInfo[] dataSource, final ChildrenListBuilder.NewBornListBuilder[] dataSourceNewBorn, final ArrayList<CatalogService> services) {
        mAdapter = new ChildrenInformationAdapter(
                mContext,
                new ArrayList<>(Arrays.asList(dataSource)),
                new NewBornInformationAdapter(
                        mContext,
                        new ArrayList<>(Arrays.asList(dataSourceNewBorn))),
                new CabinetServicesAdapter(mContext, services)
        );
        mListView.setAdapter(mAdapter);
        // The click listener is set again with each new adapter, but it is the same fragment each
        // time.
        mListView.setOnItemClickListener(this);
        mViewSwitcher.setDisplayedChild(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
       // Only rows the adapter marks as services react: the service's id opens its internal
       // screen. Child and newborn rows are ignored.
       if(((ChildrenInformationAdapter)mListView.getAdapter()).isService(position)) {
           Intent intent = ServiceListManager.getServiceIntentInternal(mContext, ((ChildrenInformationAdapter)mListView.getAdapter()).getService(position).getId());
           startActivity(intent);
       }
    }

    private void checkChildren(final String iin)
    {
        // Shows the loader and disables cancel and the field while the check runs.
        setPendingChildIinMessageComponents(false);

        AccountData.checkChildrenInfo(getActivity(), iin, new Response.Listener<ChildrenSingularBuilder>()
        {
            @Override
            public void onResponse(ChildrenSingularBuilder response)
            {
                if (response != null && response.childInfo != null)
                {
                    // Code 100 means the child can be added, and 101 marks the IIN as invalid on
                    // the field. Other codes show the server's messages, and the dialog stays open
                    // for another try.
                    switch (response.responseInfo.code)
                    {
                        case 100:
                            addChildren(response);
                            break;
                        case 101:
                            mIinEditText.setError(getString(R.string.error_message_children_information_invalid_iin));
                            setPendingChildIinMessageComponents(true);
                            break;
                        default:
                            ServerInfoUtils.displayErrorMessages(mContext, response.responseInfo);
                            setPendingChildIinMessageComponents(true);
                            break;
                    }
                }
                else
                {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                    setPendingChildIinMessageComponents(true);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network failure the dialog closes, unlike the response paths, which leave
                // it open.
                mIinSelectorDialog.dismiss();
                GlobalUtils.handleHttpError(mContext, error);
                setPendingChildIinMessageComponents(true);
            }
        });
    }

    private void addChildren(ChildrenSingularBuilder childInfo)
    {
        Gson gsonParser = new Gson();
        // The child record from the check response is sent back to the server serialized as JSON
        // by Gson.
        String json = gsonParser.toJson(childInfo.childInfo);

        AccountData.addChildrenToList(mContext, json, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response)
            {
                if (response != null)
                {
                    switch (response.code)
                    {
                        case 100:
                            mIinSelectorDialog.dismiss();
                            // The formatted field text, spaces included, is shown as the added
                            // child's IIN.
                            mChildIinTextView.setText(mIinEditText.getText().toString());
                            // Reloads the list so the new child appears. requestData switches to
                            // the loading view first.
                            requestData();
                            break;
                        default:
                            ServerInfoUtils.displayErrorMessages(mContext, response);
                            break;
                    }
                }
                else
                {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                }

                // Runs after every response outcome, so the dialog controls are usable again
                // whether or not the add succeeded.
                setPendingChildIinMessageComponents(true);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(mContext, error);
                setPendingChildIinMessageComponents(true);
            }
        });
    }

    /**
     * False shows the loader and locks the dialog, and true hides the loader and unlocks it. The
     * accept button's enabled state is not changed here.
     */
    private void setPendingChildIinMessageComponents(boolean isEnabled)
    {
        mAcceptIinButton.toggleLoader(!isEnabled);
        mCancelIinButton.setEnabled(isEnabled);
        mIinEditText.setEnabled(isEnabled);
    }

    private Dialog createCustomMessageDialog(int layoutResourceID)
    {
        Dialog d = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layoutResourceID);

        return d;
    }

    private void setLastUpdateDate(ChildrenListBuilder source) {
        String date = "";
        // No status at all shows the error look with an empty date. The reset scheduled 5000 ms
        // later shows the stored date, or nothing if none was ever saved.
        if (source.updateInfo == null || source.updateInfo.status == null || source.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));

            return;
        }

        // A zero timestamp means the server sent no date, so the stored one is used. A nonzero one
        // is formatted and saved with its flag for later fallbacks.
        if (source.updateInfo.lastUpdateDate == 0) {
            date = getLatestUpdateDate("");
        } else {
            date = GlobalUtils.GetDateAsString(source.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, source.updateInfo.lastUpdateDate, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE);
        }

        // Status matching ignores case, so "success" and "SUCCESS" both reach the green branch.
        switch (source.updateInfo.status.toUpperCase(Locale.getDefault())) {
            case "IN_PROGRESS": {
                // The spinner rotates until the scheduled reset for IN_PROGRESS stops and hides
                // it, or until onStop clears its animation.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                // In the IN_PROGRESS, SUCCESS and ERROR branches the date text starts empty; the
                // delayed reset fills it in. For example, status "success" with a nonzero
                // timestamp shows a green check at first, then 5000 ms later a gray label with the
                // formatted date.
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                break;
            }
            case "SUCCESS": {
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                break;
            }
            case "ERROR": {
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
            }
            // SKIPPED shows the date at once in gray, and no delayed reset is scheduled.
            case "SKIPPED": {
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            }
            // Unknown statuses get the same look and reset as ERROR.
            default: {
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),  mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
            }
        }
    }

    /**
     * Returns the argument unless it is empty and a timestamp was stored earlier. Every call here
     * passes "", so the result is the stored date formatted, or "" if the flag was never set.
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG)) {
            date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE));
        }
        return date;
    }

    private void changeUpdateLabelStatus (TextView label, String title, int color) {
        label.setText(title);
        label.setTextColor(color);
    }

    private void changeUpdateDateStatus (TextView date, String value, int colorValue, int drawable) {
        date.setText(value);
        date.setTextColor(colorValue);
        // The drawable goes on the right side, and 0 removes any icon left from an earlier status.
        date.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * After 5000 ms the status label and date return to the neutral gray "successful" look,
     * showing the given date. For IN_PROGRESS the spinning icon is also stopped and hidden. All
     * runnables are posted on the same mHandler, so onStop clears every pending one.
     */
    private void setHandlerToChangeLabelsWithSucess (final String LABEL_REQUEST, final String date) {
        // mHandler is created in onCreateView; this only covers a call made before that.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call replaces the reference, but runnables posted earlier stay queued and still
        // run.
        mPendingReset =
            new Runnable() {
                @Override
                public void run() {
                    // An older runnable clears the field only if it still holds that runnable
                    // itself, so a newer pending reset keeps its reference.
                    if (mPendingReset == this) {
                        mPendingReset = null;
                    }
                    // Only a reset scheduled for IN_PROGRESS touches the spinner; resets for other
                    // statuses leave it as it is.
                    if (LABEL_REQUEST.equals("IN_PROGRESS")) {
                        mLoadingImage.clearAnimation();
                        mLoadingImage.setVisibility(View.GONE);
                    }

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                }
            };
        mHandler.postDelayed(mPendingReset, 5000);
    }
}
