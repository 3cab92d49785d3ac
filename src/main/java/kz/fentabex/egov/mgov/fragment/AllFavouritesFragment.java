/*
 * Lists the user's favourite services from the content provider through a CursorLoader and opens
 * the tapped service's activity. Each row holds only a favourite_service_id, which is resolved
 * through the ServiceListManager catalog. If the first row's id does not resolve, the catalog is
 * loaded and the loader restarted before any rows are shown. mServicesReloadRequested limits this
 * to one reload per fragment instance, so a second miss still renders the rows. An empty cursor
 * shows the error text instead.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.adapters.FavouriteServicesAdapter;
import kz.fentabex.egov.mgov.exceptions.ServiceNotImplementedException;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class AllFavouritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Loader id used by initLoader and restartLoader, and checked in each loader callback.
     */
    private final static int FAVOURITE_SERVICES_LOADER_TOKEN = 1;

    private FavouriteServicesAdapter mFavouriteServicesAdapter;

    private ListView mFavouriteServicesListView;
    private TextView mErrorTextView;

    /**
     * Set before the single catalog reload. Without it, an id that never resolves would reload the
     * catalog and restart the loader forever.
     */
    private boolean mServicesReloadRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_favourites, container, false);

        mErrorTextView = (TextView)v.findViewById(R.id.textViewError);

        // Starts with no cursor; onLoadFinished supplies one through swapCursor.
        mFavouriteServicesAdapter = new FavouriteServicesAdapter(getActivity(), null, true);

        mFavouriteServicesListView = (ListView)v.findViewById(R.id.favourite_services_list);
        mFavouriteServicesListView.setAdapter(mFavouriteServicesAdapter);

        mFavouriteServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Cursor cursor = (Cursor)adapterView.getItemAtPosition(pos);
                // The column name must match the provider's favourite table.
                String startId = cursor.getString(cursor.getColumnIndex("favourite_service_id"));

                ServiceListManager manager = ServiceListManager.getInstance(getActivity());
                final CatalogService currentService = manager.getServiceById(startId);

                // A row whose id is not in the catalog does nothing when tapped.
                if(currentService == null){
                    return;
                }

                try {
                    // The condition is the constant false, so this statement never throws.
                    if (false) throw (ServiceNotImplementedException) null;
                    Intent intent = currentService.getServiceIntent(getActivity());
                    intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, currentService.getName());

                    startActivity(intent);
                } catch (ServiceNotImplementedException e) {
                    // The exception is only logged, and no activity is started.
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is HomeActivity; any other host fails this cast.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setTitle(getActivity().getString(R.string.title_activity_all_favourites));

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        getLoaderManager().initLoader(FAVOURITE_SERVICES_LOADER_TOKEN, null, this);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.allFavouritesFragmentActionBarTitle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i){
            case FAVOURITE_SERVICES_LOADER_TOKEN:
                // All columns and all rows of the favourites table, in the provider's default
                // order.
                return new CursorLoader(getActivity(), Contract.FavouriteService.CONTENT_URI, null, null, null, null);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if(cursorLoader.getId() == FAVOURITE_SERVICES_LOADER_TOKEN){
            // The first row's id is used as a probe for whether the catalog has been parsed. Rows
            // are not rendered until it resolves or the catalog has been parsed once.
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                String serviceId = cursor.getString(cursor.getColumnIndex("favourite_service_id"));
                ServiceListManager mgr = ServiceListManager.getInstance(getActivity());
                CatalogService service = mgr.getServiceById(serviceId);

                // checking if json with services was parsed before trying to render
                if(service != null || mServicesReloadRequested){
                    mFavouriteServicesAdapter.swapCursor(cursor);
                    mErrorTextView.setVisibility(View.GONE);
                } else {
                    // The flag is set before the reload, so the next onLoadFinished renders the
                    // rows even if the first id still does not resolve.
                    mServicesReloadRequested = true;
                    parseServicesAndReload();
                }
            } else {
                // An empty cursor is still swapped in, so rows from an earlier cursor are cleared
                // and only the error text shows.
                mFavouriteServicesAdapter.swapCursor(cursor);
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if(cursorLoader.getId() == FAVOURITE_SERVICES_LOADER_TOKEN){
            // Drops the adapter's reference to the cursor the loader is about to close.
            mFavouriteServicesAdapter.swapCursor(null);
        }
    }

    private void parseServicesAndReload(){
        ServiceListManager.loadServices(getActivity(), new ServiceListManager.LoadServicesInterface() {
            @Override
            public void onResult() {
                // Restarting runs a fresh query, which brings onLoadFinished back with
                // mServicesReloadRequested already true.
                getLoaderManager().restartLoader(FAVOURITE_SERVICES_LOADER_TOKEN, null, AllFavouritesFragment.this);
            }
        });
    }
}
