/*
 * Lists notifications whose data the host activity loads. In onCreate the fragment asks its host
 * listener to load the URL passed in its arguments. onAttach registers the fragment as
 * BaseEnbekActivity.activityLoadListener, so the result comes back through onDataLoaded. That
 * method fills the adapter, or shows the not-found text when there are no rows. Tapping a row
 * passes the row's URL and this fragment's URL to the host's openWeb.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseEnbekActivity;
import kz.fentabex.egov.mgov.adapters.enbek_adapter.EnbekNotificationAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekNotification;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.utils.Constants;

public class NotificationViewFragment extends BaseFragment implements FragmentIteraction.OnActivityLoadListener {

    private FragmentIteraction.OnFragmentInteractionListener mListener;
    private ListView listView;
    private String url;
    private EnbekNotificationAdapter enbekAdapter;
    private TextView infoNotFound;
    /**
     * Set by onDataLoaded; true keeps the not-found text visible across onResume.
     */
    private boolean noData;

    public static NotificationViewFragment newInstance(String url) {
        NotificationViewFragment fragment = new NotificationViewFragment();
        Bundle args = new Bundle();
        args.putString("enbekUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mListener is already set here when the host implements
        // the listener; the load is requested only in that case.
        if (getArguments() != null
                && mListener != null) {
            url = getArguments().getString("enbekUrl");
            mListener.loadEnbekData(url);
        }
        // The adapter is created before onCreateView attaches it to the list.
        enbekAdapter = new EnbekNotificationAdapter(getContext());
        mListener.showHeader(true);
        Constants.logMessage("CVViewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the list and hides the not-found text, unless the last load returned
        // no rows.
        if (!noData) {
            infoNotFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cvview, container, false);

        listView = (ListView) view.findViewById(R.id.enbekDatalist);
        infoNotFound = (TextView) view.findViewById(R.id.infoNotFound);
        listView.setAdapter(enbekAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment's own url goes in as the token parameter of openWeb.
                mListener.openWeb(enbekAdapter.getItem(position).getUrl(), url);
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentIteraction.OnFragmentInteractionListener) {
            mListener = (FragmentIteraction.OnFragmentInteractionListener) context;
        }
        // Registers this fragment as the one BaseEnbekActivity reports loaded data to.
        if (context instanceof BaseEnbekActivity) {
            ((BaseEnbekActivity) context).activityLoadListener = this;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Clears the registration so the activity stops reporting to a detached fragment.
        if (getActivity() instanceof BaseEnbekActivity) {
            ((BaseEnbekActivity) getActivity()).activityLoadListener = null;
        }
    }

    @Override
    public void onDataLoaded(EnbekServicesDetail<?> response) {
        // A null response and an empty rows list both count as no data; the rows are cast
        // unchecked to EnbekNotification.
        if (response != null && response.getRows().size() > 0) {
            Constants.logMessage("is not null");
            noData = false;
            enbekAdapter.setData((List<EnbekNotification>) response.getRows());
            enbekAdapter.notifyDataSetChanged();
        } else {
            Constants.logMessage("isnull");
            noData = true;
            // These views come from onCreateView, so this branch needs the view to be created
            // before the data arrives.
            infoNotFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
