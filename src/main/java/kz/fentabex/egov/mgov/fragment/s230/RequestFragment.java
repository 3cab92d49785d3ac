/*
 * Shows a service request form that involves a declarant and a future spouse. It fills the form
 * from the signed-in user's registry data and several server dictionaries, then submits it through
 * a chain of calls: build XML, sign it, send it, read the request state. onCreate picks identifier
 * 1 or 2 from whether a request number came in the arguments, and that choice decides which
 * checkbox group shows, whether the form is validated and which keys the payload gets.
 * onCreateView binds every view and then starts the loads; each load callback sets a flag and
 * calls changeViewFlipper, which shows the form once the loads it waits for are done. Picker
 * selections store dictionary ids in the code strings, and one shared TextWatcher hides a field's
 * warning when that field's text changes.
 */
package kz.fentabex.egov.mgov.fragment.s230;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.MarriageRegistrationData;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.CurrentServiceUser;
import kz.fentabex.egov.mgov.model.DistrictDictionary;
import kz.fentabex.egov.mgov.model.DistrictItem;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment instance holds all form state: view references, selected dictionary codes, load
 * flags and the identifier. Every network callback reads and writes these fields on the same
 * instance.
 */
public class RequestFragment extends ServiceInformationFragment {
    private ViewFlipper mSwitcher;
    /**
     * Child indexes in the ViewFlipper: 0 is the loading view and 1 is the form. The constructor
     * assigns them because blank finals must be set there.
     */
    private final int LOADING_VIEW;
    private final int FORM_VIEW;

    private EditText mUserName;
    private EditText mSpouseName;
    private CheckBox mFestive;
    private CheckBox mPay;
    private CheckBox mConfirm;

    private MGOVPicker mCountryPicker;
    private MGOVPicker mRegionPicker;
    private MGOVPicker mEducationPicker;
    private MGOVPicker mIncomePicker;
    private MGOVPicker mZagsPicker;
    private MGOVPicker mKnoPicker;
    private MGOVPicker mKnpPicker;

    private CustomDialog mCountryCustomDialog;
    private CustomDialog mRegionCustomDialog;
    private CustomDialog mEducationCustomDialog;
    private CustomDialog mIncomeCustomDialog;
    private CustomDialog mZagsCustomDialog;
    private CustomDialog mKnoCustomDialog;
    private CustomDialog mKnpCustomDialog;

    /**
     * Ids of the chosen dictionary items, or the district code taken from the user's registry
     * address. Each starts as "" so isFormValid can test for "not chosen yet" with isEmpty. Each
     * is sent as is in the payload.
     */
    private String mCountryCode;
    private String mRegionCode;
    private String mEducationCode;
    private String mIncomeCode;
    private String mZagsCode;
    private String mKnoCode;
    private String mKnpCode;

    /**
     * Load-completion flags read by changeViewFlipper. Each becomes true only in its own success
     * path, so an error or a null dictionary leaves it false and keeps identifier 1 on the loading
     * view.
     */
    private boolean hasCurrentUser;
    private boolean hasCountry;
    private boolean hasRegion;
    private boolean hasEducatuin;
    private boolean hasIncome;
    private boolean hasRags;

    /**
     * Holds the district code only from the user's registry address; no picker writes it.
     */
    private EditText mDistrict;
    private String mDistrictCode;

    private EditText mLocality;
    private EditText mStreet;
    private EditText mHouse;
    private EditText mFlat;
    private EditText mYearRegistration;
    private EditText mWorkplace;
    private EditText mContact;

    private TextView mSurnameWarning;
    private TextView mSpouseIinWarning;
    private TextView mCountryWarning;
    private TextView mRegionWarning;
    private TextView mKnpWarning;
    private TextView mKnoWarning;
    private TextView mDistrictWarning;
    private TextView mStreetWarning;
    private TextView mHouseWarning;
    private TextView mRegistrationWarning;
    private TextView mWorkplaceWarning;
    private TextView mContactWarning;
    private TextView mEducationWarning;
    private TextView mIncomeWarning;
    private TextView mRagsWarning;
    private TextView mConfirmIinWarning;

    private ButtonSignService mNext;
    /**
     * Payable flag copied from the arguments in onCreate; the methods shown do not read it again.
     */
    private boolean isPayed;
    private View rootView;
    /**
     * Request number from the arguments. It must be non-null, because onCreate calls isEmpty on
     * it. For identifier 2 it is sent as requestNumber.
     */
    private String mRequestNumber;

    /**
     * Set once in onCreate: 1 when the request number is empty, 2 otherwise. changeViews,
     * changeViewFlipper, isFormValid and RequestXML all branch on it, and a value other than 1 or
     * 2 matches none of their branches.
     */
    private int USER_IDENTIFIER;

    /**
     * The Android fragment framework needs a public no-argument constructor, so all defaults are
     * set here; arguments arrive through setArguments in newInstance.
     */
    public RequestFragment() {
        LOADING_VIEW = 0;
        FORM_VIEW = 1;
        mCountryCode = "";
        mRegionCode = "";
        mEducationCode = "";
        mIncomeCode = "";
        mZagsCode = "";
        mKnoCode = "";
        mKnpCode = "";
        mDistrictCode = "";

        hasCurrentUser = false;
        hasCountry = false;
        hasRegion = false;
        hasEducatuin = false;
        hasIncome = false;
        hasRags = false;
    }

    /**
     * Writes the request number and payable flag into the caller's bundle, which is then changed
     * in place, and attaches it as the fragment's arguments. An empty request number makes the
     * fragment run as identifier 1. The bundle should also carry the action bar title, which
     * getRequestState reads from the arguments later.
     */
    public static RequestFragment newInstance(Bundle bundle,
                                              String mRequestNumber,
                                              String mServicePrefix,
                                              boolean isPayable) {
        RequestFragment pFragment = new RequestFragment();
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);
        bundle.putBoolean(ExtrasUtils.EXTRA_IS_PAYABLE, isPayable);
        pFragment.setArguments(bundle);
        return pFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here rather than in onCreateView, so USER_IDENTIFIER is fixed before
        // any view code or callback uses it.
        isPayed = getArguments().getBoolean(ExtrasUtils.EXTRA_IS_PAYABLE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);

        // Example: a new request passes "" and gets identifier 1, with the full form and
        // validation; a continued request passes its number and gets identifier 2.
        if (mRequestNumber.isEmpty()) {
            USER_IDENTIFIER = 1;
        } else {
            USER_IDENTIFIER = 2;
        }
    }

    /**
     * All lookups run before any load starts, because the load callbacks call setText, and that
     * fires mTextWatcher, which touches the warning views. The callbacks also call
     * changeViewFlipper, which uses mSwitcher and rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_service_p2_30_request, container, false);

        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.view_flipper_global);
        // Starts on the loading child; changeViewFlipper decides later when to show the form.
        mSwitcher.setDisplayedChild(LOADING_VIEW);

        mUserName = (EditText) rootView.findViewById(R.id.surname_edittext);
        mUserName.addTextChangedListener(mTextWatcher);

        mSpouseName = (EditText) rootView.findViewById(R.id.spouse_iin_textview);
        mSpouseName.addTextChangedListener(mTextWatcher);

        mWorkplace = (EditText) rootView.findViewById(R.id.workplace_edittext);
        mWorkplace.addTextChangedListener(mTextWatcher);

        mFestive = (CheckBox) rootView.findViewById(R.id.festive_checkbox);
        mPay = (CheckBox) rootView.findViewById(R.id.pay_checkbox);
        // Checking the pay box shows the more_options group and unchecking hides it. isFormValid
        // and RequestXML read the same box to decide whether the Kno and Knp codes are required
        // and sent.
        mPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rootView.findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.more_options).setVisibility(View.GONE);
                }
            }
        });
        mConfirm = (CheckBox) rootView.findViewById(R.id.confirm_checkbox);
        // Any change to the confirm box, checked or not, hides its warning. isFormValid shows the
        // warning again if the box is still unchecked on the next submit.
        mConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mConfirmIinWarning.setVisibility(View.GONE);
            }
        });

        // Each picker gets its own dialog, bound here, and the dialog's list is filled later by
        // the matching load method through setItems. The picker also shares mTextWatcher, so the
        // setText calls in the item click handlers hide that picker's warning.
        mCountryCustomDialog = new CustomDialog(getActivity(), 2);
        mCountryPicker = (MGOVPicker) rootView.findViewById(R.id.country_picker);
        mCountryPicker.bindDialog(mCountryCustomDialog);
        mCountryPicker.addTextChangedListener(mTextWatcher);

        mRegionCustomDialog = new CustomDialog(getActivity(), 2);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionCustomDialog);
        mRegionPicker.addTextChangedListener(mTextWatcher);

        mEducationCustomDialog = new CustomDialog(getActivity(), 2);
        mEducationPicker = (MGOVPicker) rootView.findViewById(R.id.education_picker);
        mEducationPicker.bindDialog(mEducationCustomDialog);
        mEducationPicker.addTextChangedListener(mTextWatcher);

        mIncomeCustomDialog = new CustomDialog(getActivity(), 2);
        mIncomePicker = (MGOVPicker) rootView.findViewById(R.id.income_picker);
        mIncomePicker.bindDialog(mIncomeCustomDialog);
        mIncomePicker.addTextChangedListener(mTextWatcher);

        mZagsCustomDialog = new CustomDialog(getActivity(), 2);
        mZagsPicker = (MGOVPicker) rootView.findViewById(R.id.zags_picker);
        mZagsPicker.bindDialog(mZagsCustomDialog);
        mZagsPicker.addTextChangedListener(mTextWatcher);

        mKnpCustomDialog = new CustomDialog(getActivity(), 2);
        mKnpPicker = (MGOVPicker) rootView.findViewById(R.id.knp_picker);
        mKnpPicker.bindDialog(mKnpCustomDialog);
        mKnpPicker.addTextChangedListener(mTextWatcher);

        mKnoCustomDialog = new CustomDialog(getActivity(), 2);
        mKnoPicker = (MGOVPicker) rootView.findViewById(R.id.kno_picker);
        mKnoPicker.bindDialog(mKnoCustomDialog);
        mKnoPicker.addTextChangedListener(mTextWatcher);

        // District is a plain EditText; only requestUserData sets mDistrictCode, so typing here
        // changes the shown text but not the code that is validated and sent.
        mDistrict = (EditText) rootView.findViewById(R.id.district_textview);
        mDistrict.addTextChangedListener(mTextWatcher);
        // Locality and flat get no watcher and have no warning view; they are sent as typed, even
        // when empty.
        mLocality = (EditText) rootView.findViewById(R.id.locality_textview);

        mStreet = (EditText) rootView.findViewById(R.id.street_textview);
        mStreet.addTextChangedListener(mTextWatcher);

        mHouse = (EditText) rootView.findViewById(R.id.house_textview);
        mHouse.addTextChangedListener(mTextWatcher);
        mFlat = (EditText) rootView.findViewById(R.id.flat_textview);

        mYearRegistration = (EditText) rootView.findViewById(R.id.year_registration);
        mYearRegistration.addTextChangedListener(mTextWatcher);

        mContact = (EditText) rootView.findViewById(R.id.contant_textview);
        // The stored mobile number is set before the watcher is attached. This keeps mTextWatcher
        // from running while mContactWarning and the other warning views are still unassigned.
        mContact.setText(SharedPreferencesUtils.getMobileNumber(getActivity()));
        mContact.addTextChangedListener(mTextWatcher);

        mNext = (ButtonSignService) rootView.findViewById(R.id.next_button);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting starts the chain RequestXML, GetSignedXML, SendEDS, getRequestState;
                // each step starts the next one only from its own success callback.
                RequestXML();
            }
        });

        mSurnameWarning = (TextView) rootView.findViewById(R.id.surname_warning_text_view);
        mCountryWarning = (TextView) rootView.findViewById(R.id.country_warning_text_view);
        mRegionWarning = (TextView) rootView.findViewById(R.id.region_warning_text_view);
        mDistrictWarning = (TextView) rootView.findViewById(R.id.district_warning_text_view);

        mStreetWarning = (TextView) rootView.findViewById(R.id.street_warning_text_view);
        mHouseWarning = (TextView) rootView.findViewById(R.id.house_warning_text_view);
        mRegistrationWarning = (TextView) rootView.findViewById(R.id.year_registration_warning_text_view);
        mWorkplaceWarning = (TextView) rootView.findViewById(R.id.workplace_warning_text_view);
        mContactWarning = (TextView) rootView.findViewById(R.id.contact_warning_text_view);

        mEducationWarning = (TextView) rootView.findViewById(R.id.education_warning_text_view);
        mIncomeWarning = (TextView) rootView.findViewById(R.id.income_warning_text_view);
        mRagsWarning = (TextView) rootView.findViewById(R.id.zags_picker_warning_text_view);
        mSpouseIinWarning = (TextView) rootView.findViewById(R.id.spouse_iin_warning_text_view);
        mConfirmIinWarning = (TextView) rootView.findViewById(R.id.confirm_warning_text_view);
        mKnpWarning = (TextView) rootView.findViewById(R.id.knp_warning_text_view);
        mKnoWarning = (TextView) rootView.findViewById(R.id.kno_warning_text_view);

        // Eight requests start together and may finish in any order. Each callback calls
        // changeViewFlipper, so the view updates as each one completes.
        requestUserData();
        getRegionList();
        getEducationList();
        getIncomeList();
        getCountryList();
        getZagsList();
        getKnpList();
        // The Kno list starts at parent id "1" with an empty default name; later selections go
        // deeper through getKnoList's own click handler.
        getKnoList("1", "");

        return rootView;
    }


    @Override
    public String getServicePrefix() {
        // Every request in this fragment passes this prefix to the data layer.
        return ServicePrefixEnum.P2_30.get();
    }

    /**
     * On success it fills the surname and the registry address fields and stores the country and
     * district codes. The text set on pickers and fields fires mTextWatcher, which hides any
     * warnings shown for them.
     */
    private void requestUserData() {
        AccountData.getUserServiceDetails(getActivity(),
                getServicePrefix(),
                new Response.Listener<CurrentServiceUser>() {
                    @Override
                    public void onResponse(CurrentServiceUser response) {
                        // If the response, its info or its person is null, or the user is not
                        // available, nothing is filled. An error is shown and hasCurrentUser is
                        // still set, so under identifier 1 the form does not stay on the loading
                        // view.
                        if (response != null) {
                            if (response.info != null) {
                                if (response.info.person != null) {
                                    if (response.availability.available) {
                                        hasCurrentUser = true;
                                        mUserName.setText(response.info.person.name.lastName);

                                        // Taking the country code from the registry address
                                        // preselects the country, so isFormValid passes for it
                                        // even if the user never opens the country dialog.
                                        mCountryCode = response.info.person.registryAddress.country.code;
                                        mCountryPicker.setText(response.info.person.registryAddress.country.name);
                                        mDistrictCode = response.info.person.registryAddress.district.code;
                                        mDistrict.setText(response.info.person.registryAddress.district.name);

                                        mLocality.setText(response.info.person.registryAddress.city);
                                        mStreet.setText(response.info.person.registryAddress.street);
                                        // Joins building and housing with a slash, for example 12
                                        // and 3 give "12/3". A missing housing part leaves the
                                        // building alone.
                                        mHouse.setText(response.info.person.registryAddress.housing == null
                                                ? String.valueOf(response.info.person.registryAddress.building)
                                                : response.info.person.registryAddress.building + "/" + response.info.person.registryAddress.housing);
                                        mFlat.setText(response.info.person.registryAddress.flat);
                                        // The registration year is worked back from the years of
                                        // residence. For example, with 5 years of residence the
                                        // field shows the current calendar year minus 5. The cast
                                        // keeps the result an int.
                                        int year = Calendar.getInstance().get(Calendar.YEAR);
                                        int lastYear = (int) (year - response.info.person.registryAddress.yearsOfResidence);
                                        mYearRegistration.setText(String.valueOf(lastYear));
                                        // Flips after hasCurrentUser is set, so this response can
                                        // be the one that completes the set of flags.
                                        changeViewFlipper();
                                        return;
                                    }
                                }
                            }
                        }
                        hasCurrentUser = true;
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sets the flag on HTTP failure as well, so a failed user lookup alone does not
                // keep the form loading.
                hasCurrentUser = true;
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * The country list is a linear dictionary of type ZAGS_COUNTRY. The picker is disabled and the
     * dialog shows loading until a response or error arrives, so the user cannot open an empty
     * list.
     */
    private void getCountryList() {
        mCountryCustomDialog.toggleDataLoading(true);
        mCountryPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.LINEAR,
                MarriageRegistrationData.AREATYPES.ZAGS_COUNTRY,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mCountryCustomDialog.toggleDataLoading(false);
                        mCountryPicker.setEnabled(true);

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            hasCountry = true;
                            // Copies the response array into a new list for the dialog. The click
                            // handler reads the tapped item back from the adapter: its id goes
                            // into the code field and its toString into the picker text.
                            mCountryCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mCountryCustomDialog.dismiss();
                                    mCountryCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mCountryPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here the flip runs before the dialog and picker are reset, unlike the other
                // error handlers; hasCountry is still false either way.
                changeViewFlipper();
                mCountryCustomDialog.toggleDataLoading(false);
                mCountryCustomDialog.dismiss();
                mCountryPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * The region and Zags loads send the same query (hierarchical, ZAGS_DISTRICTS) but fill
     * separate dialogs and codes.
     */
    private void getRegionList() {
        mRegionCustomDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.HIERARCHICAL,
                MarriageRegistrationData.AREATYPES.ZAGS_DISTRICTS,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mRegionCustomDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            hasRegion = true;
                            mRegionCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mRegionCustomDialog.dismiss();
                                    mRegionCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mRegionPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRegionCustomDialog.toggleDataLoading(false);
                mRegionCustomDialog.dismiss();
                mRegionPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * The education list is a linear dictionary; its selection becomes mEducationCode, which
     * identifier 1 requires.
     */
    private void getEducationList() {
        mEducationCustomDialog.toggleDataLoading(true);
        mEducationPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.LINEAR,
                MarriageRegistrationData.AREATYPES.ZAGS_EDUCATION,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mEducationCustomDialog.toggleDataLoading(false);
                        mEducationPicker.setEnabled(true);

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            hasEducatuin = true;
                            mEducationCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mEducationCustomDialog.dismiss();
                                    mEducationCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mEducationPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEducationCustomDialog.toggleDataLoading(false);
                mEducationCustomDialog.dismiss();
                mEducationPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * The income list comes from the ZAGS_PROFIT dictionary; its selection becomes mIncomeCode and
     * is sent as sourceOfIncomeCode.
     */
    private void getIncomeList() {
        mIncomeCustomDialog.toggleDataLoading(true);
        mIncomePicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.LINEAR,
                MarriageRegistrationData.AREATYPES.ZAGS_PROFIT,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mIncomeCustomDialog.toggleDataLoading(false);
                        mIncomePicker.setEnabled(true);

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            hasIncome = true;
                            mIncomeCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mIncomeCustomDialog.dismiss();
                                    mIncomeCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mIncomePicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIncomeCustomDialog.toggleDataLoading(false);
                mIncomeCustomDialog.dismiss();
                mIncomePicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * The Zags selection is sent as zagsCode only for identifier 1, where isFormValid also
     * requires it.
     */
    private void getZagsList() {
        mZagsCustomDialog.toggleDataLoading(true);
        mZagsPicker.setEnabled(false);
        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.HIERARCHICAL,
                MarriageRegistrationData.AREATYPES.ZAGS_DISTRICTS,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mZagsCustomDialog.toggleDataLoading(false);
                        mZagsPicker.setEnabled(true);

                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            hasRags = true;
                            mZagsCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mZagsCustomDialog.dismiss();
                                    mZagsCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mZagsPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mZagsCustomDialog.toggleDataLoading(false);
                mZagsCustomDialog.dismiss();
                mZagsPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * Loads the linear PAY_TARGETS dictionary into the Knp picker. It sets no load flag, so
     * changeViewFlipper does not wait for it.
     */
    private void getKnpList() {
        mKnpCustomDialog.toggleDataLoading(true);
        mKnpPicker.setEnabled(false);
        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.LINEAR,
                MarriageRegistrationData.AREATYPES.PAY_TARGETS,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mKnpCustomDialog.toggleDataLoading(false);
                        mKnpPicker.setEnabled(true);

                        // Unlike the other dictionaries, an empty list counts as a failure here,
                        // and the dialog keeps its items from before.
                        if ((response == null) || (response.items.length == 0)) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            mKnpCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mKnpCustomDialog.dismiss();
                                    mKnpCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mKnpPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mKnpCustomDialog.toggleDataLoading(false);
                mKnpCustomDialog.dismiss();
                mKnpPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * Walks a hierarchical dictionary one level per call. The query string carries the parent id,
     * and defaultName is the label of the item that led here.
     */
    private void getKnoList(String parentId, final String defaultName) {
        mKnoCustomDialog.toggleDataLoading(true);
        mKnoPicker.setEnabled(false);
        MarriageRegistrationData.getRegionList(getActivity(),
                getServicePrefix(),
                MarriageRegistrationData.HIERARCHICAL,
                String.format("?type=TAX_STRUCTURES&parentId=%s", parentId),
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mKnoCustomDialog.toggleDataLoading(false);
                        mKnoPicker.setEnabled(true);

                        // A null response shows an error and leaves the dialog as it was.
                        if (response == null) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else if (response.items.length == 0) {
                            mKnoCustomDialog.dismiss();
                            mKnoPicker.setText(defaultName);
                        } else {
                            mKnoCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(response.items)), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mKnoCustomDialog.dismiss();
                                    mKnoCode = ((DistrictItem) adapterView.getAdapter().getItem(i)).id;
                                    mKnoPicker.setText(((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                    // Selecting an item stores its id and name, then loads its
                                    // children with that id as parent. Example: choosing item 17
                                    // requests parentId=17; if the result is empty, the picker
                                    // keeps item 17's name and code.
                                    getKnoList(mKnoCode, ((DistrictItem) adapterView.getAdapter().getItem(i)).toString());
                                }
                            });
                        }
                        changeViewFlipper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mKnoCustomDialog.toggleDataLoading(false);
                mKnoCustomDialog.dismiss();
                mKnoPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
                changeViewFlipper();
            }
        });
    }

    /**
     * Shows the checkbox group that belongs to the identifier and hides the other one.
     * changeViewFlipper calls it on every load callback, so it reruns often with the same result.
     */
    private void changeViews(int user_identifier) {
        if (user_identifier == 1) {
            rootView.findViewById(R.id.checkers_user_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.checkers_user_1).setVisibility(View.VISIBLE);
        }
        if (user_identifier == 2) {
            rootView.findViewById(R.id.checkers_user_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.checkers_user_2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the flipper on the loading view until all six flags are true, and only for identifier
     * 1. Every load callback ends here, so whichever response arrives last reveals the form. The
     * Kno and Knp lists set no flag and do not hold the form back. For identifier 2 the form is
     * shown at once.
     */
    private void changeViewFlipper() {
        changeViews(USER_IDENTIFIER);
        if (USER_IDENTIFIER == 1) {
            if (hasCurrentUser && hasCountry && hasRegion && hasEducatuin && hasIncome && hasRags) {
                mSwitcher.setDisplayedChild(FORM_VIEW);
            } else {
                mSwitcher.setDisplayedChild(LOADING_VIEW);
            }
        } else if (USER_IDENTIFIER == 2) {
            mSwitcher.setDisplayedChild(FORM_VIEW);
        }
    }

    /**
     * Runs every check without stopping early, so all missing fields show their warnings in one
     * pass. Identifier 2 always passes, because the checks exist only for identifier 1.
     */
    private boolean isFormValid(int user) {
        if (user == 1) {
            boolean isValid = true;
            if (mUserName.getText().toString().isEmpty()) {
                mSurnameWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mCountryCode.isEmpty()) {
                mCountryWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mRegionCode.isEmpty()) {
                mRegionWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mDistrictCode.isEmpty()) {
                mDistrictWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mStreet.getText().toString().isEmpty()) {
                mStreetWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mHouse.getText().toString().isEmpty()) {
                mHouseWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mYearRegistration.getText().toString().isEmpty()) {
                mRegistrationWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mWorkplace.getText().toString().isEmpty()) {
                mWorkplaceWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mContact.getText().toString().isEmpty()) {
                mContactWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mEducationCode.isEmpty()) {
                mEducationWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mIncomeCode.isEmpty()) {
                mIncomeWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mZagsCode.isEmpty()) {
                mRagsWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mSpouseName.getText().toString().isEmpty()) {
                mSpouseIinWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (!mConfirm.isChecked()) {
                mConfirmIinWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }

            // Kno and Knp are required only when the pay box is checked, because only then are the
            // picker codes sent.
            if (mPay.isChecked()) {
                if (mKnoCode.isEmpty()) {
                    mKnoWarning.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                if (mKnpCode.isEmpty()) {
                    mKnpWarning.setVisibility(View.VISIBLE);
                    isValid = false;
                }
            }
            return isValid;
        }

        return true;
    }

    /**
     * Validates, turns on the button loader, builds the JSON payload and asks the server for the
     * XML to sign. The loader stays on through the chain and is turned off by whichever step fails
     * or by the final state response.
     */
    private void RequestXML() {

        if (!isFormValid(USER_IDENTIFIER)) {
            return;
        }

        mNext.toggleLoader(true);
        JSONObject params = new JSONObject();
        try {
            // The surname field is sent under two keys, lastNameAfter and surnameAfter.
            params.put("lastNameAfter", mUserName.getText().toString());
            params.put("city", mLocality.getText().toString());
            params.put("flat", mFlat.getText().toString());
            params.put("yearLiving", mYearRegistration.getText().toString());
            params.put("jobDetails", mWorkplace.getText().toString());
            params.put("contactNumber", mContact.getText().toString());
            params.put("futureSpouseUin", mSpouseName.getText().toString());
            params.put("countryCode", mCountryCode);
            params.put("regionCode", mRegionCode);
            params.put("building", mHouse.getText().toString());
            params.put("educationCode", mEducationCode);
            params.put("districtCode", mDistrictCode);
            params.put("sourceOfIncomeCode", mIncomeCode);
            // The declarant's IIN comes from shared preferences, not from the form.
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            params.put("surnameAfter", mUserName.getText().toString());
            params.put("street", mStreet.getText().toString());
            // With pay checked, the picked Knp and Kno codes go out with the declarant's IIN as
            // payer. With it unchecked under identifier 1, both codes are the fixed "01" and the
            // payer is the spouse field's value. Identifier 2 without pay sends no knp, kno or
            // payerIIN keys.
            if (mPay.isChecked() == true) {
                params.put("knp", mKnpCode);
                params.put("kno", mKnoCode);
                params.put("payerIIN", SharedPreferencesUtils.getIin(getActivity()));
            } else if (USER_IDENTIFIER == 1) {
                params.put("knp", "01");
                params.put("kno", "01");
                params.put("payerIIN", mSpouseName.getText().toString());
            }

            // Identifier 2 adds solemn from the festive box, an empty wantedDate and the request
            // number; identifier 1 adds the Zags code instead.
            if (USER_IDENTIFIER == 2) {
                params.put("solemn", mFestive.isChecked());
                params.put("wantedDate", "");
                params.put("requestNumber", mRequestNumber);
            } else {
                params.put("zagsCode", mZagsCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CertificateData.getXML(getActivity(),
                params,
                getServicePrefix(),
                new Response.Listener<XmlTimestamp>() {
                    @Override
                    public void onResponse(XmlTimestamp response) {
                        // Only a non-null, non-empty xml moves on to signing; a null response, a
                        // null xml or an empty xml all end with the loader off and a technical
                        // error.
                        if (response != null) {
                            if (response.xml != null) {
                                if (!response.xml.isEmpty()) {
                                    GetSignedXML(response.xml);
                                    return;
                                }
                            }
                        }
                        mNext.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNext.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }


    /**
     * Wraps the XML in a JSON object and sends it for signing with the user's IIN from shared
     * preferences. A non-empty signed string goes on to SendEDS.
     */
    private void GetSignedXML(String xml) {
        JSONObject params = new JSONObject();
        try {
            params.put("xml", xml);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CertificateData.getSignedXML(getActivity(),
                params,
                getServicePrefix(),
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (!response.isEmpty()) {
                                SendEDS(response);
                                return;
                            }
                        }
                        mNext.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNext.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Sends the signed XML. A non-empty string reply is passed to getRequestState as the request
     * identifier.
     */
    private void SendEDS(String response) {
        JSONObject params = new JSONObject();
        try {
            params.put("xml", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CertificateData.sendSignedXML_stringResponse(getActivity(),
                params,
                getServicePrefix(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (!response.isEmpty()) {
                                getRequestState(response);
                                return;
                            }
                        }
                        mNext.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNext.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);

                    }
                });
    }

    /**
     * Fetches the state for the identifier returned by SendEDS. The loader goes off before the
     * check, so a null state only shows an error.
     */
    private void getRequestState(final String response) {
        ServiceRequestData.getState(getActivity(),
                getServicePrefix(),
                response,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState state) {
                        mNext.toggleLoader(false);
                        if (state != null) {
                            // The sent request's result screen follows, whether or not the pay box
                            // was checked.
                            DefaultServicePayDetailFragment mFragment = DefaultServicePayDetailFragment.newInstance(state, response, getServicePrefix(), getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
                            getActivity().getSupportFragmentManager().
                                    beginTransaction().
                                    replace(R.id.container, mFragment).
                                    addToBackStack(null).
                                    commit();
                        } else {
                            GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNext.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * One watcher serves all the fields it is added to. afterTextChanged finds the field by
     * comparing the hashCode of the changed Editable with each field's current text, in a fixed
     * order. The first match hides that field's warning, and later fields are not checked.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only warnings are hidden here; no code field changes. So typed text never sets a
        // dictionary code, and the warning shows again on the next submit if the code is still
        // empty.
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.hashCode() == mUserName.getText().hashCode()) {
                mSurnameWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mSpouseName.getText().hashCode()) {
                mSpouseIinWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mCountryPicker.getText().hashCode()) {
                mCountryWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mRegionPicker.getText().hashCode()) {
                mRegionWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mDistrict.getText().hashCode()) {
                mDistrictWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mStreet.getText().hashCode()) {
                mStreetWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mHouse.getText().hashCode()) {
                mHouseWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mYearRegistration.getText().hashCode()) {
                mRegistrationWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mWorkplace.getText().hashCode()) {
                mWorkplaceWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mContact.getText().hashCode()) {
                mContactWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mEducationPicker.getText().hashCode()) {
                mEducationWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mIncomePicker.getText().hashCode()) {
                mIncomeWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mZagsPicker.getText().hashCode()) {
                mRagsWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mKnoPicker.getText().hashCode()) {
                mKnoWarning.setVisibility(View.GONE);
            } else if (editable.hashCode() == mKnpPicker.getText().hashCode()) {
                mKnpWarning.setVisibility(View.GONE);
            }
        }
    };
}
