/*
 * Collects a new address in steps and returns it as one line of text to the fragment that opened
 * this screen. Opening the address dialog walks the area hierarchy from root id 1: each pick
 * reloads the same dialog with that area's children, and when a level comes back empty the dialog
 * switches to the street list of the last area. Picking a street, or closing a list that has no
 * streets, unlocks the house fields. Continue checks the ids and the house number, asks the server
 * for a building id, fetches that building's address, appends housing, block and apartment, and
 * pops back. cityGlobalId and streetGlobalId are the state shared between the dialog callbacks and
 * the validation step, and a separate chain of area, city and street pickers sets the same ids
 * through its own dialogs.
 */
package kz.fentabex.egov.mgov.fragment.s703;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.AreaForAddressChangingDictionary;
import kz.fentabex.egov.mgov.model.BuldingAddressDictionary;
import kz.fentabex.egov.mgov.model.BuldingDictionary;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Form for entering a new address: the user drills down an area hierarchy in one dialog, picks a
 * street, then types house details, and the assembled text is handed back to the request screen,
 * this fragment's target.
 */
public class ChangeAddressFragment extends ServiceInformationFragment implements View.OnClickListener
{
    /**
     * Each of the first three dialogs backs the picker of the same level in the area, city and
     * street chain; mAddressDialog instead hosts the whole drill-down behind mAdressPicker.
     */
    private CustomDialog mAreaDialog;
    private CustomDialog mCityDialog;
    private CustomDialog mStreetDialog;
    private CustomDialog mAddressDialog;
    private MGOVPicker mAreaPicker;
    private MGOVPicker mCityPicker;
    private MGOVPicker mStreetPicker;
    private MGOVPicker mAdressPicker;
    /**
     * The house number is required and must be numeric; housing, block and apartment are optional
     * and only appended to the final text.
     */
    private EditText mHouseTextView;
    private EditText mHousingTextView;
    private EditText mBlockTextView;
    private EditText mApartmentTextView;
    private ButtonWithLoader mContinueButton;
    /**
     * Both ids use -1 for "not chosen yet"; ValidateAddress refuses to send a request while either
     * is still -1. A locality without streets gets street id 0.
     */
    private long cityGlobalId;
    private long streetGlobalId;

    /**
     * When an error response carries this status, the error dialog leaves the form open for
     * correction instead of finishing the activity.
     */
    private final static int INVALID_ADDRESS_CODE = 204;

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_03.get();
    }

    /**
     * The caller passes the fragment that receives the finished address when this screen closes.
     * It is kept as the target fragment, which the fragment manager restores on re-creation.
     */
    public static ChangeAddressFragment newInstance(RequestFragment requestFragment)
    {
        ChangeAddressFragment fragment = new ChangeAddressFragment();
        fragment.setTargetFragment(requestFragment, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAreaDialog = new CustomDialog(getActivity(), 2);
        mCityDialog = new CustomDialog(getActivity(), 2);
        mStreetDialog = new CustomDialog(getActivity(), 2);

        View v = inflater.inflate(R.layout.fragment_service_7_03_change_address, container, false);
        // Both ids are reset whenever the view is rebuilt, so after re-creation a place must be
        // picked again before Continue passes validation.
        cityGlobalId = -1;
        streetGlobalId = -1;
        mHouseTextView = (EditText) v.findViewById(R.id.house_picker);
        mHouseTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}

            public void afterTextChanged(Editable s) {
                // This watcher only ever turns Continue on once the house field has text; emptying
                // the field by hand leaves the button enabled, and only ClearTextView turns it off
                // again.
                if(!mHouseTextView.getText().toString().equals(""))
                {
                    mContinueButton.setEnabled(true);
                }
            }
        });
        mHousingTextView = (EditText) v.findViewById(R.id.housing_picker);
        mBlockTextView = (EditText) v.findViewById(R.id.block_picker);
        mApartmentTextView = (EditText) v.findViewById(R.id.apartment_picker);
        mContinueButton = (ButtonWithLoader) v.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(ChangeAddressFragment.this);

        // The chain pickers start disabled and hidden; fillAreaBox, fillCityBox and
        // fillStreetBox(long) enable them as their lists arrive.
        mAreaPicker = (MGOVPicker) v.findViewById(R.id.area_picker);
        mAreaPicker.bindDialog(mAreaDialog);
        mAreaPicker.setEnabled(false);
        mAreaPicker.setVisibility(View.GONE);

        mCityPicker = (MGOVPicker) v.findViewById(R.id.city_picker);
        mCityPicker.bindDialog(mCityDialog);
        mCityPicker.setEnabled(false);
        mCityPicker.setVisibility(View.GONE);

        mStreetPicker = (MGOVPicker) v.findViewById(R.id.street_picker);
        mStreetPicker.bindDialog(mStreetDialog);
        mStreetPicker.setEnabled(false);
        mStreetPicker.setVisibility(View.GONE);
        // This picker is the visible entry point, and its dialog runs the whole area-to-street
        // walk.
        mAdressPicker = (MGOVPicker) v.findViewById(R.id.change_adress_picker);
        mAddressDialog = new CustomDialog(getActivity(), 2);
        mAdressPicker.bindDialog(mAddressDialog);
        mAdressPicker.setEnabled(true);


        // Each time the dialog opens, the walk restarts at root id 1 with an empty prefix, so an
        // earlier partial walk is dropped; the ids set during that walk are not reset here.
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses((CustomDialog) dialog, 1, "");
            }
        });

        return v;
    }

    /**
     * Loads the children of areaId into the same dialog and calls itself again on each pick, one
     * level per click. prefix holds the names picked so far, each followed by ", ". An empty
     * result marks the deepest level, and the dialog then switches to the streets of areaId.
     */
    private void getAddresses(final CustomDialog dialog, final long areaId, final String prefix)
    {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(areaId), new com.android.volley.Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> list)
            {
                dialog.toggleDataLoading(false);
                if (list.size() == 0)
                {
                    StringBuilder prefixBuilder = new StringBuilder(prefix);
                    // Removes the trailing ", " before passing the prefix on to the street step.
                    String newPrefix = prefixBuilder.delete(Math.max(0, prefixBuilder.length()-2),prefixBuilder.length()).toString();
                    // Adding ", " back only when something remains keeps an empty prefix empty:
                    // "A, B, " becomes "A, B" and then "A, B, " again, while at the root "" stays
                    // "" instead of becoming ", ", because Math.max limits the delete to the range
                    // 0..0.
                    fillStreetBox(dialog, areaId, newPrefix.length() == 0 ? "" : newPrefix + ", ");
                } else
                {
                    ArrayList items = new ArrayList(list);
                    dialog.setItems(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // cityGlobalId follows every pick at any depth, so it ends as the
                            // deepest area picked, which is the same id whose empty child list
                            // leads to the street step.
                            cityGlobalId = list.get(position).id;
                            getAddresses(dialog, list.get(position).id, prefix + list.get(position).toString() + ", ");
                        }
                    }, true);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other lookups, a failure here only closes the dialog; the activity
                // stays open and the picker can be opened again.
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(),error);
            }
        });
    }

    /**
     * Replaces the dialog's content with the streets of areaId. Picking a street completes the
     * address text; closing the dialog instead either accepts a locality without streets or
     * discards the walk.
     */
    private void fillStreetBox(final CustomDialog dialog, long areaId, final String prefix)
    {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(areaId), new com.android.volley.Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> list)
            {
                ArrayList items = new ArrayList(list);
                dialog.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        streetGlobalId = list.get(position).id;
                        // Example: prefix "A, B, " and street "S" give "A, B, S".
                        mAdressPicker.setText(prefix + list.get(position).toString() );
                        mHouseTextView.setEnabled(true);
                        dialog.dismiss();
                        ClearTextView(true);
                    }
                }, true);

                // The close listener is set again on each street load, so it sees this load's list
                // and prefix.
                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        if (list.size() == 0)
                        {
                            // An empty street list means the locality itself is the address:
                            // street id 0 passes the -1 check in ValidateAddress, and the text
                            // keeps its trailing ", ", for example "A, B, ".
                            streetGlobalId = 0;
                            mAdressPicker.setText(prefix);
                            dialog.dismiss();
                            ClearTextView(true);
                        }
                        else
                        {
                            // Closing a non-empty list without a pick blanks the text and locks
                            // the house fields and Continue, while both ids keep the values they
                            // already had.
                            mAdressPicker.setText("");
                            dialog.dismiss();
                            ClearTextView(false);
                        }
                    }
                });
                // Loading is switched off only after the items and the close listener are in
                // place.
                dialog.toggleDataLoading(false);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed street lookup ends the whole activity once the error dialog is closed,
                // and the drill-down dialog is left as it was.
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * First level of the picker chain: it loads root id 1, the same root the drill-down dialog
     * uses. A pick clears the city and street levels and the house fields before loading cities
     * for the chosen area.
     */
    private void fillAreaBox()
    {
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(1), new com.android.volley.Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> list) {
                mAreaDialog.toggleDataLoading(false);
                mAreaPicker.setEnabled(true);
                ArrayList items = new ArrayList(list);
                mAreaDialog.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The lower levels are emptied first so that no city or street of the
                        // previous area stays shown next to the new one.
                        mCityPicker.setText("");
                        mCityDialog.setItems(new ArrayList(), null);
                        mCityPicker.setEnabled(false);
                        mStreetPicker.setText("");
                        mStreetDialog.setItems(new ArrayList(), null);
                        mStreetPicker.setEnabled(false);
                        ClearTextView(false);
                        mAreaDialog.dismiss();
                        mAreaPicker.setText(list.get(position).toString());
                        fillCityBox(list.get(position).id);
                    }
                });
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Second level: lists the children of areaId. A pick records cityGlobalId, clears the street
     * level and the house fields, and loads that city's streets.
     */
    private void fillCityBox(long areaId)
    {
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(areaId), new com.android.volley.Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> list) {
                mCityDialog.toggleDataLoading(false);
                mCityPicker.setEnabled(true);
                ArrayList items = new ArrayList(list);
                mCityDialog.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mStreetPicker.setText("");
                        mStreetDialog.setItems(new ArrayList(), null);
                        mStreetPicker.setEnabled(false);
                        ClearTextView(false);
                        mCityDialog.dismiss();
                        mCityPicker.setText(list.get(position).toString());
                        cityGlobalId = list.get(position).id;
                        fillStreetBox(list.get(position).id);
                    }
                });
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError( getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Last level of the chain: a street pick records streetGlobalId and unlocks the house fields
     * through ClearTextView(true).
     */
    private void fillStreetBox(long areaId)
    {
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(areaId), new com.android.volley.Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {

            @Override
            public void onResponse(final ArrayList<AreaForAddressChangingDictionary> list){
                mStreetDialog.toggleDataLoading(false);
                mStreetPicker.setEnabled(true);
                ArrayList items = new ArrayList(list);
                mStreetDialog.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mStreetDialog.dismiss();
                        mStreetPicker.setText(list.get(position).toString());
                        streetGlobalId = list.get(position).id;
                        ClearTextView(true);
                    }
                });
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Empties all four house fields and sets whether they can be edited, and Continue always ends
     * disabled. The house text is set to "" before the button is disabled, so the watcher sees an
     * empty field and does not turn the button back on.
     */
    private void ClearTextView(boolean isEnable)
    {
        mHouseTextView.setText("");
        mHousingTextView.setText("");
        mBlockTextView.setText("");
        mApartmentTextView.setText("");
        mHouseTextView.setEnabled(isEnable);
        mHousingTextView.setEnabled(isEnable);
        mBlockTextView.setEnabled(isEnable);
        mApartmentTextView.setEnabled(isEnable);
        mContinueButton.setEnabled(false);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.continue_button)
        {
            // The loader started here is stopped on each failure path in ValidateAddress; on
            // success the screen is popped instead.
            mContinueButton.toggleLoader(true);
            ValidateAddress();
        }
    }

    /**
     * Checks that both ids are set and that the house is an integer, then asks the server for a
     * building id. The optional fields become a suffix that is added later to the address text the
     * server returns.
     */
    private void ValidateAddress()
    {
        final String house = mHouseTextView.getText().toString();
        String housingText = mHousingTextView.getText().toString();
        String blockText = mBlockTextView.getText().toString();
        String apartmentText = mApartmentTextView.getText().toString();

        // Example: housing "2", an empty block and apartment "15" give the suffix ", 2, 15"; with
        // all three empty the suffix is "", and the server's text is used as it is.
        String housingStr = (housingText.length() == 0) ? "" : ", "+housingText;
        String blockStr = (blockText.length() == 0) ? "" : ", "+blockText;
        String apartmentStr = (apartmentText.length() == 0) ? "" : ", "+apartmentText;

        final String addressSuffix = housingStr
        + blockStr
        + apartmentStr;

        // The server lookup needs both the city and the street id (0 for a locality without
        // streets), so it is not attempted without them.
        if (streetGlobalId == -1 || cityGlobalId == -1)
        {
            GlobalUtils.showErrorDialog(getString(R.string.error_address), getActivity());
            mContinueButton.toggleLoader(false);
        } else {
            // parseInt accepts only whole numbers within int range, so "12" passes while "12A" and
            // "" are rejected; the typed text, not the parsed value, is what gets sent.
            try {
                Integer.parseInt(house);
            } catch (NumberFormatException e) {
                GlobalUtils.showErrorDialog(getString(R.string.error_house_number), getActivity());
                mContinueButton.toggleLoader(false);
                return;
            }
            // The building result is turned into a string with toString, and GetAddress sends that
            // string as the request id.
            DictionaryData.requestBuldingId(getActivity(), getServicePrefix(), String.valueOf(cityGlobalId), String.valueOf(streetGlobalId), house, new com.android.volley.Response.Listener<BuldingDictionary>() {
                @Override
                public void onResponse(BuldingDictionary o) {
                    if (o != null) {
                        GetAddress(o.toString(), addressSuffix);
                    } else {
                        // MgovRequest hands the register's 204 (no such building) here as null; the
                        // form stays open for correction.
                        GlobalUtils.showErrorDialog(getString(R.string.address_form_invalid_address), getActivity());
                        mContinueButton.toggleLoader(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the server sent no response, the status falls back to 0, which takes
                    // the general error path.
                    int statusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
                    final int finalStatusCode = statusCode;
                    CustomDialog.OnCloseClickListener listener = new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            mContinueButton.toggleLoader(false);
                            dialog.dismiss();
                            // A 204 keeps the form open so another house number can be tried; any
                            // other status closes the activity once the dialog is dismissed.
                            if (finalStatusCode != INVALID_ADDRESS_CODE) {
                                getActivity().finish();
                            }
                        }
                    };
                    if (statusCode == INVALID_ADDRESS_CODE) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.address_form_invalid_address), getActivity(), listener);
                    } else {
                        GlobalUtils.handleHttpError(getActivity(), error, listener);
                    }
                }
            });
        }
    }

    /**
     * Second request: fetches the full address of the building found by ValidateAddress,
     * identified by requestid, and appends the suffix of optional parts.
     */
    private void GetAddress(String requestid, final String addressSuffix)
    {
        DictionaryData.getBuldingAddress(getActivity(), getServicePrefix(), new com.android.volley.Response.Listener<BuldingAddressDictionary>() {
                @Override
                public void onResponse(BuldingAddressDictionary o) {
                    // For a server text T and the suffix ", 2, 15", the result is "T, 2, 15".
                    String addr = o.toString() + addressSuffix;
                    ChangeFragment(addr);
                }
            },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        mContinueButton.toggleLoader(false);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        },requestid);
    }

    /**
     * Hands the finished text to the target set in newInstance, which must be a RequestFragment or
     * the cast throws, then pops this fragment off the back stack to return there.
     */
    private void ChangeFragment(String address)
    {
        ((RequestFragment) getTargetFragment()).setAddressText(address);
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
