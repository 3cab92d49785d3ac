/*
 * Lets the user build a list of up to 40 medicines and search for pharmacies that stock them.
 * Opening the medicine dialog loads medicines matching the typed name. Picking one adds it both to
 * mMedicineList and to the adapter, whose contentChanged callbacks keep the running total and the
 * pharmacy-search button in step. The pharmacy search posts the adapter's medicine IDs, locks the
 * form until a response or error, fills the medicine names into the result and replaces this
 * screen with CheckPharmacies on the back stack. The saved user location is reverse-geocoded in
 * the background for display, and onStop cancels pending requests and unlocks the form.
 */
package kz.fentabex.egov.mgov.fragment.sr08;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.MedicineListAdapter;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.model.Medicine;
import kz.fentabex.egov.mgov.model.PharmacyMedicine;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements DialogInterface.OnShowListener,
        TextWatcher, View.OnClickListener, MedicineListAdapter.MedicineListAdapterInterface {

    /**
     * Passed to the adapter as its limit; onShow refuses to load more medicines once limitReached
     * reports it.
     */
    private static final int MEDICINES_LIMIT = 40;

    /**
     * One dialog is reused for every medicine search, and onShow rebuilds its content on each
     * showing.
     */
    private CustomDialog mMedicineDialog;
    private EditText mMedicineNameEditText;
    private ButtonWithLoader mSearchMedicinesButton;
    private ButtonWithLoader mSearchPharmaciesButton;
    private ListView mMedicineRequestListView;
    private TextView mMedicineTotalCost;

    private MedicineListAdapter mMedicineListAdapter;
    /**
     * Medicines picked from the dialog, in pick order; read only to copy names into the pharmacy
     * search result.
     */
    private ArrayList<Medicine> mMedicineList;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_service_sr_08_request, container, false);

        // A fresh list is made on each view creation, matching the new empty adapter.
        mMedicineList = new ArrayList<>();

        mMedicineTotalCost = (TextView) rootView.findViewById(R.id.medicine_total_cost);
        // The total text starts as "0" so contentChanged can always parse it as a double.
        mMedicineTotalCost.setText(Integer.toString(0));

        setUserLocation((TextView) rootView.findViewById(R.id.user_location_text_view));

        mMedicineDialog = new CustomDialog(getActivity(), 2);
        mMedicineDialog.setOnShowListener(this);
        mMedicineDialog.setTitle(getString(R.string.medicines));

        mMedicineNameEditText = (EditText) rootView.findViewById(R.id.medicine_name_edittext);
        // medicineNameWatcher only toggles the medicine search button; the fragment itself is
        // added as a second watcher further down.
        mMedicineNameEditText.addTextChangedListener(medicineNameWatcher);

        mSearchMedicinesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_button);
        mSearchPharmaciesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_pharmachies_button);

        mMedicineRequestListView = (ListView) rootView.findViewById(R.id.medicine_request_listview);

        mMedicineRequestListView.setEmptyView(rootView.findViewById(R.id.textViewNoMedicines));

        mMedicineListAdapter = new MedicineListAdapter(getActivity(), this, MEDICINES_LIMIT, false, true);
        mMedicineRequestListView.setAdapter(mMedicineListAdapter);

        mMedicineNameEditText.addTextChangedListener(this);
        mSearchMedicinesButton.bindDialog(mMedicineDialog);
        mSearchPharmaciesButton.setOnClickListener(this);
        // Stays disabled until contentChanged sees the adapter holding at least one medicine.
        mSearchPharmaciesButton.setEnabled(false);
        // Setting the text fires both watchers once, so the medicine search button starts disabled
        // for the empty field.
        mMedicineNameEditText.setText("");

        return rootView;
    }

    /**
     * Enables the medicine search only when the trimmed name is non-empty, so a field holding just
     * spaces leaves it disabled.
     */
    TextWatcher medicineNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSearchMedicinesButton.setEnabled(mMedicineNameEditText
                    .getText().toString().trim().length() > 0);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        mMedicineNameEditText.removeTextChangedListener(this);
        // Cancels every Volley request tagged with the service prefix, the same prefix passed to
        // both UserData calls.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // The name field is disabled only while a search is in flight; its cancelled request never
        // calls back, so the form is unlocked here.
        if (!mMedicineNameEditText.isEnabled()) {
            mSearchPharmaciesButton.toggleLoader(false);
            mMedicineNameEditText.setEnabled(true);
            mSearchMedicinesButton.setEnabled(true);
            mMedicineListAdapter.setEnableRemoveButton(true);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_08.get();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_pharmachies_button: {

                // Locks the name field, the medicine search and the remove buttons while the
                // search runs, so the posted IDs stay those of the list shown. Both callbacks undo
                // all four steps.
                mSearchPharmaciesButton.toggleLoader(true);
                mMedicineNameEditText.setEnabled(false);
                mSearchMedicinesButton.setEnabled(false);
                mMedicineListAdapter.setEnableRemoveButton(false);


                UserData.getPharmaciesByMedicine(getActivity(), getServicePrefix(),
                        getJsonPost(), new Response.Listener<PharmacyMedicine>() {
                            @Override
                            public void onResponse(PharmacyMedicine markers) {
                                mSearchPharmaciesButton.toggleLoader(false);
                                mMedicineNameEditText.setEnabled(true);
                                mSearchMedicinesButton.setEnabled(true);
                                mMedicineListAdapter.setEnableRemoveButton(true);

                                // Names come from mMedicineList and are written into the response
                                // object itself.
                                PharmacyMedicine requestedMedicines = getMedicineNames(markers, mMedicineList);

                                // The back-stack entry named after CheckPharmacies is what
                                // PharmacyDetail pops to return here. The adapter count is passed
                                // as the requested total.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .addToBackStack(CheckPharmacies.class.getName())
                                        .replace(R.id.container, CheckPharmacies.newInstance(getArguments(),
                                                requestedMedicines, mMedicineListAdapter.getCount(),
                                                mMedicineListAdapter.getMedicines()))
                                        .commit();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error goes to GlobalUtils first, then the form is unlocked
                                // the same way as on success.
                                GlobalUtils.handleHttpError(getActivity(), error);
                                mSearchPharmaciesButton.toggleLoader(false);
                                mMedicineNameEditText.setEnabled(true);
                                mSearchMedicinesButton.setEnabled(true);
                                mMedicineListAdapter.setEnableRemoveButton(true);
                            }
                        });
                break;
            }
            default: {
                break;
            }
        }

    }

    //DialogInterface.OnShowListener
    @Override
    @SuppressLint("StringFormatMatches")
    public void onShow(final DialogInterface dialogInterface) {

        final CustomDialog dialog = (CustomDialog) dialogInterface;
        // Dropping the previous content means each showing starts from an empty dialog.
        dialog.clearContentView();

        // With 40 medicines already listed, the dialog shows the limit message and no request is
        // sent.
        if (mMedicineListAdapter.limitReached()) {
            dialog.setMessage(String.format(getActivity().getString(R.string.medicines_limit_reached,
                    mMedicineListAdapter.getLimit())));
        } else {
            dialog.toggleDataLoading(true);
            try {
                // The query is the trimmed text of the name field.
                UserData.getMedicineList(getActivity(), getServicePrefix(), mMedicineNameEditText.getText()
                        .toString().trim(), new Response.Listener<Medicine[]>() {
                    @Override
                    public void onResponse(Medicine[] items) {

                        ((CustomDialog) dialogInterface).toggleDataLoading(false);

                        // An empty result shows the no-medicines message instead of an empty list.
                        if (items.length > 0) {
                            ((CustomDialog) dialogInterface).setItems(items, medicineSelectListener);
                        } else {
                            ((CustomDialog) dialogInterface).setMessage(R.string.no_medicines_found);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((CustomDialog) dialogInterface).toggleDataLoading(false);
                        // On failure the dialog closes before the error is reported.
                        dialogInterface.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    //TextWatcher methods
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    private void validateForm() {


    }

    AdapterView.OnItemClickListener medicineSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A medicine the adapter already holds is refused with a toast, and the dialog stays
            // open for another pick.
            if (mMedicineListAdapter.hasMedicine((Medicine) parent.getItemAtPosition(position))) {
                Toast.makeText(getActivity(), getString(R.string.medicine_already_added), Toast.LENGTH_LONG)
                        .show();
            } else {
                // The pick goes into both lists; the dialog is then closed and its search results
                // discarded.
                mMedicineList.add((Medicine) parent.getItemAtPosition(position));
                mMedicineListAdapter.add((Medicine) parent.getItemAtPosition(position));
                mMedicineDialog.dismiss();
                mMedicineDialog.clearContentView();
            }
        }
    };

    @Override
    public void contentChanged(Medicine medicine, int type) {

        // Type 1 adds the medicine's amount and any other type subtracts it, re-parsing the shown
        // text each time. For example, "0" plus 120.5 gives "120.5", and subtracting 120.5 again
        // gives "0.0". The pharmacy search is enabled only while the adapter holds at least one
        // medicine.
        if (type == 1) {
            mMedicineTotalCost.setText(Double.toString(Double.parseDouble(mMedicineTotalCost
                    .getText().toString()) + medicine.getAmount()));
        } else {
            mMedicineTotalCost.setText(Double.toString(Double.parseDouble(mMedicineTotalCost
                    .getText().toString()) - medicine.getAmount()));
        }

        if (mMedicineListAdapter.getCount() == 0) {
            mSearchPharmaciesButton.setEnabled(false);
        } else {
            mSearchPharmaciesButton.setEnabled(true);
        }
    }


    /**
     * Builds a body holding the adapter's IDs under medicineIds. On JSONException the trace is
     * printed and the empty object is returned.
     */
    public JSONObject getJsonPost() {

        JSONObject body = new JSONObject();

        try {
            body.put("medicineIds", mMedicineListAdapter.getAllMedicinesIDS());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    private void setUserLocation(final TextView textView) {
        // The reverse geocoding is a network lookup, so it runs off the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getUserLocation();
            }

            @Override
            protected void onPostExecute(String address) {
                textView.setText(address);
                textView.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Returns the first address line for the saved location. It returns null when nothing is
     * saved, the geocoder finds no address or an IOException occurs; setUserLocation then hides
     * the text view.
     */
    private String getUserLocation() {
        String address = null;
        String billDetailsConverted = SharedPreferencesUtils.getLocationDate(getActivity());

        if (billDetailsConverted != null) {
            LocationDate masterLoc = new Gson().fromJson(billDetailsConverted, LocationDate.class);

            Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> locations = coder.getFromLocation(masterLoc.latitude, masterLoc.longitude, 1);
                if (locations != null && locations.size() > 0) {
                    address = locations.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return address;
    }


    /**
     * For each requested medicine, scans every pharmacy's medicines and copies the name onto every
     * entry with the same id. There is no early exit, so a medicine stocked by several pharmacies
     * is named in each. Two requested medicines across three pharmacies of two medicines each make
     * 12 comparisons. The response is changed in place and returned.
     */
    private PharmacyMedicine getMedicineNames(PharmacyMedicine response, ArrayList<Medicine> mMedicineList) {

        for (int r = 0; r < mMedicineList.size(); r++) {

            for (int i = 0; i < response.pharmacies.length; i++) {

                for (int j = 0; j < response.pharmacies[i].medicines.length; j++) {

                    if (mMedicineList.get(r).id == response.pharmacies[i].medicines[j].id) {

                        response.pharmacies[i].medicines[j].name = mMedicineList.get(r).name;
                    }
                }

            }

        }

        return response;

    }
}
