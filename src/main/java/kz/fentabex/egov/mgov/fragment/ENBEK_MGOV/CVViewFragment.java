/*
 * Shows a list of CV entries loaded through the host activity and lets the user open a chosen
 * entry's view or edit address, or an add address, through the listener's openWeb. onAttach keeps
 * the host as mListener and registers the fragment as the activity's load listener, and onCreate
 * then asks the host to load the URL given to newInstance. Results arrive in onDataLoaded, which
 * either fills the adapter or shows the not-found message, and which also keeps the add address
 * for the options menu. onDetach clears both links.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseEnbekActivity;
import kz.fentabex.egov.mgov.adapters.enbek_adapter.EnbekCVAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekCV;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.utils.Constants;

public class CVViewFragment extends BaseFragment implements FragmentIteraction.OnActivityLoadListener {

    private FragmentIteraction.OnFragmentInteractionListener mListener;
    private EnbekCVAdapter enbekAdapter;
    private ListView listView;
    private TextView infoNotFound;
    private String addCvUrl;
    private String url;

    /**
     * The address goes into the arguments under "enbekUrl" so that it is still there when the
     * framework re-creates the fragment, which a constructor parameter would not be.
     */
    public static CVViewFragment newInstance(String url) {
        CVViewFragment fragment = new CVViewFragment();
        Bundle args = new Bundle();
        args.putString("enbekUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    public CVViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mListener is already set here when the host implements
        // the interface. Without a listener nothing is loaded and url stays null, which is also
        // what later openWeb calls would receive.
        if(getArguments()!= null && mListener!=null) {
            url = getArguments().getString("enbekUrl");
            mListener.loadEnbekData(url);
        }
        // The adapter is built here, before onCreateView binds it to the list and before onResume
        // reads its count.
        enbekAdapter = new EnbekCVAdapter(getContext());
        if(mListener!=null)
            mListener.showHeader(true);
        Constants.logMessage("CVViewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume with rows in the adapter shows the list again. onDataLoaded hides it when no rows arrive.
        if(enbekAdapter.getCount()>0) {
            infoNotFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cvview, container, false);
        listView = rootView.findViewById(R.id.enbekDatalist);
        infoNotFound = rootView.findViewById(R.id.infoNotFound);
        listView.setAdapter(enbekAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChoiceDialog(enbekAdapter.getItem(position));
            }
        });
        // Without this call onCreateOptionsMenu would not run and the add-CV item would never
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The dialog lists the enbek_cv_form strings. Position 0 opens the CV's view address and
     * position 1 its edit address, each with the list url as the second argument, and any other
     * position only closes the dialog. Because it is not cancelable, the dialog closes only after
     * a choice.
     */
    public void showChoiceDialog(final EnbekCV cv){
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setTitle(R.string.title_choice_url);
        dialog.setCancelable(false);
        dialog.setItems(getResources().getStringArray(R.array.enbek_cv_form),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: mListener.openWeb(cv.getUrlView(), url); break;
                            case 1: mListener.openWeb(cv.getUrlEdit(), url); break;
                            default: break;
                        }

                        // Dismissing or showing is skipped while the activity is missing or
                        // destroyed, because a dialog window cannot be attached to a destroyed
                        // activity.
                        if(dialog.isShowing() && getActivity()!=null && !getActivity().isDestroyed())
                            dialog.dismiss();
                    }
                });

        if(getActivity() != null && !getActivity().isDestroyed())
            dialog.show();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The two checks are independent. A host that implements neither interface leaves the
        // fragment with no loader and no data callback.
        if (context instanceof FragmentIteraction.OnFragmentInteractionListener) {
            mListener = (FragmentIteraction.OnFragmentInteractionListener) context;
        }

        if(context instanceof BaseEnbekActivity){
            BaseEnbekActivity activity = (BaseEnbekActivity) context;
            activity.activityLoadListener = this;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removing the reference stops load results from being delivered to a fragment that is no
        // longer attached.
        if(getActivity() instanceof BaseEnbekActivity){
            BaseEnbekActivity activity = (BaseEnbekActivity) getActivity();
            activity.activityLoadListener = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.enbek_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The tap is consumed even before any add address has arrived, and in that case it does
        // nothing. Returning false lets other items be handled elsewhere.
        if (id == R.id.action_addCV) {
            if(!TextUtils.isEmpty(addCvUrl))
                mListener.openWeb(addCvUrl, url);
            return true;
        }
        return false;
    }

    @Override
    public void onDataLoaded(EnbekServicesDetail<?> servicesDetailList) {

            // A null result changes nothing. If three CVs arrive, the adapter gets all three and
            // the list redraws. With zero rows the message replaces the list. Visibility is left
            // alone when rows arrive, so onResume is what brings the list back.
            if(servicesDetailList!=null){
                if (servicesDetailList.getRows().size()>0) {
                    Constants.logMessage("is not null");
                    enbekAdapter.setData((List<EnbekCV>) servicesDetailList.getRows());
                    enbekAdapter.notifyDataSetChanged();
                }else {
                    Constants.logMessage("isnull");
                    infoNotFound.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // The add address is kept whether or not any rows came, so an empty list can still
                // offer adding a CV.
                if(servicesDetailList.getAdd() != null)
                    addCvUrl = servicesDetailList.getAdd().getUrl();
            }
    }

}
