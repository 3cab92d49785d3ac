/*
 * Collects and submits a medical service request: contact phone, registered address, a chain of
 * regions, then a medical organisation, medical worker and reason. The data comes from chained
 * Volley dictionary lookups in DictionaryData. Picking a leaf in the region dialog loads
 * organisations, and picking an organisation clears the worker and reason and loads both lists.
 * Most selections and text edits call validateForm, which enables the continue button. That button
 * calls RequestXML, which posts the same JSON that getParamsForEDS builds, then fetches the
 * request state and opens the pay-detail fragment. Lookups get the P7_03 prefix, whose queue tag
 * onStop and onDestroyView cancel, and most error handlers use mErrorHasOccured so only the first
 * failure shows a dialog and closes the activity.
 */
package kz.fentabex.egov.mgov.fragment.s703;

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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.AreaForAddressChangingDictionary;
import kz.fentabex.egov.mgov.model.MedicalOrganizationDictionary;
import kz.fentabex.egov.mgov.model.MedicalWorkerDictionary;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.ReasonDictionary;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.UserPersonalDetails;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the change-address button and as the sign-service interface,
 * whose three getParamsFor methods all return the JSON from getParamsForEDS.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface {


    /**
     * Matches only the formatted shape "(XXX) XXX-XX-XX", for example "(701) 123-45-67"; a bare
     * "7011234567" fails, so validateForm only passes once contactNumberWatcher has formatted the
     * text.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");
    private EditText mContactNumberTextView;
    /**
     * Last phone text read from the field: seeded from preferences in onCreate, written back to
     * the field in onStart, and refreshed by each validateForm call.
     */
    private String numberToSend;
    /**
     * The three current choices; picking a new organisation resets the worker and reason to null,
     * and validateForm needs all three set.
     */
    MedicalOrganizationDictionary medicalOrganization;
    MedicalWorkerDictionary medicalWorker;
    ReasonDictionary reason;
    private TextView mAddressTextView;
    private EditText mHouseTextView;
    private String houseToSend;
    /**
     * Registered address as one line; empty means not loaded yet, which makes requestUserAddress
     * go to the server, and setAddressText overwrites it.
     */
    private String addressToSend;
    /**
     * Name of the chosen region; while it is empty, fillData and fillResponseData preselect the
     * first item they receive.
     */
    private String regionToSend;
    /**
     * Set only when an item is picked in the list built by fillResponseData.
     */
    private Province lastAddress;
    /**
     * Reset to -1 whenever a region list arrives, and set again only when a region is preselected
     * or picked.
     */
    private long regionIdToSend;
    private ButtonWithLoader mAddressButton;
    private ButtonWithLoader mContinueButton;
    private MGOVPicker mRegionPicker;
    private MGOVPicker mMedicalPicker;
    private MGOVPicker mReasonPicker;
    private MGOVPicker mMedicalWorkerPicker;
    private MGOVPicker mAdressPicker;
    private CustomDialog mMedicalDialog;
    private CustomDialog mRegionDialog;
    private CustomDialog mReasonDialog;
    private CustomDialog mMedicalWorkerDialog;
    private CustomDialog mAddressDialog;
    private TextView mMedicalTextView;
    private TextView mReasonTextView;
    private TextView mMedicalworkerTextView;
    private TextView warningNumber;
    private TextView warningRegion;
    /**
     * Latch checked by most error handlers so only the first failure shows the error dialog and
     * closes the activity; nothing below sets it back to false.
     */
    private boolean mErrorHasOccured;

    /**
     * Attaches the bundle as fragment arguments, so the system can rebuild the fragment with the
     * same bundle.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment mFragment = new RequestFragment();
        mFragment.setArguments(b);
        return mFragment;
    }


    /**
     * The framework recreates fragments through this no-argument constructor when restoring state,
     * so it must stay public and empty.
     */
    public RequestFragment() {
        // Required empty public constructor
    }

    /**
     * Calls the initialization of the needed variables:
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty strings rather than null, so the isEmpty checks can run; an empty address makes
        // requestUserAddress load it from the server.
        addressToSend = "";
        regionToSend = "";

        // Only read here; it reaches the field in onStart, after the view exists.
        numberToSend = SharedPreferencesUtils.getPhoneNumber(getActivity());

        mErrorHasOccured = false;

    }

    /**
     * Inflates the layout and sets up the pickers, dialogs and listeners
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialogs are built again on each onCreateView, so a recreated view binds its pickers
        // to fresh dialogs.
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mMedicalDialog = new CustomDialog(getActivity(), 2);
        mReasonDialog = new CustomDialog(getActivity(), 2);
        mMedicalWorkerDialog = new CustomDialog(getActivity(), 2);

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_7_03_request, container, false);

        warningNumber = (TextView) view.findViewById(R.id.warning_text_number);
        warningRegion = (TextView) view.findViewById(R.id.warning_text_region);

        mContactNumberTextView = (EditText) view.findViewById(R.id.contact_number_edittext);
        // Reformats the number on each edit and revalidates the form.
        mContactNumberTextView.addTextChangedListener(contactNumberWatcher);
        mAddressTextView = (TextView) view.findViewById(R.id.address);
        mAddressTextView.setVisibility(View.VISIBLE);
        mContinueButton = (ButtonWithLoader) view.findViewById(R.id.sendrequest);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestXML();
            }
        });
        // Stays off until validateForm finds every required choice set.
        mContinueButton.setEnabled(false);

        mAddressButton = (ButtonWithLoader) view.findViewById(R.id.change_address_button);
        mAddressButton.setOnClickListener(this);
        // The loader stays on until the address response or error in requestUserAddress turns it
        // off.
        mAddressButton.toggleLoader(true);
        mAddressButton.setVisibility(View.VISIBLE);

        mHouseTextView = (EditText) view.findViewById(R.id.house_picker);
        // Hidden, but its watcher still copies each change into houseToSend and revalidates.
        mHouseTextView.setVisibility(View.GONE);
        mHouseTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                houseToSend = mHouseTextView.getText().toString();
                validateForm();
            }
        });
        mAdressPicker = (MGOVPicker) view.findViewById(R.id.change_adress_egov_picker);
        // The picker is hidden yet its text is what getParamsForEDS and RequestXML post as
        // addressInfo.
        mAdressPicker.setVisibility(View.GONE);

        mAddressDialog = new CustomDialog(getActivity(), 2);
        mAdressPicker.bindDialog(mAddressDialog);
        mAdressPicker.setEnabled(true);
        // Each opening restarts the area walk from id 1 with an empty prefix, so an earlier
        // partial choice is discarded.
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses((CustomDialog) dialog, 1, "");
            }
        });


        mRegionPicker = (MGOVPicker) view.findViewById(R.id.state_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(false);

        mMedicalPicker = (MGOVPicker) view.findViewById(R.id.medical_picker);
        mMedicalPicker.bindDialog(mMedicalDialog);
        mMedicalPicker.setEnabled(false);

        mMedicalWorkerPicker = (MGOVPicker) view.findViewById(R.id.medical_worker_picker);
        mMedicalWorkerPicker.bindDialog(mMedicalWorkerDialog);
        mMedicalWorkerPicker.setEnabled(false);

        mReasonPicker = (MGOVPicker) view.findViewById(R.id.reason_picker);
        mReasonPicker.bindDialog(mReasonDialog);
        mReasonPicker.setEnabled(false);

        mMedicalTextView = (TextView) view.findViewById(R.id.medical_textview);
        mMedicalworkerTextView = (TextView) view.findViewById(R.id.medical_worker_textview);
        mReasonTextView = (TextView) view.findViewById(R.id.reason_textview);

        // Hides the soft keyboard when the address picker loses focus.
        mAdressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });

        // After binding, the region picker is the only enabled picker; organisation, worker and
        // reason stay disabled until their lists load.
        mRegionPicker.setEnabled(true);
        // Each opening restarts the region walk with empty id, code and prefix, dropping any
        // earlier partial path.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses307((CustomDialog) dialog, "", "", "");
            }
        });

        return view;
    }


    /**
     * Fills in the phone number field
     *
     */
    @Override
    public void onStart() {
        super.onStart();
        // setText fires contactNumberWatcher, so the saved number is reformatted and the form
        // revalidated.
        mContactNumberTextView.setText(numberToSend);
        // Loads the registered address on every start, since onStop cancels a load in progress.
        requestUserAddress();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Cancels every queued request tagged with the P7_03 prefix so stopped-fragment callbacks
        // don't run; onStart loads the address again.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P7_03.get());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view goes, requests under the "pc" tag are cancelled too.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P7_03.get());
    }

    /**
     * Loads the user's registered address and shows it as one comma-separated line
     *
     *
     */
    private void requestUserAddress() {
        // A known address is reused without a request, for example after setAddressText or on a
        // later onStart.
        if (!addressToSend.isEmpty()) {
            mAddressTextView.setText(addressToSend);
            mAdressPicker.setText(addressToSend);
            mAddressButton.toggleLoader(false);
            return;
        }

        AccountData.getUserAddress(getActivity(), ServicePrefixEnum.P7_03.get(), new Response.Listener<UserPersonalDetails>() {
            @Override
            public void onResponse(UserPersonalDetails response) {
                // If any link from the response to registryAddress is missing, the address stays
                // blank and only the loader is turned off; validateForm is not called in that
                // case.
                if (response != null && response.info != null && response.info.person != null && response.info.person.registryAddress != null) {
                    // Walks each declared field of the address by reflection, turning null strings
                    // into "" and giving other parts a trailing ", " so the concatenation below
                    // reads as a list; flat gets no separator.
                    for (Field field : response.info.person.registryAddress.getClass().getDeclaredFields()) {
                        try {
                            // Synthetic fields, such as the hidden reference to an enclosing
                            // instance, are left untouched.
                            if (!field.isSynthetic()) {
                                Object value;
                                String value_string;
                                if (field.getType() == String.class) {
                                    value_string = (String) field.get(response.info.person.registryAddress);
                                    // A null part becomes "" so the word "null" never appears in
                                    // the joined address.
                                    if (field.get(response.info.person.registryAddress) == null) {
                                        field.set(response.info.person.registryAddress, "");
                                    } else if (field.getName().equals("flat")) {
                                        field.set(response.info.person.registryAddress, value_string);
                                    } else {
                                        // Example: a street "Abay" becomes "Abay, ".
                                        field.set(response.info.person.registryAddress, value_string + ", ");
                                    }
                                } else {
                                    // Non-string fields are nested objects; a null one is replaced
                                    // with an empty AddressDetails so the name lookups below
                                    // cannot hit null.
                                    value = field.get(response.info.person.registryAddress);
                                    if (value == null) {
                                        UserPersonalDetails t = new UserPersonalDetails();
                                        // AddressDetails is an inner class, so a throwaway
                                        // UserPersonalDetails is needed as its outer instance.
                                        value = t.new AddressDetails();
                                        field.set(response.info.person.registryAddress, value);
                                    }

                                    // Only country, district and region have their names suffixed;
                                    // other nested fields are left as they are.
                                    switch (field.getName()) {
                                        case "country":
                                            // Same rule as for strings: a null name becomes "" and
                                            // any other gets ", ".
                                            response.info.person.registryAddress.country.name = response.info.person.registryAddress.country.name == null ? "" : response.info.person.registryAddress.country.name + ", ";
                                            break;
                                        case "district":
                                            response.info.person.registryAddress.district.name = response.info.person.registryAddress.district.name == null ? "" : response.info.person.registryAddress.district.name + ", ";
                                            break;
                                        case "region":
                                            response.info.person.registryAddress.region.name = response.info.person.registryAddress.region.name == null ? "" : response.info.person.registryAddress.region.name + ", ";
                                            break;
                                    }

                                }
                            }
                        } catch (IllegalAccessException ignored) {
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }


                    // Order is country, region, district, city, street, building, housing, flat;
                    // for example names "Country" and "District" with no region, city "City",
                    // street "Street", building "5", no housing and flat "12" give "Country,
                    // District, City, Street, 5, 12", while an empty flat leaves a trailing ", ".
                    addressToSend = (response.info.person.registryAddress.country.name)
                            + (response.info.person.registryAddress.region.name)
                            + (response.info.person.registryAddress.district.name)
                            + response.info.person.registryAddress.city
                            + (response.info.person.registryAddress.street)
                            + (response.info.person.registryAddress.building)
                            + (response.info.person.registryAddress.housing)
                            + response.info.person.registryAddress.flat;

                    mAddressTextView.setText(addressToSend);
                    mAdressPicker.setText(addressToSend);
                    mAddressButton.toggleLoader(false);
                    // Revalidates now that addressToSend holds the loaded value.
                    validateForm();
                } else {
                    mAddressTextView.setText("");
                    mAddressButton.toggleLoader(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only blanks the address and stops the loader; no error dialog is
                // shown here.
                mAddressTextView.setText("");
                mAddressButton.toggleLoader(false);
            }
        });

    }


    /**
     * Lists the areas below the given one in the dialog; when there are none left, moves on to the streets.
     *
     *
     * @param dialog The dialog box where the areas are listed
     * @param areaId The id of the parent area
     * @param addressPrefix The address built so far
     */
    private void getAddresses(final CustomDialog dialog, long areaId, String addressPrefix) {
        // The old list is cleared and the loader shown before each level's request.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        // Final copy so the anonymous listeners can read the prefix.
        final String addressPrefix2 = addressPrefix;
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(areaId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                dialog.toggleDataLoading(false);
                // An empty list means areaId has no children, so the walk switches to that area's
                // streets.
                if (response.size() == 0) {
                    StringBuilder tmp = new StringBuilder(addressPrefix2);
                    // Cuts the last two characters and appends ", ", so a prefix such as "Area,
                    // Sub, " passes unchanged; a prefix shorter than two characters is passed as
                    // is.
                    if (tmp.length() >= 2) {
                        tmp.delete(tmp.length() - 2, tmp.length());
                        tmp.append(", ");
                    }
                    fillStreetBox(dialog, areaId, tmp.toString());
                } else {
                    dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each pick descends one level, appending the item text and ", ", e.g.
                            // "" then "Area, " then "Area, Sub, ".
                            getAddresses(dialog, response.get(position).id, addressPrefix2 + response.get(position).toString() + ", ");
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike most handlers, this one closes the dialog and finishes the activity at
                // once instead of waiting for the error dialog to close.
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    validateForm();
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    GlobalUtils.handleHttpError(getActivity(), error);
                    getActivity().finish();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the change-address button is handled; add keeps this fragment's view under the new
        // one, and the back stack entry returns here on back.
        switch (view.getId()) {

            case R.id.change_address_button:
                ChangeAddressFragment addressFragment = ChangeAddressFragment.newInstance(this);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, addressFragment).commit();
                break;

            default:
                break;
        }
    }


    /**
     * Lists the top-level regions in the region dialog
     *
     * @param dialog
     */
    private void fillData(final CustomDialog dialog) {
        // Clears the old list before loading; the response handler below works on mRegionDialog,
        // not on this parameter.
        dialog.clearContentView();

        dialog.toggleDataLoading(true);
        // Asks with a null parent id for the top level regions.
        DictionaryData.getAreas2(getActivity(), null, getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);
                mMedicalPicker.setEnabled(false);
                mReasonPicker.setEnabled(false);
                // Stays -1 when the list is empty or when a region name was already chosen before
                // this load.
                regionIdToSend = -1;
                if (response.size() == 0) {
                    return;
                }
                // Preselects the first region only when no region has been chosen yet.
                if (regionToSend.isEmpty()) {
                    regionToSend = response.get(0).toString();
                    regionIdToSend = Long.valueOf(response.get(0).id);
                }
                mRegionPicker.setText(regionToSend);
                warningRegion.setVisibility(View.GONE);
                validateForm();

                // Picking a region stores its name and id, then loads the regions below it through
                // fillResponseData.
                mRegionDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        mRegionDialog.dismiss();
                        mRegionPicker.setText(response.get(position).toString());
                        regionToSend = response.get(position).toString();
                        regionIdToSend = Long.valueOf(response.get(position).id);
                        validateForm();
                        fillResponseData(Long.valueOf(response.get(position).id));
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Lists the areas below the chosen region in the region dialog
     *
     *
     * @param id The area-id of the chosen region
     */
    private void fillResponseData(Long id) {
        // The loader is shown and the picker disabled before the request; the response enables the
        // picker again.
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        if (id == null) {
            return;
        }
        // Same handling as fillData with the chosen id as parent, so the walk keeps descending
        // while lists come back non-empty.
        DictionaryData.getAreas2(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);
                mMedicalPicker.setEnabled(false);
                mReasonPicker.setEnabled(false);
                regionIdToSend = -1;
                if (response.size() == 0) {
                    return;
                }
                if (regionToSend.isEmpty()) {
                    regionToSend = response.get(0).toString();
                    regionIdToSend = Long.valueOf(response.get(0).id);
                }
                mRegionPicker.setText(regionToSend);
                warningRegion.setVisibility(View.GONE);
                validateForm();

                mRegionDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item at the clicked position, the same Province as
                        // response.get(position).
                        lastAddress = (Province) parent.getItemAtPosition(position);
                        mRegionDialog.dismiss();
                        mRegionPicker.setText(response.get(position).toString());
                        regionToSend = response.get(position).toString();
                        regionIdToSend = Long.valueOf(response.get(position).id);
                        validateForm();
                        fillResponseData(Long.valueOf(response.get(position).id));
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * Lists the regions below the given one; when there are none left, shows the chosen path and loads the medical organisations of the last region
     *
     * @param dialog The dialog box where the regions are
     * @param regionId The id of the parent region
     * @param regionCode The code of the parent region, used to find medical organisations
     * @param addressPrefix The region names chosen so far
     */
    private void getAddresses307(final CustomDialog dialog, final String regionId, final String regionCode, final String addressPrefix) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        // regionId is the id from the previous pick, empty on the first level.
        DictionaryData.getAreas2(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                dialog.toggleDataLoading(false);
                // No children left: the collected path is shown, the dialog closed and the
                // organisations loaded with the code of the last pick.
                if (response.size() == 0) {
                    StringBuilder tmp = new StringBuilder(addressPrefix);
                    // Example: picking "Region" then "District" leaves "Region, District, " in the
                    // picker, trailing separator included.
                    mRegionPicker.setText(addressPrefix);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    GetMedicalOrganization(regionCode);
                } else {
                    dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each pick passes its id for the next level and its code for the
                            // later organisation lookup, and appends its nameRu plus ", ".
                            getAddresses307(dialog, response.get(position).id, response.get(position).code, addressPrefix + response.get(position).nameRu + ", ");
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This handler skips the latch: the dialog closes and the error is shown, but the
                // activity is not finished.
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

    }


    /**
     * Lists the medical organisations of the chosen region
     *
     * @param parentId The code of the region from which to find medical organisations
     */
    private void GetMedicalOrganization(String parentId) {
        // The region code from getAddresses307 goes in as the last argument.
        DictionaryData.getMedicalOrganization(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<MedicalOrganizationDictionary>>() {
            @Override
            public void onResponse(final ArrayList<MedicalOrganizationDictionary> response) {
                mMedicalDialog.toggleDataLoading(false);
                // Shows the organisation and reason rows; the reason picker stays disabled until
                // an organisation is picked.
                mMedicalPicker.setEnabled(true);
                mMedicalTextView.setVisibility(View.VISIBLE);
                mMedicalPicker.setVisibility(View.VISIBLE);
                mReasonTextView.setVisibility(View.VISIBLE);
                mReasonPicker.setVisibility(View.VISIBLE);
                mReasonPicker.setEnabled(false);
                mMedicalDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mMedicalDialog.dismiss();
                        mMedicalPicker.setText(response.get(position).toString());
                        medicalOrganization = response.get(position);
                        // The worker and reason belong to the previous organisation, so they are
                        // cleared and validateForm turns continue off until both are chosen again.
                        medicalWorker = null;
                        reason = null;
                        mMedicalWorkerPicker.setText("");
                        mReasonPicker.setEnabled(true);
                        mReasonPicker.setText("");
                        validateForm();

                        // Both lists load at once and both read medicalOrganization, so it must be
                        // assigned before these calls.
                        GetMedicalWorker();
                        GetReasonAttachment();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        }, parentId);
    }


    /**
     * Lists the medical workers of the chosen medical organisation
     *
     */
    private void GetMedicalWorker() {
        // Needs medicalOrganization set; its id and root and the user's IIN select the workers.
        DictionaryData.getMedicalWorker(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<MedicalWorkerDictionary>>() {
            @Override
            public void onResponse(final ArrayList<MedicalWorkerDictionary> response) {
                mMedicalWorkerDialog.toggleDataLoading(false);
                mMedicalWorkerPicker.setEnabled(true);
                mMedicalworkerTextView.setVisibility(View.VISIBLE);
                mMedicalWorkerPicker.setVisibility(View.VISIBLE);
                // Picking a worker stores it and revalidates; the organisation and reason are left
                // as they are.
                mMedicalWorkerDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mMedicalWorkerDialog.dismiss();
                        mMedicalWorkerPicker.setText(response.get(position).toString());
                        medicalWorker = response.get(position);
                        validateForm();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }

                    });
                }
            }
        }, medicalOrganization.getId(), medicalOrganization.getRoot(), getIIN());
    }


    /**
     * Lists the reasons for the request for the chosen medical organisation
     *
     */
    private void GetReasonAttachment() {
        // The chosen organisation object selects the reasons.
        DictionaryData.getReasons(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<ReasonDictionary>>() {
            @Override
            public void onResponse(final ArrayList<ReasonDictionary> response) {
                mReasonDialog.toggleDataLoading(false);
                mReasonPicker.setEnabled(true);
                // Called before any reason is picked, so the button stays off until the click
                // below sets reason.
                validateForm();
                mReasonDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mReasonDialog.dismiss();
                        mReasonPicker.setText(response.get(position).toString());
                        reason = response.get(position);
                        validateForm();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        }, medicalOrganization);
    }


    /**
     * Lists the streets of the given area; picking one or closing the dialog puts the address into the address picker
     *
     * @param dialog The dialog box where the streets are
     * @param areaId The id of the area
     * @param addressPrefix The address built so far
     */
    private void fillStreetBox(final CustomDialog dialog, long areaId, final String addressPrefix) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        // Runs once the area walk reaches an area with no child areas.
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(areaId), new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                // A pick stores prefix plus street in the address picker, e.g. "Area, City, " and
                // "Main" give "Area, City, Main"; addressToSend and the visible address text stay
                // unchanged.
                dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mAdressPicker.setText(addressPrefix + response.get(position).toString());
                        dialog.dismiss();
                        validateForm();
                    }
                }, true);
                // Closing without a pick keeps the prefix alone as the address, e.g. "Area, City,
                // ".
                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        mAdressPicker.setText(addressPrefix);
                        dialog.dismiss();
                        validateForm();
                    }
                });
                // The loader is turned off only after both listeners are in place.
                dialog.toggleDataLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });

    }

    /**
     * Hides the soft keyboard
     *
     * @param view
     */
    public void hideKeyboard(View view) {
        // Uses the given view's window token; flag 0 requests no special hide behaviour.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Uses the text given (if there is any) as the address
     *
     * @param addressToSend
     */
    public void setAddressText(String addressToSend) {
        // Updates the visible text, the posted picker text and addressToSend together, so a later
        // requestUserAddress reuses it instead of reloading.
        mAddressTextView.setText(addressToSend);
        mAdressPicker.setText(addressToSend);
        this.addressToSend = addressToSend;
        validateForm();
    }


    /**
     * Enables the continue button only when the phone number, medical organisation, medical worker and reason are all filled in
     */
    public void validateForm() {
        // Without a named reason or with a null address the button is forced off; the inner check
        // repeats the reason test alongside the others.
        if (reason != null && reason.getNameRu() != null && addressToSend != null) {
            // Example: "(701) 123-45-67" with an organisation that has nameRU, a worker with an id
            // and a reason with a Russian name enables the button; "701123" keeps it off.
            mContinueButton.setEnabled(phoneNumberValidation.matches(mContactNumberTextView.getText().toString())
                    && medicalOrganization != null && medicalOrganization.nameRU != null && !medicalOrganization.nameRU.equals("")
                    && medicalWorker != null && medicalWorker.getId() != null && !medicalWorker.getId().equals("")
                    && reason != null && reason.getNameRu() != null && !reason.getNameRu().equals(""));

            // Refreshed in both branches so onStart can put the last typed number back.
            numberToSend = mContactNumberTextView.getText().toString();


        } else {
            mContinueButton.setEnabled(false);
            numberToSend = mContactNumberTextView.getText().toString();
        }
    }


    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_03.get();
    }


    /**
     * Builds the request parameters to be signed
     *
     * @return the parameters, or null if the phone number or region is missing or the JSON could not be built
     */
    @Override
    public JSONObject getParamsForEDS() {

        // Only non-empty phone and region text are checked here; each failure shows its warning
        // and returns null.
        if (mContactNumberTextView.getText().toString().isEmpty()) {
            warningNumber.setVisibility(View.VISIBLE);
            return null;
        } else if (mRegionPicker.getText().toString().isEmpty()) {
            warningRegion.setVisibility(View.VISIBLE);
            return null;
        }

        JSONObject postData = new JSONObject();
        try {
            // Posts the address picker text, filled by requestUserAddress, setAddressText or the
            // street dialog.
            postData.put("addressInfo", mAdressPicker.getText());
            // The same IIN is sent as declarant and as subject, matching the "SELF" relationship
            // below.
            postData.put("declarantUin", getIIN());
            postData.put("iin", getIIN());
            JSONObject medical = new JSONObject();
            medical.put("extension", medicalOrganization.getId());
            medical.put("root", medicalOrganization.getRoot());
            postData.put("medicalOrganization", medical);
            // Sends "7" plus digits only, so "(701) 123-45-67" becomes "77011234567".
            postData.put("phone", "7" + mContactNumberTextView.getText().toString().replaceAll("[^0-9]", ""));
            JSONObject medicalWorkerJSON = new JSONObject();
            medicalWorkerJSON.put("extension", medicalWorker.getId());
            medicalWorkerJSON.put("root", medicalWorker.getRoot());
            postData.put("professional", medicalWorkerJSON);
            JSONObject reasonJson = new JSONObject();
            // The reason fields are nested under "code" inside "reason".
            JSONObject reasonJsons = new JSONObject();
            reasonJsons.put("code", reason.getCode());
            reasonJsons.put("codeSystem", reason.getCodeSystem());
            reasonJsons.put("codeSystemName", reason.getCodeSystemName());
            reasonJsons.put("codeSystemVersion", reason.getCodeSystemVersion());
            reasonJsons.put("displayNameKz", reason.getNameKz());
            reasonJsons.put("displayNameRu", reason.getNameRu());
            reasonJson.put("code", reasonJsons);
            postData.put("relationship", "SELF");
            postData.put("reason", reasonJson);
        } catch (JSONException e) {
            // A JSON failure also returns null, like the missing-field cases above.
            e.printStackTrace();
            postData = null;
        }

        return postData;
    }


    /**
     * Returns the same parameters as getParamsForEDS
     *
     * @return the parameters, or null if they could not be built
     */
    @Override
    public JSONObject getParamsForMSign() {

        return getParamsForEDS();
    }

    /**
     * Returns the same parameters as getParamsForEDS
     *
     * @return the parameters, or null if they could not be built
     */
    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }


    @Override
    public String getIIN() {
        // Read from preferences on each call.
        return SharedPreferencesUtils.getIin(getActivity());
    }


    /**
     * Builds the same JSON as getParamsForEDS, posts it with sendXML, then looks up the state of
     * the returned request number and opens the pay-detail screen.
     */
    private void RequestXML() {
        // Same phone and region checks as getParamsForEDS; nothing is posted when either is empty.
        if (mContactNumberTextView.getText().toString().isEmpty()) {
            warningNumber.setVisibility(View.VISIBLE);
            return;
        } else if (mRegionPicker.getText().toString().isEmpty()) {
            warningRegion.setVisibility(View.VISIBLE);
            return;
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("addressInfo", mAdressPicker.getText());
            postData.put("declarantUin", getIIN());
            postData.put("iin", getIIN());
            JSONObject medical = new JSONObject();
            medical.put("extension", medicalOrganization.getId());
            medical.put("root", medicalOrganization.getRoot());
            postData.put("medicalOrganization", medical);
            postData.put("phone", "7" + mContactNumberTextView.getText().toString().replaceAll("[^0-9]", ""));
            JSONObject medicalWorkerJSON = new JSONObject();
            medicalWorkerJSON.put("extension", medicalWorker.getId());
            medicalWorkerJSON.put("root", medicalWorker.getRoot());
            postData.put("professional", medicalWorkerJSON);
            JSONObject reasonJson = new JSONObject();
            JSONObject reasonJsons = new JSONObject();
            reasonJsons.put("code", reason.getCode());
            reasonJsons.put("codeSystem", reason.getCodeSystem());
            reasonJsons.put("codeSystemName", reason.getCodeSystemName());
            reasonJsons.put("codeSystemVersion", reason.getCodeSystemVersion());
            reasonJsons.put("displayNameKz", reason.getNameKz());
            reasonJsons.put("displayNameRu", reason.getNameRu());
            reasonJson.put("code", reasonJsons);
            postData.put("relationship", "SELF");
            postData.put("reason", reasonJson);
        } catch (JSONException e) {
            e.printStackTrace();
            postData = null;
        }

        // The response's requestNumber feeds the state lookup below.
        DictionaryData.sendXML(getActivity(), getServicePrefix(), new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(final RequestNumber response) {
                ServiceRequestData.getState(getContext(), getServicePrefix(), response.requestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response2) {
                        // replace with a back stack entry, so back returns to this form.
                        DefaultServicePayDetailFragment newFrgmt = DefaultServicePayDetailFragment.newInstance(response2, response.requestNumber, getServicePrefix(),
                                getActionBarTitle());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, newFrgmt).addToBackStack(null).commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed state lookup turns the continue button off and shows the error
                        // but is not latched, so the activity stays open.
                        toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed post is latched and finishes the activity once the error dialog is
                // closed.
                if (!mErrorHasOccured) {
                    mErrorHasOccured = true;
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        }, postData);
    }


    /**
     * Disables the continue button; the flag is not used
     *
     */
    public void toggleLoader(boolean toggle) {
        // Any call leaves continue disabled until the next validateForm turns it on.
        mContinueButton.setEnabled(false);
    }

    // Formats the phone number while it is typed and revalidates the form
    TextWatcher contactNumberWatcher = new TextWatcher() {
        // Text length before the edit, handed to inputMobilePhonePretty.
        int beforeLength = 0;
        // Number of characters being inserted by the edit.
        private int mVerifChanges;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = mContactNumberTextView.getText().toString().length();
            mVerifChanges = after;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validates on each raw change; afterTextChanged validates again on the formatted
            // text.
            validateForm();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = mContactNumberTextView.getText().toString();


            // delete watcher before changing the value to prevent an endless loop
            mContactNumberTextView.removeTextChangedListener(this);

            // change format #1
            if (mVerifChanges == 10 || mVerifChanges > 2) {
                // Insertions of more than two characters at once, such as a paste or the setText
                // in onStart, are rebuilt whole; smaller edits are formatted in place on the
                // Editable using the earlier length.
                mContactNumberTextView.setText(GlobalUtils.mobilePhonePlainText2REGEX(value));
            } else {
                GlobalUtils.inputMobilePhonePretty(value, s, beforeLength);
            }

            // add the watcher again
            mContactNumberTextView.addTextChangedListener(this);

            // other stuff
            if (!mContactNumberTextView.getText().toString().isEmpty()) {
                // The warning is shown by getParamsForEDS or RequestXML and hidden as soon as any
                // text exists.
                warningNumber.setVisibility(View.GONE);
            }

            // Final check after formatting, since the phone pattern only matches the formatted
            // text.
            validateForm();
        }
    };
}
