/*
 * Shows the user's electronic storage as a header with storage details above a paged list of
 * documents, with actions to upload, preview and filter. On start, two requests run side by side:
 * one for storage info and one for the first document page. display() reveals the list only after
 * both have answered. More pages load as the list asks for them, and every page request uses
 * documentFilter. filter(DocumentFilter) swaps in a new filter and reloads into an emptied list.
 * The filter dialog opens from the options menu.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ElectronicStorageActivity;
import kz.fentabex.egov.mgov.adapters.ElectronicDocumentsAdapter;
import kz.fentabex.egov.mgov.components.FloatingActionButton;
import kz.fentabex.egov.mgov.components.ListViewLoadMore;
import kz.fentabex.egov.mgov.logic.personal_dossie.ElectronicStorageData;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFile;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFilter;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentsListInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorageInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class ElectronicStorageFragment
        extends BaseElectronicStorageFragment
        implements AdapterView.OnItemClickListener,
        ListViewLoadMore.OnLoadMoreListener {

    private static final String TAG = "ElectronicStorage";

    /**
     * Child indices in the ViewFlipper: 1 is the progress view and 0 is the data view.
     */
    private int VIEW_PROGRESS = 1;
    private int VIEW_DATA = 0;

    private ListViewLoadMore mListView;
    private ElectronicDocumentsAdapter documentsAdapter;
    private View mHeaderView;
    /**
     * Set once the first documents answer arrives; together with mElectronicStorageInfo it gates
     * display().
     */
    private boolean initialDocumentsReceived;
    private ViewFlipper mSwitcher;
    /**
     * Filled by requestInitial; the header and add-file clicks read its storage.
     */
    private ElectronicStorageInfo mElectronicStorageInfo;
    private DocumentFilter documentFilter;
    private FloatingActionButton mAddFileButton;
    private TextView mEmptyView;

    public static ElectronicStorageFragment newInstance() {
        ElectronicStorageFragment fragment = new ElectronicStorageFragment();
        return fragment;
    }

    public ElectronicStorageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentsAdapter = new ElectronicDocumentsAdapter(getActivity());
        setHasOptionsMenu(true);
        documentFilter = new DocumentFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_electronic_storage, container, false);
        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        mHeaderView = inflater.inflate(R.layout.header_electronic_storage, null);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_text_view);
        mListView = (ListViewLoadMore) rootView.findViewById(R.id.listViewFiles);
        documentsAdapter.clear();
        mListView.setAdapter(documentsAdapter);
        mAddFileButton = (FloatingActionButton) rootView.findViewById(R.id.add_file);

        // The header is added as not selectable and shifts list positions by one, which
        // onItemClick has to allow for.
        mListView.addHeaderView(mHeaderView, null, false);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ElectronicStorageActivity)getActivity())
                        .openElectronicStorageInformationFragment(
                                mElectronicStorageInfo.storage);
            }
        });
        mAddFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ElectronicStorageActivity)getActivity())
                        .openElectronicStorageDocumentUpload(mElectronicStorageInfo.storage);
            }
        });

        mListView.setOnLoadMoreListener(this);
        mListView.setOnItemClickListener(this);
        // The progress view stays until display() sees both initial answers.
        mSwitcher.setDisplayedChild(VIEW_PROGRESS);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_electronic_storage_documents, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.filter:
                filter();
                break;
        }
        // The filter item still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any earlier dialog with the same tag is removed first, so only one filter dialog is shown.
     * Adding the transaction to the back stack lets the back button close it.
     */
    private void filter() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment = new ElectronicStorageFilterDialogFragment();
        newFragment.show(ft, "dialog");
    }

    /**
     * Storage info and the first page are requested in parallel. display() runs after each answer
     * but acts only once both are in, whichever arrives last.
     */
    private void requestInitial() {
        ElectronicStorageData.GetElectronicStorageInfo(getActivity(), new Response.Listener<ElectronicStorageInfo>() {
            @Override
            public void onResponse(ElectronicStorageInfo response) {
                mElectronicStorageInfo = response;
                display();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
        requestDocuments();
    }

    private void requestDocuments() {

        // Requests a page when the list is empty or the stored page differs from the max page;
        // otherwise it only ends the load-more state. The page requested is the stored page plus
        // one, and the stored value is the answer's page plus one.
        if (documentsAdapter.isEmpty() || documentsAdapter.getPage() != documentsAdapter.getMaxPage()) {
            int page = documentsAdapter.getPage() + 1;

            ElectronicStorageData.GetDocumentsListFiltered(getActivity(), page,
                    documentFilter.start, documentFilter.end,
                    documentFilter.generated, documentFilter.uploaded,
                    documentFilter.type, new Response.Listener<DocumentsListInfo>() {
                @Override
                public void onResponse(DocumentsListInfo response) {
                    // Code 100 appends the records and stores the page and max page. Code 101
                    // empties the list and shows the empty text. Both mark the first answer as
                    // received.
                    if (response.responseInfo.code == 100) {
                        documentsAdapter.add(response.myDocuments.documentRecordList);
                        documentsAdapter.setPage(response.myDocuments.page + 1);
                        documentsAdapter.setMaxPage(response.myDocuments.maxPage);
                        initialDocumentsReceived = true;
                        display();
                    }else if(response.responseInfo.code == 101){
                        documentsAdapter.clear();
                        documentsAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        initialDocumentsReceived = true;
                        display();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalUtils.handleHttpError(getActivity(), error);
                    // On error the data view is shown and load-more is ended, so the list does not
                    // stay in its loading state.
                    mSwitcher.setDisplayedChild(VIEW_DATA);
                    mListView.onLoadMoreComplete();
                }
            });
        }else{
            mListView.onLoadMoreComplete();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the activity exists, since both requests and the error handler take
        // getActivity().
        requestInitial();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_electronic_storage);
    }

    private void display(){
        // Both initial answers are needed; until then the progress view stays.
        if (!initialDocumentsReceived || mElectronicStorageInfo == null) {
            return;
        }

        if (!documentsAdapter.isEmpty()){
            mSwitcher.setDisplayedChild(VIEW_DATA);
            mEmptyView.setVisibility(View.GONE);
        }else{
            // With an empty list the switcher shows the list and the empty text is made visible.
            mSwitcher.setDisplayedChild(VIEW_DATA);
            mEmptyView.setVisibility(View.VISIBLE);
        }



        // After each page this refreshes the rows and ends the load-more state.
        documentsAdapter.notifyDataSetChanged();
        mListView.onLoadMoreComplete();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore() {
        // The list calls this near its end; requestDocuments decides whether another page is
        // fetched.
        requestDocuments();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the list's own adapter, because the header shifts positions; a direct
        // lookup in documentsAdapter would be off by one.
        DocumentFile item = (DocumentFile) parent.getAdapter().getItem(position);
        ((ElectronicStorageActivity)(getActivity())).openElectronicStorageDocumentPreviewFragment(item);
    }

    /**
     * Replaces the filter and reloads. Emptying the adapter makes requestDocuments send a request
     * even if every page had already been loaded.
     */
    public void filter(DocumentFilter filter) {
        documentFilter = filter;
        documentsAdapter.clear();
        documentsAdapter.notifyDataSetChanged();
        requestDocuments();
    }
}
