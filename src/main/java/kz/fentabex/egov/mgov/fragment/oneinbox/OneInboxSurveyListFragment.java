/*
 * Shows a sectioned list of surveys under three tabs (published, archived and personal), built
 * from a SurveyListBuilder array passed in through the fragment arguments and indexed by the
 * status enum's ordinal. Tab clicks re-render from that array. Refresh and the filter dialog send
 * three requests whose SurveyDataListHandler callbacks write back into the same array, counting
 * replies so the list is redrawn only once, after the last one. A ViewSwitcher shows child 0 while
 * data is pending and child 1 once it is shown, and tab clicks check it to avoid rendering
 * mid-load. Tapping a survey, or a survey id arriving as a GCM notification argument, loads its
 * full details and replaces this fragment with OneInboxSurveyFragment on the back stack.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxSurveySectionAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyPropertyTypesBuilder;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class OneInboxSurveyListFragment extends BaseFragment implements View.OnClickListener, OneInboxSurveySectionAdapter.SurveyClickListenerInterface {
    private static final String FULL_MODE = "full";

    /**
     * Argument keys for the builder array and the section icon; both are read back from
     * getArguments() in onCreate and onCreateView.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_SECTIONS_DATA";
    private static final String EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_ICON_ID";

    private TextView mErrorTextView;
    private TextView mActiveTabTextView;
    private TextView mArchiveTabTextView;
    private TextView mUserSurveysTabTextView;
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;

    private MGOVPicker mCategoryPicker;
    private CustomDialog mCategoryCustomDialog;
    private MGOVPicker mGovernmentAgenciesPicker;
    private CustomDialog mGovernmentAgenciesCustomDialog;
    private ProgressDialog mProgressDialog;
    private Dialog mFilterOptionsDialog;
    private FilterDialogHandler mDialogListenerHandler;

    /**
     * Tab currently selected; the last network reply renders this tab, so a tab clicked during
     * loading is still honoured.
     */
    private OneInboxSurveyListFragmentStatusType mCurrentTab;
    /**
     * One entry per status type, indexed by OneInboxSurveyListFragmentStatusType ordinal, so it
     * must hold at least three entries; entries may be null.
     */
    private SurveyListBuilder[] mSurveyListBuilder;
    /**
     * Number of survey-list replies (success or error) received since the last refresh started;
     * reset to 0 by requestSurveyData.
     */
    private int mSurveyListBuilderCounter;
    /**
     * Set by any failed survey-list reply in the current refresh round, so the final reply shows
     * an error instead of the list.
     */
    private boolean mSurveyListBuilderErrorOccurred;

    /**
     * The array is stored as a Serializable and recovered in onCreate; the icon id is applied as
     * the left drawable of the title.
     */
    public static OneInboxSurveyListFragment newInstance(SurveyListBuilder[] builders, int iconId) {
        OneInboxSurveyListFragment fragment = new OneInboxSurveyListFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA, builders);
        args.putInt(EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID, iconId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later refreshes overwrite entries of this array in place, so the fragment keeps its
        // newest data here rather than in the arguments.
        mSurveyListBuilder = (SurveyListBuilder[]) getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_SECTIONS_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_inbox_survey_list, container, false);

        // Set the picture of the section
        TextView mShopTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mShopTitleTextView.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt(EXTRA_ONE_INBOX_SURVEY_SECTIONS_ICON_ID), 0, 0, 0);

        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);
        mListView = (ListView) view.findViewById(R.id.one_inbox_survey_listview);
        // When the adapter reports no rows, the ListView shows mErrorTextView instead, with the
        // tab-specific text set in fillCurrentTabContent.
        mListView.setEmptyView(mErrorTextView);

        // Initialize ViewSwitcher and the tabs, and add the tab listeners
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        mActiveTabTextView = (TextView) view.findViewById(R.id.active_tab_text_view);
        mActiveTabTextView.setOnClickListener(this);
        mUserSurveysTabTextView = (TextView) view.findViewById(R.id.user_surveys_tab_text_view);
        mUserSurveysTabTextView.setOnClickListener(this);
        mArchiveTabTextView = (TextView) view.findViewById(R.id.archive_tab_text_view);
        mArchiveTabTextView.setOnClickListener(this);

        // Initialize Dialogs
        mFilterOptionsDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_filter);

        // Both picker dialogs must exist before FilterDialogHandler is built below, because its
        // constructor immediately starts requests whose callbacks use them.
        mCategoryCustomDialog = new CustomDialog(getActivity(), 2);
        mCategoryPicker = (MGOVPicker) mFilterOptionsDialog.findViewById(R.id.category_picker);
        mCategoryPicker.bindDialog(mCategoryCustomDialog);
        mGovernmentAgenciesCustomDialog = new CustomDialog(getActivity(), 2);
        mGovernmentAgenciesPicker = (MGOVPicker) mFilterOptionsDialog.findViewById(R.id.government_agencies_picker);
        mGovernmentAgenciesPicker.bindDialog(mGovernmentAgenciesCustomDialog);
        // Constructing the handler fetches the category and agency lists and resets both filter
        // ids to empty strings.
        mDialogListenerHandler = new FilterDialogHandler();
        ((ButtonWithLoader) mFilterOptionsDialog.findViewById(R.id.apply_filter_button)).setOnClickListener(mDialogListenerHandler);
        ((ButtonWithLoader) mFilterOptionsDialog.findViewById(R.id.clean_filter_button)).setOnClickListener(mDialogListenerHandler);

        // The initial render uses the builder array from the arguments, with no network call.
        mCurrentTab = OneInboxSurveyListFragmentStatusType.PUBLISHED;
        fillCurrentTabContent(mCurrentTab);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case greys out the other two tabs and highlights the clicked one, then records the
        // tab; if the switcher shows child 0 a refresh is pending, so rendering is left to the
        // last reply, which reads mCurrentTab.
        switch (v.getId()) {
            case R.id.active_tab_text_view:
                changeTabColorScheme(mArchiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mUserSurveysTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) v, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.PUBLISHED;
                if (mViewSwitcher.getDisplayedChild() == 0) break;
                fillCurrentTabContent(mCurrentTab);
                break;
            case R.id.user_surveys_tab_text_view:
                changeTabColorScheme(mActiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mArchiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) v, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.PERSONAL;
                if (mViewSwitcher.getDisplayedChild() == 0) break;
                fillCurrentTabContent(mCurrentTab);
                break;
            case R.id.archive_tab_text_view:
                changeTabColorScheme(mActiveTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme(mUserSurveysTabTextView, R.color.gray_light, R.color.white);
                changeTabColorScheme((TextView) v, R.color.white, R.color.gray_light);
                mCurrentTab = OneInboxSurveyListFragmentStatusType.ARCHIVED;
                if (mViewSwitcher.getDisplayedChild() == 0) break;
                fillCurrentTabContent(mCurrentTab);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enables the filter and refresh menu items inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        // The notification id is removed from the arguments once read, so recreating the view (for
        // example on returning from the back stack) does not open the same survey again.
        if (hasGCMNotification()) {
            int id = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            if (id > 0)
                openSurveyItem(id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels pending requests tagged "oneinbox" so their callbacks do not run against a view
        // that no longer exists.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.one_inbox_survey_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                displayFilterOptions();
                break;
            // Refresh repeats the last request type: unfiltered when isFilterCleaned reports true,
            // otherwise filtered by the ids stored in the filter handler.
            case R.id.action_refresh:
                if (mDialogListenerHandler.isFilterCleaned())
                    requestSurveyData();
                else requestSurveyData(mDialogListenerHandler.mCategoryId, mDialogListenerHandler.mGovernmentAgencyId);
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ones.
        return true;
    }

    @Override
    public void displaySurveyDetailedInformation(long id) {
        openSurveyItem(id);
    }

    /**
     * Shows a blocking progress dialog, requests the survey in "full" mode, and on success opens
     * it; a null body is treated as a server fault. Both callbacks dismiss the progress dialog
     * first so it never stays on screen.
     */
    private void openSurveyItem(long id) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        OneInboxData.V2GetSurveyDetailedInformation(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, id, FULL_MODE, new Response.Listener<SurveyListBuilder.SurveyDetailedInfo>() {
            @Override
            public void onResponse(SurveyListBuilder.SurveyDetailedInfo surveyDetailedInfo) {
                mProgressDialog.dismiss();

                if (surveyDetailedInfo == null) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    return;
                }

                // The detail fragment replaces this one inside R.id.container and is added to the
                // back stack, so Back returns to the list.
                changeFragment(OneInboxSurveyFragment.newInstance(surveyDetailedInfo));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();

                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

	private boolean hasGCMNotification() {
        return getArguments() != null && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
    }

    /**
     * Builds a title-less dialog from a layout; the filter dialog's pickers and buttons are looked
     * up through it in onCreateView.
     */
    private Dialog createCustomMessageDialog(int layoutResId) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);

        return dialog;
    }

    /**
     * Sets a tab's background and text colour from colour resources; onClick swaps the two colours
     * between the selected and unselected tabs.
     */
    private void changeTabColorScheme(TextView textView, int bgResId, int textColorResId) {
        textView.setBackgroundColor(getResources().getColor(bgResId));
        textView.setTextColor(getResources().getColor(textColorResId));
    }

    private void changeFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Switches to the pending child, installs the tab-specific empty message and adapter, then
     * switches back to child 1 within the same call.
     */
    private void fillCurrentTabContent(OneInboxSurveyListFragmentStatusType type) {
        mViewSwitcher.setDisplayedChild(0);
        switch (type) {
            case PUBLISHED:
                mErrorTextView.setText(getString(R.string.active_tab_not_found_error_message));
                // For example PUBLISHED has ordinal 0, so it reads mSurveyListBuilder[0]; ARCHIVED
                // reads 1 and PERSONAL reads 2.
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.PUBLISHED.ordinal()]);
                break;
            case ARCHIVED:
                mErrorTextView.setText(getString(R.string.archive_tab_not_found_error_message));
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.ARCHIVED.ordinal()]);
                break;
            case PERSONAL:
                mErrorTextView.setText(getString(R.string.user_surveys_tab_not_found_error_message));
                prepareSectionData(mSurveyListBuilder[OneInboxSurveyListFragmentStatusType.PERSONAL.ordinal()]);
                break;
        }
        mViewSwitcher.setDisplayedChild(1);
    }

    private void prepareSectionData(SurveyListBuilder surveyListBuilder) {
        // A null builder or an empty survey array gets an adapter with null data, which leaves the
        // list to its empty view.
        if (surveyListBuilder == null || surveyListBuilder.getSurveys().length == 0) {
            mListView.setAdapter(new OneInboxSurveySectionAdapter(getActivity(), null, OneInboxSurveyListFragment.this));
            return;
        }

        OneInboxSurveySectionAdapter adapter = new OneInboxSurveySectionAdapter(getActivity(), surveyListBuilder.getSurveys(), this);
        mListView.setAdapter(adapter);
    }

    private void displayFilterOptions() {
        mFilterOptionsDialog.show();
    }

    /**
     * Unfiltered refresh: the two non-personal types go through the section list request and
     * PERSONAL through the personal request, giving three replies in all, each with its own
     * handler that knows which slot to fill.
     */
    private void requestSurveyData() {
        // Since we request 3 requests, the listener of it will be called 3 times,
        // in order to get correct structure of data we need to save them, and reject
        // calling unnecessary calls for functions.
        mSurveyListBuilderCounter = 0;
        mSurveyListBuilderErrorOccurred = false;

        // Child 0 marks the refresh as pending; tab clicks then only record the tab, and the
        // handler of the last reply switches back to child 1.
        mViewSwitcher.setDisplayedChild(0);

        // Send request for ACTIVE/ARCHIVE tabs
        for (OneInboxSurveyListFragmentStatusType type : OneInboxSurveyListFragmentStatusType.values()) {
            if (type == OneInboxSurveyListFragmentStatusType.PERSONAL) continue;

            SurveyDataListHandler handler = new SurveyDataListHandler(type);
            OneInboxData.V2GetSurveySectionListDetails(getActivity(), type, OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, handler, handler);
        }

        // Send request for USER SURVEY tab
        SurveyDataListHandler handler = new SurveyDataListHandler(OneInboxSurveyListFragmentStatusType.PERSONAL);
        OneInboxData.V2GetSurveySectionPersonalDetails(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, handler, handler);
    }

    /**
     * Same three-request round as the unfiltered version, passing the category and agency ids as
     * filters to both request kinds.
     */
    private void requestSurveyData(String categoryId, String governmentAgencyId) {
        mSurveyListBuilderCounter = 0;
        mSurveyListBuilderErrorOccurred = false;

        mViewSwitcher.setDisplayedChild(0);

        for (OneInboxSurveyListFragmentStatusType type : OneInboxSurveyListFragmentStatusType.values()) {
            if (type == OneInboxSurveyListFragmentStatusType.PERSONAL) continue;

            SurveyDataListHandler handler = new SurveyDataListHandler(type);
            OneInboxData.V2GetSurveySectionListDetails(getActivity(), type, OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, categoryId, governmentAgencyId, handler, handler);
        }

        SurveyDataListHandler handler = new SurveyDataListHandler(OneInboxSurveyListFragmentStatusType.PERSONAL);
        OneInboxData.V2GetSurveySectionPersonalDetails(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, categoryId, governmentAgencyId, handler, handler);
    }

    /**
     * Receives one survey-list reply for a single status type and stores it in that type's slot.
     * Completion is detected by counting: with a three-entry array the reply seen while the
     * counter is 2 is the last, whichever type it belongs to.
     */
    private class SurveyDataListHandler implements Response.ErrorListener, Response.Listener<SurveyListBuilder> {
        private final OneInboxSurveyListFragmentStatusType mStatusType;

        public SurveyDataListHandler(OneInboxSurveyListFragmentStatusType statusType) {
            mStatusType = statusType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A reply that arrives after the fragment is detached is ignored and not counted.
            if (getActivity() == null) return;

            mSurveyListBuilderErrorOccurred = true;
            // On the last reply only, the error dialog is shown and the switcher leaves the
            // pending state; earlier errors just set the flag.
            if (mSurveyListBuilderCounter == mSurveyListBuilder.length - 1) {
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                mViewSwitcher.setDisplayedChild(1);
            }
            mSurveyListBuilderCounter++;
        }

        @Override
        public void onResponse(SurveyListBuilder surveyLists) {
            if (getActivity() == null) return;

            // The slot is written even when another request failed, so successful data from a
            // failed round still replaces the old data.
            mSurveyListBuilder[mStatusType.ordinal()] = surveyLists;
            if (mSurveyListBuilderCounter == mSurveyListBuilder.length - 1) {
                // If any reply in this round failed, the list is not redrawn; the error dialog
                // appears and the previous adapter stays on screen.
                if (mSurveyListBuilderErrorOccurred) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
                else {
                    if (mSurveyListBuilder != null)
                        prepareSectionData(mSurveyListBuilder[mCurrentTab.ordinal()]);
                    else prepareSectionData(null);
                }
                mViewSwitcher.setDisplayedChild(1);
            }
            // Incremented after the check, so a counter of 0, 1 and 2 corresponds to the first,
            // second and third reply.
            mSurveyListBuilderCounter++;
        }
    }

    /**
     * Holds the selected filter ids as strings, handles the apply and clear buttons of the filter
     * dialog, and acts as the close listener passed to the error dialogs for failed category or
     * agency loads.
     */
    private class FilterDialogHandler implements View.OnClickListener, CustomDialog.OnCloseClickListener {
        public String mCategoryId;
        public String mGovernmentAgencyId;

        public FilterDialogHandler() {
            initializeDialogMessageBox();
        }

        /**
         * Apply sends a filtered refresh with the current ids; clear first resets both ids to
         * empty strings, then sends an unfiltered refresh.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.apply_filter_button:
                    mFilterOptionsDialog.dismiss();
                    requestSurveyData(mCategoryId, mGovernmentAgencyId);
                    break;
                case R.id.clean_filter_button:
                    mFilterOptionsDialog.dismiss();
                    cleanSearchContent();
                    requestSurveyData();
                    break;
            }
        }

        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            mFilterOptionsDialog.dismiss();
        }

        public boolean isFilterCleaned() {
            // Both ids start as empty strings and only become non-empty when an item is picked, so
            // the unfiltered request is used until both a category and an agency are chosen.
            return mCategoryId.isEmpty() | mGovernmentAgencyId.isEmpty();
        }

        /**
         * The two list requests are only started here; their callbacks fill the picker dialogs
         * later, while the ids are cleared at once.
         */
        private void initializeDialogMessageBox() {
            getCategoriesAvailable();
            getGovernmentAgenciesAvailable();

            cleanSearchContent();
        }

        private void cleanSearchContent() {
            mCategoryId = "";
            mGovernmentAgencyId = "";
        }

        /**
         * Shows a loader on the category dialog's close button until the list arrives, then fills
         * the dialog with items; picking one shows it in the picker and stores its numeric id as a
         * decimal string.
         */
        private void getCategoriesAvailable() {
            mCategoryCustomDialog.getCloseButton().toggleLoader(true);
            OneInboxData.V2GetSurveySectionCategoryTypesAvailable(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, new Response.Listener<ArrayList<SurveyPropertyTypesBuilder>>() {
                        @Override
                        public void onResponse(ArrayList<SurveyPropertyTypesBuilder> response) {
                            if (getActivity() == null) return;

                            mCategoryCustomDialog.getCloseButton().toggleLoader(false);
                            // An empty or missing list counts as a server fault: all "oneinbox"
                            // requests are cancelled and an error dialog is shown whose close also
                            // dismisses the filter dialog.
                            if (response == null || response.size() == 0) {
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), FilterDialogHandler.this);
                                return;
                            }

                            // The response is copied into a raw List to pass it to the dialog's
                            // item setter.
                            mCategoryCustomDialog.setItems((List) new ArrayList(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                                    SurveyPropertyTypesBuilder s = (SurveyPropertyTypesBuilder) av.getItemAtPosition(position);
                                    mCategoryPicker.setText(s.toString());
                                    mCategoryId = Long.toString(s.id);
                                    mCategoryCustomDialog.dismiss();
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null) return;

                            // A failed request also cancels the other "oneinbox" requests before
                            // the HTTP error is reported.
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                            mCategoryCustomDialog.getCloseButton().toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error, FilterDialogHandler.this);
                        }
                    });
        }

        /**
         * Mirrors getCategoriesAvailable for the government agency picker, storing the chosen
         * agency's id in mGovernmentAgencyId.
         */
        private void getGovernmentAgenciesAvailable() {
            mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(true);
            OneInboxData.V2GetSurveySectionGovernmentAgenciesAvailable(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, new Response.Listener<ArrayList<SurveyPropertyTypesBuilder>>() {
                        @Override
                        public void onResponse(ArrayList<SurveyPropertyTypesBuilder> response) {
                            if (getActivity() == null) return;

                            mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(false);
                            // Empty or missing agency lists are handled like empty category lists.
                            if (response == null || response.size() == 0) {
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), FilterDialogHandler.this);
                                return;
                            }

                            mGovernmentAgenciesCustomDialog.setItems((List) new ArrayList(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                                    SurveyPropertyTypesBuilder s = (SurveyPropertyTypesBuilder) av.getItemAtPosition(position);
                                    mGovernmentAgenciesPicker.setText(s.toString());
                                    mGovernmentAgencyId = Long.toString(s.id);
                                    mGovernmentAgenciesCustomDialog.dismiss();
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null) return;

                            // As with categories, a failure cancels all "oneinbox" requests and
                            // reports the error with this handler as the close listener.
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                            mGovernmentAgenciesCustomDialog.getCloseButton().toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error, FilterDialogHandler.this);
                        }
                    });
        }
    }

    /**
     * The declaration order sets each constant's ordinal, which indexes mSurveyListBuilder and
     * matches the three tabs.
     */
    public enum OneInboxSurveyListFragmentStatusType {
        PUBLISHED,
        ARCHIVED,
        PERSONAL
    }

    /**
     * Language passed to every OneInboxData request; the code here always uses DEFAULT_TYPE.
     */
    public enum OneInboxSurveyListFragmentLanguageType {
        ENGLISH_TYPE,
        RUSSIAN_TYPE,
        KASAK_TYPE,
        DEFAULT_TYPE
    }
}
