/*
 * Shows the subscription entries that the host activity loads for one address, or a not-found
 * message when none come back. The address travels in the arguments. onAttach links the host both
 * ways, onCreate asks the host to load the data, and onDataLoaded receives the result and fills
 * the adapter. Tapping a row opens that entry's page through the host.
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
import kz.fentabex.egov.mgov.adapters.enbek_adapter.EnbekSubscribeAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekSubscribe;
import kz.fentabex.egov.mgov.utils.Constants;

public class SubscribeViewFragment extends BaseFragment implements FragmentIteraction.OnActivityLoadListener {

    /**
     * Holds the host only when the host implements the interaction interface. It is set in
     * onAttach, cleared in onDetach, and used for loading, the header and opening pages.
     */
    private FragmentIteraction.OnFragmentInteractionListener mListener;

    private ListView listView;
    private TextView infoNotFound;
    /**
     * Filled from "enbekUrl" in onCreate when a listener is present. It is the second argument to
     * openWeb.
     */
    private String url;
    private EnbekSubscribeAdapter enbekAdapter;

    public static SubscribeViewFragment newInstance(String url) {
        // onCreate reads the address back under the same "enbekUrl" key. The arguments survive
        // fragment recreation.
        SubscribeViewFragment fragment = new SubscribeViewFragment();
        Bundle args = new Bundle();
        args.putString("enbekUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so the listener check reflects whether the host
        // implements the interface. One load is requested per creation.
        if (getArguments() != null && mListener != null) {
            url = getArguments().getString("enbekUrl");
            mListener.loadEnbekData(url);
        }
        // Must exist before onCreateView, which attaches it to the list. It holds no rows until
        // onDataLoaded.
        enbekAdapter = new EnbekSubscribeAdapter(getContext());
        mListener.showHeader(true);
        Constants.logMessage("CVViewFragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume with rows in the adapter shows the list again. onDataLoaded hides it when no
        // rows arrive.
        if (enbekAdapter.getCount() > 0) {
            infoNotFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cvview, container, false);
        listView = (ListView) view.findViewById(R.id.enbekDatalist);
        infoNotFound = (TextView) view.findViewById(R.id.infoNotFound);
        listView.setAdapter(enbekAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped entry's own address and also passes the fragment's address.
                mListener.openWeb(enbekAdapter.getItem(position).getUrl(),url);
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
        // Routes the host's load results to onDataLoaded. Another fragment attaching later
        // replaces this registration.
        if (context instanceof BaseEnbekActivity) {
            ((BaseEnbekActivity) context).activityLoadListener = this;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The registration is cleared only if it is still this fragment, which leaves a newer
        // registrant in place.
        if (getActivity() instanceof BaseEnbekActivity
                && ((BaseEnbekActivity) getActivity()).activityLoadListener == this) {
            ((BaseEnbekActivity) getActivity()).activityLoadListener = null;
        }
    }

    @Override
    public void onDataLoaded(EnbekServicesDetail<?> detail) {
        // Only a non-null detail with at least one row fills the adapter, and this branch leaves
        // visibility alone. If an earlier empty result hid the list, a later load of 2 rows
        // reappears only on the next onResume.
        if (detail != null && detail.getRows().size() > 0) {
            Constants.logMessage("is not null");
            // The unchecked cast requires the rows to be EnbekSubscribe items.
            enbekAdapter.setData((List<EnbekSubscribe>) detail.getRows());
            enbekAdapter.notifyDataSetChanged();

        } else {
            Constants.logMessage("isnull");
            // Covers both a null detail and an empty row list. No fallback button is offered here.
            infoNotFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    }
}
