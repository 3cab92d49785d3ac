/*
 * Shows the list of profession tests that the host activity loads for one address, or a not-found
 * message with an optional button for a single test. newInstance stores the address in the
 * arguments. onAttach takes the host as the interaction listener and registers the fragment as the
 * activity's load listener. onCreate asks the host to load the data, and the host answers through
 * onDataLoaded, which fills the adapter or shows the fallback. Taps on a row or on the button go
 * back to the host's openWeb, together with this fragment's address.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseEnbekActivity;
import kz.fentabex.egov.mgov.adapters.enbek_adapter.EnbekProftestAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekProftest;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.utils.Constants;

public class ProfTestViewFragment extends BaseFragment implements FragmentIteraction.OnActivityLoadListener {

    /**
     * Holds the host activity only when the host implements the interaction interface. It is set
     * in onAttach and nulled in onDetach, and it serves data loading, the header and page opening.
     */
    private FragmentIteraction.OnFragmentInteractionListener mListener;

    private ListView listView;
    private TextView infoNotFound;
    /**
     * Read from the "enbekUrl" argument in onCreate only when a listener exists. It is passed as
     * the second argument of every openWeb call.
     */
    private String url;
    private EnbekProftestAdapter enbekAdapter;
    private Button openWeb;

    public ProfTestViewFragment() {
    }

    public static ProfTestViewFragment newInstance(String url) {
        // The address goes under "enbekUrl", the key onCreate reads back. Android restores the
        // arguments when it recreates the fragment through the empty constructor.
        ProfTestViewFragment fragment = new ProfTestViewFragment();
        Bundle args = new Bundle();
        args.putString("enbekUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mListener is already set here when the host implements
        // the interface. Each creation sends one load request.
        if (getArguments() != null && mListener != null) {
            url = getArguments().getString("enbekUrl");
            mListener.loadEnbekData(url);
        }
        // Created before onCreateView binds it to the list. It stays empty until onDataLoaded
        // supplies rows.
        enbekAdapter = new EnbekProftestAdapter(getContext());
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
        openWeb = (Button) view.findViewById(R.id.openWeb);
        listView.setAdapter(enbekAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's own address goes first, then the fragment's address.
                mListener.openWeb(enbekAdapter.getItem(position).getUrl(),url);
            }
        });

        return view;
    }

    /**
     * Binds the listener to one test, so the fallback button opens that test's page.
     */
    private View.OnClickListener openWebClick(final EnbekProftest.EnbekTest test){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openWeb(test.getUrl(),url);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentIteraction.OnFragmentInteractionListener) {
            mListener = (FragmentIteraction.OnFragmentInteractionListener) context;
        }
        // After this registration, results from the host arrive in onDataLoaded. A fragment that
        // attaches later overwrites the slot.
        if (context instanceof BaseEnbekActivity) {
            ((BaseEnbekActivity) context).activityLoadListener = this;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The slot is cleared only while it still points here, so a fragment registered later
        // keeps its registration.
        if (getActivity() instanceof BaseEnbekActivity) {
            if (((BaseEnbekActivity) getActivity()).activityLoadListener == this) {
                ((BaseEnbekActivity) getActivity()).activityLoadListener = null;
            }
        }
    }

    @Override
    public void onDataLoaded(EnbekServicesDetail<?> detail) {
        // The filled branch changes no visibility. After an empty result has hidden the list, a
        // later load of 3 rows stays hidden until onResume sees a count of 3.
        if (detail != null && detail.getRows().size() > 0) {
            Constants.logMessage("is not null");
            // The cast is unchecked, so the rows must be EnbekProftest items.
            enbekAdapter.setData((List<EnbekProftest>) detail.getRows());
            enbekAdapter.notifyDataSetChanged();

        } else {
            Constants.logMessage("isnull");
            // Without loaded data there is no test to offer
            if (detail != null) {
                // When detail exists but has no rows, the button shows the detail's test name and
                // opens that test. When detail is null, only the not-found text appears.
                openWeb.setVisibility(View.VISIBLE);
                openWeb.setText(detail.getTest().getName());
                openWeb.setOnClickListener(openWebClick(detail.getTest()));
            }
            infoNotFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    }
}
