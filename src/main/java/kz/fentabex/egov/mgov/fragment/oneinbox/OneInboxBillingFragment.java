/*
 * Lists billing records in a paged list, starting from the BillingInfo passed in the arguments.
 * Scrolling to the last row, while the adapter reports more pages, requests the next page and
 * appends it; the mLoading flag and the footer view are switched together, so only one page
 * request runs at a time. The options menu either opens a filter dialog over two fixed source
 * systems, or starts a mobile payment service pre-filled with the phone number and operator.
 * Choosing or removing a filter reloads page 1 and replaces the adapter data. Tapping a record
 * opens it in a web view fragment on the back stack.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.FiltersAdapter;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxBillingAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingRecord;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Filter;
import kz.fentabex.egov.mgov.model.oneinbox.v2.SourceSystem;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class OneInboxBillingFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static final String BILLING = "BILLING";
    public static final String DRAWABLE_ID = "DRAWABLE_ID";
    public static final String TITLE_ID = "TITLE_ID";

    private View mFooterView;
    private ListView mItemsListView;
    private BillingInfo mItems;
    private OneInboxBillingAdapter mAdapter;
    private CustomDialog mFiltersDialog;
    /**
     * True while a next-page request is in flight; onScroll checks it so that repeated scroll
     * events do not fire duplicate requests.
     */
    private boolean mLoading;
    /**
     * Currently selected source system; null means no filter, and it is passed as-is to every page
     * request.
     */
    private SourceSystem mFilter;
    private ArrayList<SourceSystem> mFilters;
    private TextView mTextViewTitle;

    public OneInboxBillingFragment() {
        // Required empty public constructor
    }

    public static OneInboxBillingFragment newInstance(BillingInfo items, int drawableId, int title) {
        OneInboxBillingFragment fragment = new OneInboxBillingFragment();
        Bundle args = new Bundle();
        args.putSerializable(BILLING, items);
        args.putInt(DRAWABLE_ID, drawableId);
        args.putInt(TITLE_ID, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItems = (BillingInfo) getArguments().getSerializable(BILLING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.one_inbox_billing_fragment, container, false);

        // Inflated without a parent because the ListView attaches it itself as a footer.
        mFooterView = inflater.inflate(R.layout.footer_processing, null);

        setHasOptionsMenu(true);
        mLoading = false;
        mAdapter = new OneInboxBillingAdapter(getActivity(), mItems);

        mTextViewTitle = (TextView) v.findViewById(R.id.title_text_view);

        mItemsListView = (ListView) v.findViewById(R.id.listViewItems);
        mItemsListView.setOnScrollListener(this);
        mItemsListView.setOnItemClickListener(this);
        mItemsListView.setEmptyView(v.findViewById(R.id.empty_text_view));
        // Adding the footer before setAdapter makes the list wrap the adapter for footers, so
        // startLoadingMoreNotifs can add it again later. It is removed right away so that it only
        // shows while a page loads.
        mItemsListView.addFooterView(mFooterView, null, false);
        mItemsListView.setAdapter(mAdapter);
        mItemsListView.removeFooterView(mFooterView);

        mFiltersDialog = new CustomDialog(getActivity(), 2);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TITLE_ID holds a string resource id, and DRAWABLE_ID holds a left drawable id; the zeros
        // leave the other three sides without a drawable.
        mTextViewTitle.setText(getArguments().getInt(TITLE_ID));
        mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt(DRAWABLE_ID), 0, 0, 0);
        // The list must exist before onFilterClick hands it to the dialog adapter.
        mFilters = BuildFilters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every request in the shared queue that carries the "oneinbox" tag.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Builds the two fixed filter choices, with ids 0 and 1. Only the kkText of each name is
     * filled, from localized string resources.
     */
    private ArrayList<SourceSystem> BuildFilters() {

        ArrayList<SourceSystem> filters = new ArrayList<>();

        SourceSystem ns = new SourceSystem();
        ns.id = 0;
        ns.code = "NOTIFICATION";
        ns.name = new MultiLanguageText();
        ns.name.kkText = getString(R.string.notification);

        SourceSystem otpt = new SourceSystem();
        otpt.id = 1;
        otpt.code = "OTP_AUTH";
        otpt.name = new MultiLanguageText();
        otpt.name.kkText = getString(R.string.service_to_send_codes);

        filters.add(ns);
        filters.add(otpt);

        return filters;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.one_inbox_billing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu ids not handled here return false without calling super.
        switch (item.getItemId()) {

            case R.id.filter:
                onFilterClick(item);
                return true;

            case R.id.action_payment_mobile_services:
                // The intent's activity bundle extra must already exist for the two puts below.
                // The phone number and operator always come from the BillingInfo given at
                // creation, not from data loaded later.
                Intent intent = ServiceListManager.getServiceIntentInternal(getActivity(), ServicePrefixEnum.K10_02.get());
                intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).putString(ExtrasUtils.EXTRA_PHONE_NUMBER, mItems.billingHistory.billingInfo.phoneNumber);
                intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).putString(ExtrasUtils.EXTRA_OPERATOR_NAME, mItems.billingHistory.billingInfo.operator);
                startActivity(intent);
                return true;
        }

        return false;
    }


    /**
     * Reloads from the first page with the current mFilter and replaces the adapter data. A modal
     * progress dialog blocks the screen until either callback dismisses it.
     */
    private void RefreshFilters() {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));

        // Passes 0L, the current time in milliseconds, and page number 1, which is the same slot
        // that onScroll fills with the next page.
        OneInboxData.V2BillingMessages(getActivity(), 0L,
                new Date().getTime(),
                1,
                mFilter,

            new Response.Listener<BillingInfo>() {
                @Override
                public void onResponse(BillingInfo response) {
                    mAdapter.setBillingData(response);
                    dialog.dismiss();
                }
            },

            new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     dialog.dismiss();
                     GlobalUtils.handleHttpError(getActivity(), error);
                 }
            }
        );
    }

    private void onFilterClick(MenuItem item) {
        // Returns early so that a second tap does not reconfigure the dialog while it is open.
        if (mFiltersDialog.isShowing()) {
            return;
        }

        mFiltersDialog.setTitle(R.string.title_filter_by);
        mFiltersDialog.setCloseButtonLabel(R.string.remove_filter);

        // The listeners are recreated on each open, and they read mFilter when clicked.
        mFiltersDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Reloads only when a filter was set; removing an absent filter just closes the
                // dialog.
                if (mFilter != null) {
                    mFilter = null;
                    RefreshFilters();
                }
                dialog.dismiss();
            }
        });

        mFiltersDialog.setItems(new FiltersAdapter(getActivity(), mFilters, mFilter), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares by code, so re-picking the active filter is a no-op. For example, if
                // mFilter is NOTIFICATION and the user taps NOTIFICATION, no request is sent and
                // the dialog only closes.
                if (mFilter == null || !mFilter.getCode().equals(((Filter) parent.getItemAtPosition(position)).getCode())) {
                    mFilter = (SourceSystem) parent.getItemAtPosition(position);
                    RefreshFilters();
                }

                mFiltersDialog.dismiss();
            }
        });

        mFiltersDialog.show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mLoading) {
            // The last row is visible when first plus visible equals total. For example, 10 + 5 =
            // 15 rows triggers a load if hasMore is true.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && mAdapter.hasMore()) {
                startLoadingMoreNotifs();
                // Requests the adapter's current page plus one, and the results are appended
                // rather than replacing the list.
                OneInboxData.V2BillingMessages(getActivity(), 0L,
                        new Date().getTime(),
                        mAdapter.getCurrentPage() + 1,
                        mFilter,

                        new Response.Listener<BillingInfo>() {
                            @Override
                            public void onResponse(BillingInfo response) {
                                stopLoadingMoreNotifs();
                                mAdapter.addBillingData(response);
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Clearing the flag on error lets the next scroll to the end retry
                                // the same page.
                                stopLoadingMoreNotifs();
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        }
                );
            }
        }
    }

    /**
     * Intentionally empty; paging is driven entirely by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void startLoadingMoreNotifs() {
        mLoading = true;
        // The footer row raises totalItemCount while loading, and mLoading keeps that from
        // retriggering a request.
        mItemsListView.addFooterView(mFooterView, null, false);
    }

    private void stopLoadingMoreNotifs() {
        mLoading = false;
        mItemsListView.removeFooterView(mFooterView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped BillingRecord in the web view fragment.
        changeFragment(OneInboxWebViewFragment.newInstance(((BillingRecord) parent.getItemAtPosition(position)), getActivity() ));
    }

    private void changeFragment(Fragment fragment) {
        // Replaces the container and adds to the back stack, so pressing back returns to this
        // list.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commit();
    }
}
