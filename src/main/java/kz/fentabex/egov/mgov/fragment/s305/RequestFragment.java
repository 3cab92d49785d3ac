/*
 * Builds the request form for the P3_05 service, where the user picks a language, a document type
 * and a realty object type, then gives either a cadastral number or an address chosen level by
 * level from a dictionary plus house, apartment, housing, garage or cottage fields. The object
 * type and the address/cadastral radio group decide which detail fields are visible, and
 * enableContinueButton recomputes which of them are required after every selection or edit. The
 * state they share is myCurrentObjectType, myCurrentDocumentType and mAddressId, which the three
 * getParams methods read when ButtonSignService asks for the request body. Dictionary lookups are
 * asynchronous Volley calls whose callbacks update the pickers and the button state.
 */
package kz.fentabex.egov.mgov.fragment.s305;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.model.RealtyObjectType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the listener for the address-type radio group and as the callback ButtonSignService
 * uses to fetch the IIN and request parameters when signing.
 */
public class RequestFragment extends ServiceInformationFragment
        implements RadioGroup.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * Id of the address dictionary leaf the user reached; sent as "address" in address mode, and
     * it keeps its last value until another leaf is reached.
     */
    private long              mAddressId;
    /**
     * Comma-joined path of the chosen address names shown in mAddressPicker; set to null when an
     * address lookup fails.
     */
    private String            mAddressText;
    private MGOVPicker        mLanguagePicker;
    private MGOVPicker        mDocumentTypePicker;
    private MGOVPicker        mObjectTypePicker;
    private MGOVPicker        mAddressPicker;
    private EditText          mCadastralNumber;
    private EditText          mHouse;
    private EditText          mApartment;
    private EditText          mHousing;
    private EditText          mGarage;
    private EditText          mCottage;
    private TextView          mHouseLabel;
    private TextView          mApartmentLabel;
    private TextView          mHousingLabel;
    private TextView          mGarageLabel;
    private TextView          mCottageLabel;
    private ButtonSignService mContinueButton;
    private RadioGroup        mRadioGroupDachaOptions;
    private RadioGroup        mRadioGroupAddressType;
    private ViewSwitcher      mAddressTypeSwitcher;
    private EditText          mEditTextIIN;
    private CustomDialog      mLanguageDialog;
    private CustomDialog      mDocumentTypeDialog;
    private CustomDialog      mObjectTypeDialog;
    private String[]          mLanguage;
    private String[]          mDocumentTypes;
    /**
     * Code for the chosen document type, null until one is picked, in which case the params
     * methods send "002".
     */
    private String            myCurrentDocumentType;
    /**
     * Id of the chosen RealtyObjectType, compared with the constants below; 0 means none chosen
     * yet, which updateAddressSwitcher treats as hide-all.
     */
    private int               myCurrentObjectType;
    /**
     * Dialog bound to mAddressPicker; its show listener restarts the address drill-down from the
     * root each time it opens.
     */
    CustomDialog addressDialog;

    /**
     * Stores args through setArguments so the framework can hand them back when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Object type ids as returned by RealtyObjectType.getId(); they select the visible fields in
     * updateAddressSwitcher and the required fields in enableContinueButton, and any other id
     * falls to the default handling.
     */
    private static final int PARCEL        = 1;
    private static final int PRIMARY_OBJ   = 3;
    private static final int SECONDARY_OBJ = 4;
    private static final int DACHA         = 16;
    private static final int GARAGE        = 7;

    /**
     * Inflates the form, looks up every view, wires listeners and starts loading object types. All
     * views are looked up before the radio groups are checked, because those checks fire listeners
     * that read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_3_05_request, container, false);

        mLanguage = getResources().getStringArray(R.array.service_3_05_languages);
        mDocumentTypes = getResources().getStringArray(R.array.service_3_05_document_types);

        mLanguageDialog = new CustomDialog(getActivity(), 2);
        mDocumentTypeDialog = new CustomDialog(getActivity(), 2);
        mObjectTypeDialog = new CustomDialog(getActivity(), 2);


        mCadastralNumber = (EditText) view.findViewById(R.id.cadastralNumber);

        mAddressPicker = (MGOVPicker) view.findViewById(R.id.address);
        addressDialog = new CustomDialog(getActivity(), 2);
        mAddressPicker.bindDialog(addressDialog);
        mHouse = (EditText) view.findViewById(R.id.house);
        mApartment = (EditText) view.findViewById(R.id.apartment);
        mHousing = (EditText) view.findViewById(R.id.housing);
        mGarage = (EditText) view.findViewById(R.id.garage);
        mCottage = (EditText) view.findViewById(R.id.cottage);
        mHouseLabel = (TextView) view.findViewById(R.id.house_label);
        mApartmentLabel = (TextView) view.findViewById(R.id.apartment_label);
        mHousingLabel = (TextView) view.findViewById(R.id.housing_label);
        mGarageLabel = (TextView) view.findViewById(R.id.garage_label);
        mCottageLabel = (TextView) view.findViewById(R.id.cottage_label);

        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        // Registers this fragment as the button's callback together with the service prefix and
        // title; the button then pulls the IIN and parameters from the methods below.
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        mRadioGroupDachaOptions = (RadioGroup) view.findViewById(R.id.radioGroupDachaOptions);
        mAddressTypeSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcherAddressType);
        mEditTextIIN = (EditText) view.findViewById(R.id.iin);
        mLanguagePicker = (MGOVPicker) view.findViewById(R.id.language_type_picker);
        mDocumentTypePicker = (MGOVPicker) view.findViewById(R.id.document_type_picker);
        mObjectTypePicker = (MGOVPicker) view.findViewById(R.id.object_type_picker);
        mRadioGroupAddressType = (RadioGroup) view.findViewById(R.id.radioGroupAddressType);
        // Listeners are attached before the check calls below, so those calls run them: checking
        // radioAddress runs onCheckedChanged, which with no object type yet (0) hides every
        // address field and disables the continue button.
        mRadioGroupAddressType.setOnCheckedChangeListener(this);
        mRadioGroupDachaOptions.setOnCheckedChangeListener(dachaOptionsCheckedChangeListener);
        // Option 1 is preselected so a dacha object starts with both house and cottage fields
        // shown and required.
        mRadioGroupDachaOptions.check(R.id.radioOption1);
        mRadioGroupAddressType.check(R.id.radioAddress);

        // Any edit in these fields re-runs enableContinueButton, so the button follows the form as
        // the user types.
        mCadastralNumber.addTextChangedListener(onMyEditTextChanged);
        mAddressPicker.addTextChangedListener(onMyEditTextChanged);
        mHouse.addTextChangedListener(onMyEditTextChanged);
        mApartment.addTextChangedListener(onMyEditTextChanged);
        mHousing.addTextChangedListener(onMyEditTextChanged);
        mGarage.addTextChangedListener(onMyEditTextChanged);
        mCottage.addTextChangedListener(onMyEditTextChanged);

        mLanguagePicker.bindDialog(mLanguageDialog);
        mDocumentTypePicker.bindDialog(mDocumentTypeDialog);
        mObjectTypePicker.bindDialog(mObjectTypeDialog);

        // Prefills the IIN from stored preferences; it becomes declarantUin in every request body.
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));

        // Each text field hides the soft keyboard when it loses focus.
        mAddressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        mCadastralNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        mHouse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        mApartment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        mHousing.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        mGarage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        mCottage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        // Picking a language fills the picker text and re-checks the button state.
        mLanguageDialog.setItems(mLanguage, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int i, long id) {
                mLanguagePicker.setText(mLanguage[i]);
                mLanguageDialog.dismiss();
                enableContinueButton();
            }
        });
        mDocumentTypeDialog.setItems(mDocumentTypes, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int i, long id) {
                enableContinueButton();
                mDocumentTypePicker.setText(mDocumentTypes[i]);
                // Maps the list position to a fixed code, e.g. position 1 gives "002", the same
                // code the params methods send when nothing was picked. A position past 6 leaves
                // the previous code in place.
                switch (i) {
                    case 0:
                        myCurrentDocumentType = "001";
                        break;
                    case 1:
                        myCurrentDocumentType = "002";
                        break;
                    case 2:
                        myCurrentDocumentType = "003";
                        break;
                    case 3:
                        myCurrentDocumentType = "004";
                        break;
                    case 4:
                        myCurrentDocumentType = "015";
                        break;
                    case 5:
                        myCurrentDocumentType = "006";
                        break;
                    case 6:
                        myCurrentDocumentType = "007";
                        break;
                }
                mDocumentTypeDialog.dismiss();
                enableContinueButton();
            }
        });

        // Loads object types asynchronously; the picker is enabled once the list arrives, and
        // selecting an item stores its id, re-lays out the address fields, then re-checks the
        // button.
        DictionaryData.getObjectTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<RealtyObjectType>>() {
            @Override
            public void onResponse(ArrayList<RealtyObjectType> response) {
                mObjectTypePicker.setEnabled(true);
                // A copy of the response list goes to the dialog, and the clicked item is read
                // back through adapterView.getItemAtPosition.
                mObjectTypeDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        RealtyObjectType selectedObject = (RealtyObjectType) adapterView.getItemAtPosition(i);
                        mObjectTypePicker.setText(selectedObject.toString());
                        myCurrentObjectType = selectedObject.getId();
                        updateAddressSwitcher();
                        enableContinueButton();
                        mObjectTypeDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves no object types to choose from, so this error dialog's
                // close listener also finishes the activity.
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        // Each time the address dialog opens, the drill-down starts over at the root with an empty
        // path, discarding any partial choice.
        addressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getAddresses((CustomDialog) dialogInterface, null, "");
            }
        });

        enableContinueButton();
        return view;
    }

    /**
     * Used for the object-type load error: closing the error dialog ends the whole activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };


    /**
     * Walks the address dictionary one level per call: it requests the children of parent (id 0
     * for the root), lists them in the same dialog, and recurses with the picked item and its name
     * plus ", " appended to addressPath. An empty child list means parent is a leaf, which ends
     * the walk. Example: picking A then B gives path "A, B, "; when B has no children the text
     * becomes "A, B " and mAddressId is B's id.
     */
    private void getAddresses(final CustomDialog dialog, final AddressDictionary parent, final String addressPath) {
        // Clears the previous level's list and shows the loading state while the request runs.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getAddress(getActivity(), parent != null ? parent.getId() : 0, getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(ArrayList<AddressDictionary> response) {
                if (response.size() == 0) {
                    // full address received
                    // strip last comma
                    StringBuilder tmp = new StringBuilder(addressPath);
                    // Removes the character two from the end, which is the comma of the trailing
                    // ", ", and keeps the final space.
                    tmp.delete(tmp.length() - 2, tmp.length() - 1);
                    mAddressText = tmp.toString();
                    // parent is the item picked at the previous level, so its id identifies the
                    // full address.
                    mAddressId = parent.getId();
                    mAddressPicker.setText(mAddressText);
                    dialog.dismiss();
                    enableContinueButton();
                } else {
                    // Each click descends one level inside the same dialog instead of opening a
                    // new one; the true flag is passed through to CustomDialog.setItems.
                    dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            AddressDictionary address = (AddressDictionary) adapterView.getItemAtPosition(i);
                            getAddresses(dialog, address, addressPath + address.toString() + ", ");
                        }
                    }, true);
                }

                // Runs in both branches, after the dialog was dismissed or the next list was set.
                dialog.toggleDataLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the stored text, re-checks the button, closes the dialog and reports the
                // error; unlike the object-type error, the activity stays open.
                mAddressText = null;
                enableContinueButton();
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * One watcher is shared by all text fields and the address picker; only afterTextChanged acts.
     */
    private TextWatcher onMyEditTextChanged = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            enableContinueButton();
        }
    };

    /**
     * Sets the continue button's enabled state from the current form, returning with it disabled
     * at the first missing value. An object type is always required; cadastral mode then needs
     * only the cadastral number, while address mode needs the address picker and the type-specific
     * fields. Example: a dacha with option 3 needs object type, address and cottage, and house may
     * be empty.
     */
    private void enableContinueButton() {
        if (mObjectTypePicker.getText().toString().equals("")) {
            mContinueButton.setEnabled(false);
            return;
        }
        if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
            if (mCadastralNumber.getText().toString().equals("")) {
                mContinueButton.setEnabled(false);
                return;
            }
        } else {
            if (mAddressPicker.getText().toString().equals("")) {
                mContinueButton.setEnabled(false);
                return;
            }
            // Object type ids not listed here need nothing beyond the address.
            switch (myCurrentObjectType) {
                case PARCEL:
                case PRIMARY_OBJ:
                case SECONDARY_OBJ:
                    if (mHouse.getText().toString().equals("")) {
                        mContinueButton.setEnabled(false);
                        return;
                    }
                    break;
                case GARAGE:
                    if (mGarage.getText().toString().equals("")) {
                        mContinueButton.setEnabled(false);
                        return;
                    }
                    break;
                case DACHA:
                    // Each dacha option requires exactly the fields updateDachaTypes shows for it;
                    // with no option checked, nothing more is required.
                    switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
                        case R.id.radioOption1:
                            if (mHouse.getText().toString().equals("") || mCottage.getText().toString().equals("")) {
                                mContinueButton.setEnabled(false);
                                return;
                            }
                            break;
                        case R.id.radioOption2:
                            if (mHouse.getText().toString().equals("")) {
                                mContinueButton.setEnabled(false);
                                return;
                            }
                            break;
                        case R.id.radioOption3:
                            if (mCottage.getText().toString().equals("")) {
                                mContinueButton.setEnabled(false);
                                return;
                            }
                            break;
                    }
            }
        }
        mContinueButton.setEnabled(true);
    }

    private RadioGroup.OnCheckedChangeListener dachaOptionsCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Changes while the options are hidden are ignored; updateAddressSwitcher calls
            // updateDachaTypes itself when a dacha type is selected.
            if (group.getVisibility() == View.VISIBLE) {
                updateDachaTypes();
                enableContinueButton();
            }
        }
    };

    /**
     * Shows the house and cottage fields for the checked dacha option: option 1 both, option 2
     * house only, option 3 cottage only. With no option checked it changes nothing.
     */
    private void updateDachaTypes() {
        switch (mRadioGroupDachaOptions.getCheckedRadioButtonId()) {
            case R.id.radioOption1:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.radioOption2:
                mHouse.setVisibility(View.VISIBLE);
                mHouseLabel.setVisibility(View.VISIBLE);
                mCottage.setVisibility(View.GONE);
                mCottageLabel.setVisibility(View.GONE);
                break;
            case R.id.radioOption3:
                mHouse.setVisibility(View.GONE);
                mHouseLabel.setVisibility(View.GONE);
                mCottage.setVisibility(View.VISIBLE);
                mCottageLabel.setVisibility(View.VISIBLE);
                break;

        }// end case
    }// end updateDachaTypes

    /**
     * Shows the field set for myCurrentObjectType, but only while address mode is selected; in
     * cadastral mode it does nothing, and onCheckedChanged re-runs it on switching back to address
     * mode.
     */
    private void updateAddressSwitcher() {
        if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioAddress) {
            switch (myCurrentObjectType) {
                // 0 means no object type chosen yet, so the address picker and every detail field
                // are hidden.
                case 0:
                    mAddressPicker.setVisibility(View.GONE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;

                // Garage shows house, housing and garage, but not apartment or cottage.
                case GARAGE:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.VISIBLE);
                    mGarageLabel.setVisibility(View.VISIBLE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    break;

                // Dacha hides everything first, then updateDachaTypes reveals house and cottage
                // according to the checked option.
                case DACHA:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.VISIBLE);
                    mHouse.setVisibility(View.GONE);
                    mHouseLabel.setVisibility(View.GONE);
                    mApartment.setVisibility(View.GONE);
                    mApartmentLabel.setVisibility(View.GONE);
                    mHousing.setVisibility(View.GONE);
                    mHousingLabel.setVisibility(View.GONE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);
                    updateDachaTypes();
                    break;

                // Parcel, primary, secondary and any other id show house, housing and apartment.
                default:
                    mAddressPicker.setVisibility(View.VISIBLE);
                    mRadioGroupDachaOptions.setVisibility(View.GONE);
                    mHouse.setVisibility(View.VISIBLE);
                    mHouseLabel.setVisibility(View.VISIBLE);
                    mApartment.setVisibility(View.VISIBLE);
                    mApartmentLabel.setVisibility(View.VISIBLE);
                    mHousing.setVisibility(View.VISIBLE);
                    mHousingLabel.setVisibility(View.VISIBLE);
                    mGarage.setVisibility(View.GONE);
                    mGarageLabel.setVisibility(View.GONE);
                    mCottage.setVisibility(View.GONE);
                    mCottageLabel.setVisibility(View.GONE);

                    break;
            }
        }
    }

    /**
     * Handles only the address-type group, since the dacha group has its own listener. Address
     * mode shows switcher child 0 and re-lays out its fields, cadastral mode shows child 1, and
     * both re-check the button because the required fields differ.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.radioAddress:
                mAddressTypeSwitcher.setDisplayedChild(0);
                updateAddressSwitcher();
                enableContinueButton();
                break;
            case R.id.radioCadastralNumber:
                mAddressTypeSwitcher.setDisplayedChild(1);
                enableContinueButton();
                break;
        }
    }

    /**
     * Hides the soft keyboard attached to the view's window; flag 0 adds no extra conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This prefix is passed to the dictionary calls and the sign button, and onStop cancels
     * requests by it.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_05.get();
    }

    /**
     * Shows the shared header each time the fragment starts; the cast means the host must be a
     * BaseServiceActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged with the service prefix, so dictionary responses
        // don't arrive after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * Builds the request body from the form. documentTypeId falls back to "002" when none was
     * picked, and address mode sends every detail field as its current text, hidden or not and
     * possibly empty. Returns null if building the JSON throws.
     */
    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("declarantUin", mEditTextIIN.getText().toString());
            jsonObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
            jsonObject.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                jsonObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                jsonObject.put("address", Long.toString(mAddressId));
                jsonObject.put("house", mHouse.getText().toString());
                jsonObject.put("housing", mHousing.getText().toString());
                jsonObject.put("apartment", mApartment.getText().toString());
                jsonObject.put("garage", mGarage.getText().toString());
                jsonObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Returns the IIN field with surrounding whitespace trimmed.
     */
    @Override
    public String getIIN() {
        return mEditTextIIN.getText().toString().trim();
    }

    /**
     * Same keys, values and null-on-error rule as getParamsForEDS, for the mobile signing path.
     */
    @Override
    public JSONObject getParamsForMSign() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("declarantUin", mEditTextIIN.getText().toString());
            jsonObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
            jsonObject.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                jsonObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                jsonObject.put("address", Long.toString(mAddressId));
                jsonObject.put("house", mHouse.getText().toString());
                jsonObject.put("housing", mHousing.getText().toString());
                jsonObject.put("apartment", mApartment.getText().toString());
                jsonObject.put("garage", mGarage.getText().toString());
                jsonObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Same body again, for the OTP path.
     */
    @Override
    public JSONObject getParamsForOTP() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("declarantUin", mEditTextIIN.getText().toString());
            jsonObject.put("objectTypeId", Integer.toString(myCurrentObjectType));
            jsonObject.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
            if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber) {
                jsonObject.put("cadastralNumber", mCadastralNumber.getText().toString());
            } else {
                jsonObject.put("address", Long.toString(mAddressId));
                jsonObject.put("house", mHouse.getText().toString());
                jsonObject.put("housing", mHousing.getText().toString());
                jsonObject.put("apartment", mApartment.getText().toString());
                jsonObject.put("garage", mGarage.getText().toString());
                jsonObject.put("countryHouse", mCottage.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }
}
