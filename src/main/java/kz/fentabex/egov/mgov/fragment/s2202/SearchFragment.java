/*
 * Lets the user request an address reference for one building, identified by the rca field of the
 * building data passed in through the arguments. Two requests, both keyed by that rca, load the
 * building's current address and a list of candidate addresses. Two radio groups choose the path:
 * keep the current address (category CLARIFICATION), or change it by picking from the list or
 * typing a new one (category CHANGE). The fragment registers itself with the sign button as the
 * callback for validation and payload building. That work reads the views bound in onCreateView
 * and the address fields filled by the request callbacks.
 */
package kz.fentabex.egov.mgov.fragment.s2202;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RealStateAddressData;
import kz.fentabex.egov.mgov.model.AddressListInformationDictionary;
import kz.fentabex.egov.mgov.model.AddressName;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {
    private ButtonSignService mNext;
    private String mServicePrefix;

    /**
     * The two warnings are shown only by isFormValid and hidden again by warningHideWatcher.
     */
    private TextView mWarningEnterTextView, mWarningChooseTextView, mAddressTextView;

    private RequestFragment.FormIdentifiers mTypeForm;

    private CustomDialog mAddressCustomDialog;
    private MGOVPicker mAddressPicker;

    private RadioGroup mChooserRadioGroup, mSecondChooserRadioGroup;

    private EditText mAddressEditView;

    /**
     * Stays null until RequestAddress gets a non-null response, and isFormValid rejects the direct
     * path while it is null.
     */
    private AddressName mAddressInfo;
    /**
     * Stays null until the user taps an item in the address list dialog.
     */
    private AddressListInformationDictionary mChoosenAddress;
    /**
     * Its rca keys both address requests and is also sent in the payload.
     */
    private BuldingDictionary mBuildingInformation;

    /**
     * Child 0 is shown while the current address loads, and child 1 after either a success or an
     * error.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Shared by the typed-address field and the list picker, so any change to either input hides
     * both warnings at once.
     */
    TextWatcher warningHideWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            mWarningChooseTextView.setVisibility(View.GONE);
            mWarningEnterTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Writes into the caller's Bundle rather than a copy, so the caller's other keys stay and that
     * Bundle is changed.
     */
    public static SearchFragment newInstance(Bundle args, String servicePrefix, BuldingDictionary buildingInformation, RequestFragment.FormIdentifiers typeForm) {
        SearchFragment fragment = new SearchFragment();

        args.putSerializable(ExtrasUtils.EXTRA_BUILDING_REQUEST, buildingInformation);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putSerializable(ExtrasUtils.EXTRA_FORM_IDENTIFIERS, typeForm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance or this throws.
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mTypeForm = (RequestFragment.FormIdentifiers) getArguments().getSerializable(ExtrasUtils.EXTRA_FORM_IDENTIFIERS);
        mBuildingInformation = (BuldingDictionary) getArguments().getSerializable(ExtrasUtils.EXTRA_BUILDING_REQUEST);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_22_02_search_detail, container, false);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        mWarningEnterTextView = (TextView) view.findViewById(R.id.enter_address_warning_text_view);
        mWarningChooseTextView = (TextView) view.findViewById(R.id.select_address_warning_text_view);
        mAddressTextView = (TextView) view.findViewById(R.id.address_searched_text_view);

        mChooserRadioGroup = (RadioGroup) view.findViewById(R.id.first_chooser);
        // The listener is set before check(...) below so that the check can run it and apply the
        // starting visibility of the second option panel.
        mChooserRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.clarify_address:
                        view.findViewById(R.id.first_chooser_second_option).setVisibility(View.VISIBLE);
                        break;
                    case R.id.direct_address:
                        view.findViewById(R.id.first_chooser_second_option).setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Starts on the direct path, so the second chooser is hidden at first.
        mChooserRadioGroup.check(R.id.direct_address);

        mSecondChooserRadioGroup = (RadioGroup) view.findViewById(R.id.second_chooser);
        mSecondChooserRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.select_address_option:
                        view.findViewById(R.id.address_list_picker).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.enter_address).setVisibility(View.GONE);
                        break;
                    case R.id.enter_address_option:
                        view.findViewById(R.id.address_list_picker).setVisibility(View.GONE);
                        view.findViewById(R.id.enter_address).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Defaults to picking from the list. The listener finds views through view rather than
        // through fields, so mAddressEditView does not need to be bound yet.
        mSecondChooserRadioGroup.check(R.id.select_address_option);

        mAddressEditView = (EditText) view.findViewById(R.id.enter_address);
        mAddressEditView.addTextChangedListener(warningHideWatcher);

        // The picker's list dialog, which RequestAddressList fills once the list arrives.
        mAddressCustomDialog = new CustomDialog(getActivity(), 2);

        mAddressPicker = (MGOVPicker) view.findViewById(R.id.address_list_picker);
        mAddressPicker.bindDialog(mAddressCustomDialog);
        mAddressPicker.addTextChangedListener(warningHideWatcher);

        // Both requests start together and may finish in either order, since each one touches only
        // its own views and fields.
        RequestAddress();
        RequestAddressList();

        mNext = (ButtonSignService) view.findViewById(R.id.sign_button);
        // Passes this fragment as the callback, together with the service prefix and the action
        // bar title.
        mNext.setCallback(this, mServicePrefix, getActionBarTitle());

        return view;
    }

    /**
     * Disables the picker and shows loading inside the dialog. On success it re-enables the picker
     * and fills the dialog. On a null response or an HTTP error it also dismisses the dialog and
     * shows an error. When the activity is already gone, none of this happens.
     */
    private void RequestAddressList() {
        mAddressCustomDialog.toggleDataLoading(true);
        mAddressPicker.setEnabled(false);

        RealStateAddressData.getAddressesList(getActivity(),
                mServicePrefix,
                mBuildingInformation.rca,
                new Response.Listener<AddressListInformationDictionary[]>() {
                    @Override
                    public void onResponse(AddressListInformationDictionary[] response) {
                        // The response can arrive after the fragment has detached, and getString
                        // needs an attached fragment, so this returns early.
                        if (getActivity() == null) {
                            return;
                        }

                        if (response == null) {
                            mAddressCustomDialog.toggleDataLoading(false);
                            mAddressCustomDialog.dismiss();
                            mAddressPicker.setEnabled(true);
                            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            return;
                        }

                        mAddressPicker.setEnabled(true);
                        mAddressCustomDialog.toggleDataLoading(false);
                        // The array is copied into an ArrayList for the dialog. Tapping an item
                        // stores it as mChoosenAddress and shows its toString in the picker.
                        mAddressCustomDialog.setItems(new ArrayList<>(Arrays.asList(response)),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        mChoosenAddress = (AddressListInformationDictionary) adapterView.getItemAtPosition(position);
                                        mAddressPicker.setText(mChoosenAddress.toString());
                                        mAddressCustomDialog.dismiss();
                                    }
                                });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }

                        mAddressCustomDialog.toggleDataLoading(false);
                        mAddressCustomDialog.dismiss();
                        mAddressPicker.setEnabled(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    private void RequestAddress() {
        // Shows the loading child until RequestAddress's callback runs.
        mViewFlipper.setDisplayedChild(0);

        RealStateAddressData.getAddressInformation(getActivity(),
                mServicePrefix,
                mBuildingInformation.rca,
                new Response.Listener<AddressName>() {
                    @Override
                    public void onResponse(AddressName response) {
                        // The flipper switches before the activity check, so the loading state
                        // always ends.
                        mViewFlipper.setDisplayedChild(1);
                        if (getActivity() == null) {
                            return;
                        }

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            return;
                        }

                        // mAddressInfo is set only here, so after a null response the direct path
                        // stays invalid.
                        mAddressTextView.setText(response.toString());
                        mAddressInfo = response;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mViewFlipper.setDisplayedChild(1);
                        if (getActivity() == null) {
                            return;
                        }

                        // Closing this error dialog also finishes the host activity, so an error
                        // on the current address leaves the screen entirely.
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog customDialog) {
                                customDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                    }
                });
    }

    /**
     * Builds the payload from the two radio groups. With direct_address, address is null and
     * oldAddressRu and oldAddressKz come from the loaded address. With clarify_address and a list
     * pick, they come from the chosen entry instead. With clarify_address and a typed address such
     * as "Abay 10", address is "Abay 10" and both old names are null. The last two cases use
     * CHANGE.
     */
    @Override
    public JSONObject getParamsForOTP() {
        JSONObject object = new JSONObject();
        try {
            object.put("declarantUin", getIIN());
            object.put("rca", mBuildingInformation.rca);

            // Expects isFormValid to have passed, since mAddressInfo or mChoosenAddress is
            // dereferenced here without a null check.
            if (mChooserRadioGroup.getCheckedRadioButtonId() == R.id.direct_address) {
                object.put("address", JSONObject.NULL);
                // JSONObject.NULL is used because putting a plain null removes the key, while NULL
                // keeps the key with a JSON null value.
                object.put("oldAddressRu", mAddressInfo.ru != null ? mAddressInfo.ru : JSONObject.NULL);
                object.put("oldAddressKz", mAddressInfo.kk != null ? mAddressInfo.kk : JSONObject.NULL);
                object.put("referenceCategory", "CLARIFICATION");
            } else if (mChooserRadioGroup.getCheckedRadioButtonId() == R.id.clarify_address) {
                if (mSecondChooserRadioGroup.getCheckedRadioButtonId() == R.id.select_address_option) {
                    object.put("address", JSONObject.NULL);
                    object.put("oldAddressRu", mChoosenAddress.getRuName() != null ? mChoosenAddress.getRuName() : JSONObject.NULL);
                    object.put("oldAddressKz", mChoosenAddress.getKkName() != null ? mChoosenAddress.getKkName() : JSONObject.NULL);
                    object.put("referenceCategory", "CHANGE");
                } else if (mSecondChooserRadioGroup.getCheckedRadioButtonId() == R.id.enter_address_option) {
                    object.put("address", mAddressEditView.getText().toString());
                    object.put("oldAddressRu", JSONObject.NULL);
                    object.put("oldAddressKz", JSONObject.NULL);
                    object.put("referenceCategory", "CHANGE");
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // On failure the caller gets null rather than a half-filled object.
            object = null;
        }

        return object;
    }

    @Override
    public JSONObject getParamsForEDS() {
        // The EDS and mobile-sign flows send exactly the same payload as OTP.
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForOTP();
    }

    @Override
    public String getIIN() {
        // Read from shared preferences, and also sent as declarantUin.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * The clarify_address path is checked, and direct_address passes once the current address has
     * loaded. A failed check shows the matching warning and returns false.
     */
    @Override
    public boolean isFormValid() {
        // A missing current address shows the technical error dialog rather than an inline
        // warning, because the user cannot fix it by editing.
        if (mChooserRadioGroup.getCheckedRadioButtonId() == R.id.direct_address && mAddressInfo == null) {
            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
            return false;
        }
        if (mChooserRadioGroup.getCheckedRadioButtonId() == R.id.clarify_address) {
            if (mSecondChooserRadioGroup.getCheckedRadioButtonId() == R.id.select_address_option) {
                // Both a chosen entry and a non-empty picker text are required.
                if (mChoosenAddress == null || mAddressPicker.getText().toString().isEmpty()) {
                    mWarningChooseTextView.setVisibility(View.VISIBLE);
                    return false;
                }
            } else if (mSecondChooserRadioGroup.getCheckedRadioButtonId() == R.id.enter_address_option) {
                if (mAddressEditView.getText().toString().isEmpty()) {
                    mWarningEnterTextView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        }

        // Any other state passes, including the case where neither option in the first group is
        // checked.
        return true;
    }
}
