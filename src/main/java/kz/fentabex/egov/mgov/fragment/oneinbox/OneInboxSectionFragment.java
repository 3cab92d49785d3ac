/*
 * Shows one inbox section (appeal history, notifications or payment history) as a paged list with
 * search and, for appeal history, a source-system filter. The arguments from newInstance give the
 * section type, the title, the icon and the first page of items, and the adapter starts from that
 * page. Scrolling to the end appends the next page through GetMessages, or through searchQuery
 * while a query is active. A filter or query change reloads page 0 and replaces the adapter
 * contents. Tapping a row, or arriving with a push notification id in the arguments, fetches the
 * record, marks it as read on the server and then shows a detail fragment, with a progress dialog
 * in between.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.FiltersAdapter;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxListItemsAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.oneinbox.RecordInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Filter;
import kz.fentabex.egov.mgov.model.oneinbox.v2.InboxItem;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Messages;
import kz.fentabex.egov.mgov.model.oneinbox.v2.NotificationInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentHistoryInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.SourceSystems;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2BaseInboxItem;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Fragment which displays notification records for history of appeals, notifications and payments.
 * Records are in form of list and they can also be filtered.
 */
public class OneInboxSectionFragment<T extends V2BaseInboxItem> extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Defines which type of notification data is being displayed.
     */
    public enum OneInboxSectionFragmentType {
        /**
         * Constant names are matched against the item inboxType through valueOf, and the first two
         * are matched as literal strings against the push notification type in onViewCreated.
         */
        REQUEST_HISTORY,
        NOTIFICATION,
        PAYMENT_HISTORY
    }

    /**
     * Only stored in the arguments under ALERT_PUSH_TYPE by the five-argument newInstance.
     */
    public enum OneInboxAlertSectionPushType {
        NOTIFICATION_ALERTS,
        BROADCAST_ALERTS,
        DEFAULT
    }

    /**
     * Argument keys shared by newInstance and the lifecycle methods that read the bundle back.
     */
    private final static String TYPE = "TYPE";
    private final static String ALERT_PUSH_TYPE = "ALERT_PUSH_TYPE";
    private static final String TITLE_ID = "TITLE_ID";
    private static final String DRAWABLE_ID = "DRAWABLE_ID";
    private static final String ONE_INBOX_SECTION_ITEMS = "ONE_INBOX_SECTION_ITEMS";

    /**
     * Response code that the record-opening callbacks treat as "record not found", alongside a
     * null response or a null payload.
     */
    private static final int NOTIFICATION_NOT_FOUND_CODE = 101;

    /**
     * Initial list of records.
     */
    private Messages<T> mItems;

    /**
     * Used to display pagination progress bar.
     */
    private View mFooterView;

    /**
     * Adapter for list of records.
     */
    private OneInboxListItemsAdapter<T> mAdapter;

    /**
     * Indicates if data is being loaded from one of the callers.
     * This is used for determining should progress dialog be shown or should be dismissed.
     */
    private ArrayList<Boolean> mIsLoading;

    /**
     * Guards paging in onScroll: true from startLoadingMoreNotifs until stopLoadingMoreNotifs, so
     * only one next-page request runs at a time.
     */
    private boolean mLoading;

    /**
     * Progress dialog which indicates loading state while a record is being opened.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Switch which toggles views for progress bar and list of records.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * List view which displays list of records.
     */
    private ListView mItemsListView;

    /**
     * Text view which displays title of the section based on fragment arguments.
     **/
    private TextView mTextViewTitle;

    /**
     * Custom dialog to display filters.
     */
    private CustomDialog mFiltersDialog;

    /**
     * List of source system filters.
     * This list is fetched only for the "History of Appeals" section.
     */
    private ArrayList<?> mFilters;

    /**
     * Currently applied filter.
     */
    private Filter mFilter;

    /**
     * Indicates if "Filters" button in ActionBar should be shown.
     */
    private boolean mShowFilter;


    /**
     * Creates the new instance of the fragment.<br/>
     * Provides bundle arguments for the passed data.
     *
     * @param type        defines which type of section should be displayed
     */
    public static OneInboxSectionFragment<?> newInstance(OneInboxSectionFragmentType type, OneInboxAlertSectionPushType alertType, Messages<?> messages, int drawableRes, int titleRes) {
        // Same as the four-argument overload, plus the alert push type stored under
        // ALERT_PUSH_TYPE.
        OneInboxSectionFragment<?> fragment = new OneInboxSectionFragment<>();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        args.putSerializable(ALERT_PUSH_TYPE, alertType);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, messages);
        args.putInt(DRAWABLE_ID, drawableRes);
        args.putInt(TITLE_ID, titleRes);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, messages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the new instance of the fragment.<br/>
     * Provides bundle arguments for the passed data.
     *
     * @param type        defines which type of section should be displayed
     */
    public static OneInboxSectionFragment<?> newInstance(OneInboxSectionFragmentType type, Messages<?> messages, int drawableRes, int titleRes) {
        // The messages object is stored as a Serializable, so it must be serializable, and
        // onCreate later reads it back as the first page.
        OneInboxSectionFragment<?> fragment = new OneInboxSectionFragment<>();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, messages);
        args.putInt(DRAWABLE_ID, drawableRes);
        args.putInt(TITLE_ID, titleRes);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, messages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: T is whatever item type the Messages passed to newInstance holds, and a
        // mismatch only shows up later when items are used.
        mItems = (Messages<T>) getArguments().getSerializable(ONE_INBOX_SECTION_ITEMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_inbox_section, container, false);
        // Inflated without a parent because the list view owns it as a footer, added and removed
        // as paging starts and stops.
        mFooterView = inflater.inflate(R.layout.footer_processing, null);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mTextViewTitle = (TextView) view.findViewById(R.id.title_text_view);
        mItemsListView = (ListView) view.findViewById(R.id.listViewItems);
        // When the adapter reports no items, the list shows this view instead of an empty list.
        mItemsListView.setEmptyView(view.findViewById(R.id.empty_text_view));
        // The footer is added before setAdapter so that older Android releases accept later
        // addFooterView calls. It is removed right after, so it only appears while a next page
        // loads.
        mItemsListView.addFooterView(mFooterView, null, false);

        // The adapter starts from the items passed in the arguments, so the first page shows
        // without a network request.
        mAdapter = new OneInboxListItemsAdapter<>(getActivity(), this.mItems);
        mItemsListView.setAdapter(mAdapter);
        mItemsListView.removeFooterView(mFooterView);
        mItemsListView.setOnScrollListener(this);
        mItemsListView.setOnItemClickListener(this);
        mLoading = false;
        mShowFilter = false;
        setHasOptionsMenu(true);
        // Recreated on every view creation, so isLoading starts with no tracked loads.
        this.mIsLoading = new ArrayList<>();
        mSeachViewFocused = false;

        mFiltersDialog = new CustomDialog(getActivity(), 2);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title and left icon come from the resource ids passed to newInstance.
        mTextViewTitle.setText(getArguments().getInt(TITLE_ID));
        mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt(DRAWABLE_ID), 0, 0, 0);
        // Starts the filter fetch for appeal history. Other sections only update the filter menu
        // visibility.
        buildFilters();

        if (hasGCMNotification()) {
            String typeNotif = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            int idNotif = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            // Both push keys are removed before use, so hasGCMNotification is false when the view
            // is created again, for example on return from the back stack, and the record is not
            // reopened.
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);

            // Non-positive ids are dropped with no dialog shown.
            if (idNotif <= 0) return;

            // Position -1 marks the record as not coming from a list row, so MarkAsRead skips
            // updating a row. The read call uses this fragment's own section type, not a type from
            // an item.
            startLoadingNotif();
            if (typeNotif.equals("REQUEST_HISTORY")) {
                OpenHistoryOfAppeals(-1, idNotif, getTypeNotif());
            } else if (typeNotif.equals("NOTIFICATION")) {
                OpenAlert(-1, idNotif, getTypeNotif());
            } else {
                OpenPaymentNotification(-1, idNotif, getTypeNotif());
            }
        }
    }

    /**
     * Fills the list of filters.<br/>
     * Used in menu "History of Appeals" to filter list of records by source system.
     */
    private void buildFilters() {
        // For REQUEST_HISTORY, the filter menu item turns visible only after the source systems
        // arrive, so mFilters is set before onFilterClick can run.
        switch ((OneInboxSectionFragmentType) getArguments().getSerializable(TYPE)) {
            case REQUEST_HISTORY:
                OneInboxData.V2GetSourceSystemsFilter(getActivity(), new Response.Listener<SourceSystems>() {
                    @Override
                    public void onResponse(SourceSystems response) {
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again and pick up
                        // the new mShowFilter value.
                        mFilters = response.sourceSystemList;
                        mShowFilter = true;
                        getActivity().invalidateOptionsMenu();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
            case NOTIFICATION:
                // NOTIFICATION leaves mShowFilter as set in onCreateView, which is false.
                break;
            default:
                mShowFilter = false;
                getActivity().invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all queued requests tagged "oneinbox", so their Volley listeners are not called
        // after the fragment is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Indicates if app was opened from GCM notification.
     */
    public boolean hasGCMNotification() {
        // True only while the push id key is still in the arguments. onViewCreated removes it on
        // first use.
        return getArguments() != null && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
    }

    private OneInboxSectionFragmentType getTypeNotif() {
        // Section type passed to newInstance. It drives the request type, the click handling and
        // the detail fragment type.
        return (OneInboxSectionFragmentType) getArguments().getSerializable(TYPE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.one_inbox_filter, menu);
        // Hidden until buildFilters has loaded the source systems for appeal history.
        menu.findItem(R.id.filter).setVisible(mShowFilter);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_button));
        View closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the query by hand. Focus is requested first so the focus listener has set
                // mSeachViewFocused by the time the empty text reaches onQueryTextChange, and then
                // the unfiltered list is reloaded.
                EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                //Clear the text from EditText view
                et.requestFocus();
                et.setText("");
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Lets onQueryTextChange tell an empty query typed or cleared by the user from one
                // set while the view has no focus, which triggers no reload.
                mSeachViewFocused = hasFocus;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView. Searching already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query cancels pending "oneinbox" requests, ends any paging in
                // progress and loads page 0 of the search results, replacing the list.
                if (!newText.equals("")) {
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                    if (mLoading) stopLoadingMoreNotifs();
                    mSearchQuery = newText;
                    searchQuery(newText, 0, null);
                } else if (mSeachViewFocused) {
                    // Empty text with focus leaves search mode: pending search requests are
                    // cancelled, the query is cleared and page 0 of the plain list replaces the
                    // contents, with the progress child shown until the request ends.
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox_search");
                    if (mLoading) stopLoadingMoreNotifs();
                    mSearchQuery = null;
                    mViewSwitcher.setDisplayedChild(1);
                    GetMessages(0, new OnRequesEnd() {
                        @Override
                        public void onRequestFinished() {
                            mViewSwitcher.setDisplayedChild(0);
                        }
                    }, true);
                }
                return true;
            }


        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shows the filter dialog. Other items are left to other handlers by returning false.
            case R.id.filter:
                onFilterClick(item);
                return true;
            default:
                return false;
        }
    }

    private void onOpenConfirmationApproval() {
        // Pushes a OneInboxNotificationRecord built with a null argument through startFragment.
        startFragment(OneInboxNotificationRecord.newInstance(null));
    }

    /**
     * Completion callback for a page request. The request methods call it on both success and
     * error so callers can stop their loading state.
     */
    private interface OnRequesEnd {
        void onRequestFinished();
    }
    /**
     * A non-null, non-empty value puts the fragment in search mode: onScroll and RefreshFilters
     * then page through searchQuery instead of GetMessages.
     */
    private String mSearchQuery;
    private boolean mSeachViewFocused;

    /**
     * Fetches one page of 20 search results for the current section and filter. A null
     * onRequestEnd means a fresh search: it shows the progress child and replaces all items. A
     * non-null one means a next page: it updates the adapter page, appends the items and reports
     * back.
     */
    public void searchQuery(String query, final int page, final OnRequesEnd onRequestEnd) {
        if (onRequestEnd == null) {
            // The progress child is shown only for a fresh search. A next page relies on the list
            // footer instead.
            mViewSwitcher.setDisplayedChild(1);
        }

        OneInboxData.V2GetMessagesByQuery(getActivity(),
                mFilter, 20, page, getTypeNotif(), query
                , new Response.Listener<Messages<T>>() {

            @Override
            public void onResponse(Messages<T> response) {
                if (onRequestEnd == null) {
                    // Page 0 results replace the adapter contents as a whole.
                    mAdapter.setItems(response);
                    mViewSwitcher.setDisplayedChild(0);
                } else {
                    // Stores the page number from the response, which onScroll adds one to for the
                    // next request.
                    mAdapter.setCurrentPage(response.inboxContainer.currentPage);
                    mAdapter.addItems(response);
                    onRequestEnd.onRequestFinished();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both kinds of search return to the list view on error. A next page also
                // reports back through onRequestEnd.
                mViewSwitcher.setDisplayedChild(0);
                if (onRequestEnd != null) onRequestEnd.onRequestFinished();

                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void RefreshFilters() {
        mViewSwitcher.setDisplayedChild(1);
        // With a query active, the new filter is applied by running the same search again from
        // page 0.
        if (mSearchQuery != null && !mSearchQuery.equals("")) {
            searchQuery(mSearchQuery, 0, null);
        } else OneInboxData.V2GetMessages(getActivity(),
                mFilter, 20, 0, getTypeNotif()
                , new Response.Listener<Messages<T>>() {

            @Override
            public void onResponse(Messages<T> response) {
                // Page 0 with the new filter replaces everything loaded so far.
                mAdapter.setItems(response);
                mViewSwitcher.setDisplayedChild(0);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mViewSwitcher.setDisplayedChild(0);

                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Displays a dialog to choose the filter or remove applied filter.
     */
    private void onFilterClick(MenuItem item) {
        // Prevents stacking a second copy of the dialog on repeated taps.
        if (mFiltersDialog.isShowing()) return;

        mFiltersDialog.setTitle(R.string.title_filter_by);
        mFiltersDialog.setCloseButtonLabel(R.string.remove_filter);
        mFiltersDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Removes the filter
                if (mFilter != null) {
                    // The list is reloaded only when a filter was actually set. Otherwise the
                    // dialog just closes.
                    mFilter = null;
                    RefreshFilters();
                }
                mFiltersDialog.dismiss();
            }
        });
        // The adapter gets the current filter along with the list. mFilters is set by then because
        // the menu item only shows after the source systems load.
        mFiltersDialog.setItems(new FiltersAdapter(getActivity(), mFilters, mFilter), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Change appropriate filter
                if (mFilter == null || !mFilter.getCode().equals(((Filter) parent.getItemAtPosition(position)).getCode())) {
                    // Choosing the filter that is already applied (same code) only closes the
                    // dialog with no reload.
                    mFilter = (Filter) parent.getItemAtPosition(position);
                    RefreshFilters();
                }
                mFiltersDialog.dismiss();
            }
        });
        mFiltersDialog.show();
    }

    /**
     * Loads one page of 20 items for the current filter and section. It replaces or appends per
     * replaceItems. onRequestEnd must not be null, since both the success and error paths call it.
     */
    private void GetMessages(final int page, final OnRequesEnd onRequestEnd, final boolean replaceItems) {
        OneInboxData.V2GetMessages(getActivity(),
                mFilter, 20, page,
                (OneInboxSectionFragmentType) getArguments().getSerializable(TYPE)
                , new Response.Listener<Messages<T>>() {

            @Override
            public void onResponse(Messages<T> response) {
                // The adapter page is updated before the items so onScroll computes the next page
                // from this response.
                mAdapter.setCurrentPage(response.inboxContainer.currentPage);
                if (replaceItems)
                    mAdapter.setItems(response);
                else mAdapter.addItems(response);
                onRequestEnd.onRequestFinished();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestEnd.onRequestFinished();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more when not already loading, the last row is visible and the adapter holds fewer
        // items than the total. For example, firstVisibleItem 12 plus visibleItemCount 8 equals
        // totalItemCount 20; with an adapter count of 20 and a total of 45, page getCurrentPage()
        // + 1 is requested.
        if (!mLoading && firstVisibleItem + visibleItemCount == totalItemCount && mAdapter.getCount() < mAdapter.getTotalCount()) {
            if (mSearchQuery != null && !mSearchQuery.equals("")) {
                // The footer goes on and mLoading is set before the request, so scroll events
                // during the request do not start another one.
                startLoadingMoreNotifs();
                searchQuery(mSearchQuery, mAdapter.getCurrentPage() + 1, new OnRequesEnd() {
                    @Override
                    public void onRequestFinished() {
                        stopLoadingMoreNotifs();
                    }
                });
            } else {
                startLoadingMoreNotifs();
                GetMessages(mAdapter.getCurrentPage() + 1, new OnRequesEnd() {
                    @Override
                    public void onRequestFinished() {
                        stopLoadingMoreNotifs();
                    }
                }, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void startLoadingMoreNotifs() {
        mLoading = true;
        // Shows the progress footer under the last row. mLoading gates both this and the onScroll
        // check.
        mItemsListView.addFooterView(mFooterView, null, false);
    }

    private void stopLoadingMoreNotifs() {
        mLoading = false;
        mItemsListView.removeFooterView(mFooterView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a row in any section shows the progress dialog first. The open methods dismiss
        // it on failure, or MarkAsRead dismisses it after the read call.
        InboxItem<T> item = (InboxItem<T>) parent.getItemAtPosition(position);
        switch (getTypeNotif()) {
            case REQUEST_HISTORY:
                startLoadingNotif();
                OpenHistoryOfAppeals(position, item);
                break;
            case NOTIFICATION:
                startLoadingNotif();
                OpenAlert(position, item);
                break;
            case PAYMENT_HISTORY:
                startLoadingNotif();
                OpenPaymentNotification(position, item);
                break;
        }
    }

    /**
     * Opens the appropriate record in the history of appeals section.
     */
    private void OpenHistoryOfAppeals(final int position, final InboxItem<T> item) {
        // The id comes from the item content, and the read type from the item inboxType. valueOf
        // throws IllegalArgumentException if that string matches no constant name.
        OpenHistoryOfAppeals(position, item.content.getID(), OneInboxSectionFragmentType.valueOf(item.inboxType));
    }

    private void OpenHistoryOfAppeals(final int position, final long id, final OneInboxSectionFragmentType type) {
        OneInboxData.V2GetHistoryDetailRecord(getActivity(), id, new Response.Listener<RecordInfo>() {
            @Override
            public void onResponse(RecordInfo response) {
                // The null checks come first, so responseInfo is read only when the response and
                // its history are present. Any of the three cases ends the dialog and shows a
                // not-found message with no navigation.
                if (response == null || response.requestHistory == null || response.responseInfo.code == NOTIFICATION_NOT_FOUND_CODE) {
                    stopLoadingNotif();
                    GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                } else {
                    // Display the record and mark it as read
                    MarkAsRead(position, id, type, OneInboxItemDetails.newInstance(getTypeNotif(), response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Opens the appropriate record in the payment history section.
     */
    private void OpenPaymentNotification(final int position, final InboxItem<T> item) {
        // Same resolution as the appeal overload: the content id and the inboxType are mapped
        // through valueOf.
        OpenPaymentNotification(position, item.content.getID(), OneInboxSectionFragmentType.valueOf(item.inboxType));
    }

    private void OpenPaymentNotification(final int position, final long id, final OneInboxSectionFragmentType type) {
        OneInboxData.V2GetPaymentRecord(getActivity(), id, new Response.Listener<PaymentHistoryInfo>() {
            @Override
            public void onResponse(PaymentHistoryInfo response) {
                // Same not-found handling as appeal history, checking paymentHistory instead.
                if (response == null || response.paymentHistory == null || response.responseInfo.code == NOTIFICATION_NOT_FOUND_CODE) {
                    stopLoadingNotif();
                    GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                } else {
                    MarkAsRead(position, id, type, OneInboxItemDetails.newInstance(getTypeNotif(), response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Opens the appropriate record in the notifications section.
     */
    private void OpenAlert(final int position, final InboxItem<T> item) {
        // Resolves the id and the section type from the tapped item as the other overloads do.
        OpenAlert(position, item.content.getID(), OneInboxSectionFragmentType.valueOf(item.inboxType));
    }

    private void OpenAlert(final int position, final long id, final OneInboxSectionFragmentType type) {
        OneInboxData.V2GetNotificationRecord(getActivity(), id, new Response.Listener<NotificationInfo>() {
            @Override
            public void onResponse(NotificationInfo response) {
                // Same not-found handling, checking notification. A found record opens in a web
                // view fragment instead of the details fragment.
                if (response == null || response.notification == null || response.responseInfo.code == NOTIFICATION_NOT_FOUND_CODE) {
                    stopLoadingNotif();
                    GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                } else {
                    MarkAsRead(position, id, type, OneInboxWebViewFragment.newInstance(getActivity(), response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Marks current notification as read on the server and opens the given fragment.
     *
     * @param position Position of the read notification in the list.
     * @param id Id of the notification.
     * @param type Section type of the notification.
     * @param fragment Fragment to be opened only on the successful call.
     */
    private void MarkAsRead(final int position, long id, OneInboxSectionFragmentType type, final Fragment fragment) {
        // The navigation waits for the server call, so a failed read call shows an HTTP error and
        // the record stays unopened.
        OneInboxData.V2MarkNotifAsRead(getActivity(), type, id, true, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                stopLoadingNotif();

                // Set current item state as "Read" if response code is OK, i.e. "100".
                if (position != -1) {
                    // Code 100 is passed as the read state. Any other code still opens the
                    // fragment but passes false for the row. Position -1 (push-opened records)
                    // skips the row update.
                    mAdapter.markAsRead(position, response.code == 100);
                }
                startFragment(fragment);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void startFragment(Fragment fragment) {
        // Replaces the shared container and adds to the back stack, so Back returns to this list.
        // commitAllowingStateLoss lets the commit run from network callbacks that can arrive after
        // the state is saved.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void startLoadingNotif() {
        // The dialog is kept in a field so stopLoadingNotif can dismiss it. Each call replaces the
        // previous reference.
        mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
        mLoadingDialog.show();
    }

    /**
     * Appends a loading flag and returns its index in mIsLoading.
     */
    private int addToLoading(boolean val) {
        mIsLoading.add(val);
        return mIsLoading.size() - 1;
    }

    /**
     * Dismisses the loading dialog unless a tracked load is still in progress.
     */
    private void stopLoadingNotif() {
        // The dialog stays up while any entry in mIsLoading is true.
        if (!isLoading()) mLoadingDialog.dismiss();
    }

    /**
     * Checks whether any tracked load is still in progress.
     */
    private boolean isLoading() {
        // An empty list yields false, so with no tracked loads the dialog is always dismissed.
        for (Boolean val : mIsLoading) {
            if (val) return true;
        }
        return false;
    }

}
