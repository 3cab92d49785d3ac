/*
 * Builds a request in three steps: pick a region, then one of the user's estates in it, then a
 * person registered at that estate, before the sign button appears. The region dictionary loads
 * into a reusable dialog when the view is created. Choosing a region fetches the declarant's
 * estates for it and lists them as radio buttons. Choosing an estate checks its owners and shows
 * continue, which fetches the estate's registered persons into a second radio group. Each radio
 * button's id is its index in ownerRealties or registeredPersons, so the check listeners read the
 * selected object straight from those lists. The region code, the chosen estate and the chosen
 * person then make up the body sent for every signing method.
 */
package kz.fentabex.egov.mgov.fragment.p4042;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.EstatesData;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.gbdfl.HousingCertificatePerson;
import kz.fentabex.egov.mgov.model.gbdfl.HousingCertificateResponse;
import kz.fentabex.egov.mgov.model.rn.ObjectInfoType;
import kz.fentabex.egov.mgov.model.rn.RightOwnerType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment
    implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface {

    private RadioGroup radioGroupEstate;
    private RadioGroup radioGroupPersons;
    /**
     * Checked radio ids. Each equals the button's index in its list because the buttons are
     * created with setId(i).
     */
    private int radioId;
    private int radioPersonId;
    private LinearLayout mChoosePersonLayout;
    private LinearLayout mOwnerSelectRealtyLayout;
    private MGOVPicker mRegionPicker;
    private CustomDialog mSelectRegionDialog;
    private ButtonWithLoader mSend;
    private ButtonSignService mSignButton;
    /**
     * The id of the chosen region turned into a string. It stays null until a region is picked,
     * and it is sent both in the estate search and as "region" in the signing body.
     */
    String regionCode;

    /**
     * Rebuilt from each server reply; the radio groups hold the same buttons.
     */
    private RadioButton[] _listOfEstate = null;
    private RadioButton[] _listOfPersons = null;


    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public View view;

    private ObjectInfoType selectedRealty;
    /**
     * The estates returned for the current region. Their order matches the radio ids in
     * radioGroupEstate.
     */
    private ArrayList<ObjectInfoType> ownerRealties;
    /**
     * Set to null when a new person search starts and filled from a successful reply. Its order
     * matches the radio ids in radioGroupPersons.
     */
    private List<HousingCertificatePerson> registeredPersons;
    private HousingCertificatePerson selectedPerson;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service_p4042_request, container, false);

        mSend = (ButtonWithLoader) view.findViewById(R.id.continue_button);
        mSend.setOnClickListener(this);

        mSignButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        radioGroupEstate = (RadioGroup) view.findViewById(R.id.RadioGroupEstate);
        radioGroupEstate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                 {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // A callback with no checked button, where the id is -1, is skipped so the
                        // list is never read at that index.
                        if (group.getCheckedRadioButtonId() != -1) {
                            radioId = group.getCheckedRadioButtonId();

                            // Because ids equal indexes, checking the third estate (id 2) selects
                            // ownerRealties.get(2).
                            selectedRealty = ownerRealties.get(radioId);

                            // Any estate choice resets the person step. The person list and the
                            // sign button are hidden, and an accepted estate shows continue again.
                            mChoosePersonLayout.setVisibility(View.GONE);
                            mSignButton.setVisibility(View.GONE);
                            // When the check fails, checkOwners itself shows the warning and hides
                            // continue, so no else branch is needed here.
                            if (checkOwners(selectedRealty)){
                                mSend.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );

        radioGroupPersons = (RadioGroup) view.findViewById(R.id.radioGroupPersons);
        radioGroupPersons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                 {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (group.getCheckedRadioButtonId() != -1) {
                            // Signing becomes possible only after both an estate and a person are
                            // checked; choosing another estate or region hides this button again.
                            mSignButton.setVisibility(View.VISIBLE);
                            radioPersonId = group.getCheckedRadioButtonId();

                            selectedPerson = registeredPersons.get(radioPersonId);
                        }
                    }
                }
        );

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_picker);
        
        // One dialog instance is created here and reused for every region choice; fillRegionList
        // fills it and shows the loader on its close button.
        mSelectRegionDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker.bindDialog(mSelectRegionDialog);
        CustomDialogClosingListener onClosingListener = new CustomDialogClosingListener();
        mRegionPicker.setEnabled(true);
        fillRegionList(mSelectRegionDialog, onClosingListener);
        mOwnerSelectRealtyLayout = (LinearLayout) view.findViewById(R.id.choose_estate_layout);
        mChoosePersonLayout = (LinearLayout) view.findViewById(R.id.choose_person_layout);
        return view;
    }

    // An estate with an underage owner of type "0" cannot be used for the request
    private boolean checkOwners(ObjectInfoType objectInfoType){
        // The loop stops at the first disqualifying owner. For example, an owner aged 17 with type
        // "0" triggers the warning and returns false, while an owner aged 18 of any type passes.
        for (RightOwnerType rightOwnerType : objectInfoType.getRightOwners()){
            if (rightOwnerType.getAge() < 18
                    && rightOwnerType.getOwnerType().equals("0")){
                CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.title_attention);
                dialog.setMessage(R.string.p4042_owner_child);
                dialog.show();
                mSend.setVisibility(View.GONE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the continue button registers this listener, so its id is the one case handled.
        if (view.getId() == R.id.continue_button) {
            getRegisteredPersons();
        }
    }

    private void getRegisteredPersons() {
        final CustomDialogHandler handler = new CustomDialogHandler();
        // The loader turns on, the old person list is cleared and the radio group is emptied
        // before the request. If the reply fails, no persons from an earlier estate remain
        // selectable.
        mSend.toggleLoader(true);
        registeredPersons = null;
        radioGroupPersons.removeAllViews();
        EstatesData.getRegisteredPeople(getActivity(), getServicePrefix(),
                selectedRealty.getRka(), new Response.Listener<HousingCertificateResponse>() {
            @Override
            public void onResponse(HousingCertificateResponse response) {
                mSend.toggleLoader(false);
                // The loader is turned off before this check. If the fragment is no longer
                // attached, the reply is ignored because the dialogs below need an activity.
                if (getActivity() == null) { return; }
                // Any result code other than "00001" is treated as a list of persons. "00001" with
                // a result shows a dialog saying no one is registered. A null response or a null
                // result only stops the loader.
                if (response != null && response.getMessageResult() != null &&
                        !response.getMessageResult().getCode().equals("00001")) {
                    registeredPersons = response.getPersons();
                    _listOfPersons = new RadioButton[response.getPersons().size()];
                    for (int i = 0; i < response.getPersons().size(); i++){
                        _listOfPersons[i] = new RadioButton(getActivity());
                        _listOfPersons[i].setText(response.getPersons().get(i).
                                getDisplayInformation(SharedPreferencesUtils.getLanguage(getContext())));
                        // Ids start at 0 and match the index into registeredPersons that the
                        // person listener uses.
                        _listOfPersons[i].setId(i);
                        radioGroupPersons.addView(_listOfPersons[i]);
                    }
                    mChoosePersonLayout.setVisibility(View.VISIBLE);
                    // Continue is hidden once persons are listed; checking a person then shows the
                    // sign button.
                    mSend.setVisibility(View.GONE);
                } else if (response != null && response.getMessageResult() != null) {
                    CustomDialog dialog = new CustomDialog(getActivity(), 2);
                    dialog.setTitle(R.string.data_not_found_404);
                    dialog.setMessage(R.string.p4042_no_fl_registered);
                    dialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) { return; }
                // The shared HTTP handler gets a close listener that finishes the activity, and a
                // server fault dialog is also shown. The loader is switched off right away rather
                // than only when the dialog closes.
                GlobalUtils.handleHttpError(getActivity(), error,
                        new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                mSend.toggleLoader(false);
                                getActivity().finish();
                            }
                        });
                mSend.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                        getActivity());
            }
        });
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_42.get();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }


    /**
     * Needs a chosen person and estate. The sign button that leads here appears only after a
     * person is checked, and a new region or estate choice hides it. The estate is turned into
     * JSON with Gson and nested whole under "estate", while its rka value is also sent on its own
     * under "rca".
     */
    private JSONObject getRequestParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", getIIN());
            params.put("iin", selectedPerson.getIin());
            params.put("rca", selectedRealty.getRka());
            params.put("region", regionCode);
            params.put("temp", selectedPerson.isTemporaryAddress());

            String json = new Gson().toJson(selectedRealty);
            params.put("estate", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void fillRegionList(final CustomDialog selectRegionDialog,
                                final CustomDialogClosingListener onClosingListener) {
        // Clears any earlier content and shows the loader on the close button while the address
        // dictionary loads.
        selectRegionDialog.clearContentView();
        selectRegionDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getAddresses(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> dictionary) {
                if (getActivity() == null) { return; }
                selectRegionDialog.getCloseButton().toggleLoader(false);
                // With no regions, the picker is disabled and the error dialog's close listener
                // sends the user back from the screen.
                if (dictionary == null || dictionary.size() == 0) {
                    GlobalUtils.showErrorDialog(getString(R.string.profile_not_found),
                            getActivity(), onClosingListener);
                    mRegionPicker.setEnabled(false);
                    selectRegionDialog.dismiss();
                } else {
                    // The dictionary is copied into a new list for the dialog; each item's
                    // toString is the text later shown in the picker.
                    selectRegionDialog.setItems((List) new ArrayList(dictionary),
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView,
                                                        int position, long id) {
                                    AddressDictionary regionSelected =
                                            (AddressDictionary) parent.getItemAtPosition(position);
                                    mRegionPicker.setText(regionSelected.toString());

                                    regionCode = String.valueOf(regionSelected.getId());



                                    // Picking a region drops the earlier estate choice and hides
                                    // continue, sign and the person list. The loader stays on the
                                    // close button until the estate search for this region
                                    // answers.
                                    selectRegionDialog.getCloseButton().toggleLoader(true);
                                    JSONObject json = new JSONObject();
                                    selectedRealty = null;
                                    mSend.setVisibility(View.GONE);
                                    mSignButton.setVisibility(View.GONE);
                                    mChoosePersonLayout.setVisibility(View.GONE);
                                    try {
                                        // Removes the previous region's estate buttons before the
                                        // new list arrives.
                                        radioGroupEstate.removeAllViews();
                                        json.put("regionCode", regionCode);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The declarant's IIN and the region code are sent so the
                                    // estates returned belong to this user in this region.
                                    searchRealtyByRegion(json, getIIN(),
                                            new Response.Listener<ArrayList<ObjectInfoType>>() {
                                        @Override
                                        public void onResponse(ArrayList<ObjectInfoType> objectInfoTypes) {

                                            // The list is stored and the dialog closed before the
                                            // attachment check, so this state is updated even when
                                            // the fragment has been detached.
                                            ownerRealties = objectInfoTypes;

                                            selectRegionDialog.getCloseButton().toggleLoader(false);
                                            selectRegionDialog.dismiss();

                                            if (getActivity() == null) { return; }
                                            // An empty result only shows a dialog; the estate
                                            // layout keeps whatever visibility it had.
                                            if (objectInfoTypes == null || objectInfoTypes.isEmpty()) {
                                                CustomDialog dialog =
                                                        new CustomDialog(getActivity(), 2);
                                                dialog.setTitle(R.string.p4042_no_estate);
                                                dialog.setMessage(R.string.data_not_found);
                                                dialog.show();
                                            } else {
                                                _listOfEstate = new RadioButton[objectInfoTypes.size()];
                                                for (int i=0; i < objectInfoTypes.size(); i++){
                                                    _listOfEstate[i] = new RadioButton(getActivity());
                                                    _listOfEstate[i].setText(objectInfoTypes.get(i).getLocation());
                                                    // Same index-as-id rule as for persons, read back by
                                                    // the radioGroupEstate listener.
                                                    _listOfEstate[i].setId(i);
                                                    radioGroupEstate.addView(_listOfEstate[i]);
                                                }
                                                mOwnerSelectRealtyLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) { return; }
                selectRegionDialog.getCloseButton().toggleLoader(false);
                // A failed dictionary load disables the picker, and the shared error dialog's
                // close listener sends the user back.
                mRegionPicker.setEnabled(false);
                GlobalUtils.handleHttpError(getActivity(), error, onClosingListener);
            }
        });
    }

    /**
     * islogin carries the declarant IIN passed by the caller. On failure the shared handler's
     * dialog finishes the activity when closed, and a server fault dialog is also shown.
     */
    private void searchRealtyByRegion(JSONObject request, String islogin,
                                      Response.Listener<ArrayList<ObjectInfoType>> listener) {
        EstatesData.getDeclarantEstates(getActivity(), getServicePrefix(),
                islogin, request, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error,
                        new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                getActivity().finish();
                            }
                        });
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                        getActivity());
            }
        });
    }

    /**
     * Closing this dialog also navigates back from the screen.
     */
    private class CustomDialogHandler implements CustomDialog.OnCloseClickListener {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().onBackPressed();
        }
    }

    /**
     * Used for region dictionary failures. Closing the dialog also navigates back, so the screen
     * is left when no regions can be loaded.
     */
    private class CustomDialogClosingListener implements CustomDialog.OnCloseClickListener {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().onBackPressed();
        }
    }


}
