/*
 * Shows a four-mode organization search form and sends one search request built from the fields of
 * the visible mode only. The service prefix and the advanced-search flag come in as fragment
 * arguments. onViewCreated then fetches two dictionaries, and each response enables its picker,
 * preselects the first entry and fills the picker's dialog. mSelectedLayout is the shared state:
 * onClick sets it, handleViewChange shows the matching layout, and getParams reads it to pick
 * which fields to send. A successful search replaces this fragment with the results on the back
 * stack, and queued requests tagged with the prefix are cancelled when the view is destroyed.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.IncorportationForm;
import kz.fentabex.egov.mgov.model.OrganizationForm;
import kz.fentabex.egov.mgov.model.SearchedOrganization;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class AdvancedOrganizationSearchFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Service id used for the action bar title, both dictionary requests and the search request,
     * and as the tag that onDestroyView passes to cancelAll.
     */
    private String mServicePrefix;
    /**
     * Not read here except to pass it on unchanged to the results fragment.
     */
    private boolean mHasAdvancedSearch;

    /**
     * Active mode, 0 to 3, in button order. handleViewChange and getParams both switch on it, and
     * any value outside 0 to 3 matches no case in either.
     */
    private int mSelectedLayout = 0;
    private View mSearchLayout1;
    private View mSearchLayout2;
    private View mSearchLayout3;
    private View mSearchLayout4;

    private EditText mOrganizationNameEditText;
    private MGOVPicker mOrganizationFormPicker;
    private MGOVPicker mIncorporationFormPicker;

    private EditText mHeadFirstNameEditText;
    private EditText mHeadSurnameEditText;
    private EditText mHeadMiddleNameEditText;

    private EditText mFounderFirstNameEditText;
    private EditText mFounderSurnameEditText;
    private EditText mFounderMiddleNameEditText;

    private EditText mFounderBin;
    private EditText mFounderNameOrganization;

    private ButtonWithLoader mFindButton;

    /**
     * Dictionary ids sent only in mode 0. They stay 0 until a dictionary response with at least
     * one entry arrives, so a search started earlier sends "0" for both.
     */
    private int mIncorporationFormId = 0;
    private int mOrganizationFormId = 0;

    /**
     * Created in onCreateView and bound to the pickers there, but their item lists are only set
     * when the matching dictionary response arrives.
     */
    private CustomDialog mOrganizationFormDialog;
    private CustomDialog mIncorporationFormDialog;

    /**
     * The values stored here are read back in onCreate, so the fragment has to be built through
     * this factory for getArguments to be non-null.
     */
    public static AdvancedOrganizationSearchFragment newIntance(String servicePrefix, boolean isAdvancedSearch){
        AdvancedOrganizationSearchFragment fragment = new AdvancedOrganizationSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, isAdvancedSearch);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is not null-checked, so a fragment created without newIntance fails here.
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // dialog type 2: text list options
        mOrganizationFormDialog = new CustomDialog(getActivity(), 2);
        mIncorporationFormDialog = new CustomDialog(getActivity(), 2);

        View root = inflater.inflate(R.layout.fragment_advanced_organization_search, container, false);

        TextView searchButton1 = (TextView)root.findViewById(R.id.search_1_button);
        // The labels come from one string array, and buttons 1 and 2 take entries 0 and 1.
        searchButton1.setText(getResources().getStringArray(R.array.bin_search_types)[0]);
        searchButton1.setOnClickListener(this);

        TextView searchButton2 = (TextView)root.findViewById(R.id.search_2_button);
        searchButton2.setText(getResources().getStringArray(R.array.bin_search_types)[1]);
        searchButton2.setOnClickListener(this);

        TextView searchButton3 = (TextView)root.findViewById(R.id.search_3_button);
        // Button 3 takes array entry 3 and button 4 takes entry 2, while onClick maps the buttons
        // in order: search_3 selects mode 2 (founder names) and search_4 selects mode 3 (BIN and
        // organization name).
        searchButton3.setText(getResources().getStringArray(R.array.bin_search_types)[3]);
        searchButton3.setOnClickListener(this);

        TextView searchButton4 = (TextView)root.findViewById(R.id.search_4_button);
        searchButton4.setText(getResources().getStringArray(R.array.bin_search_types)[2]);
        searchButton4.setOnClickListener(this);

        mSearchLayout1 = root.findViewById(R.id.search_1_layout);
        mSearchLayout2 = root.findViewById(R.id.search_2_layout);
        mSearchLayout3 = root.findViewById(R.id.search_3_layout);
        mSearchLayout4 = root.findViewById(R.id.search_4_layout);
        // Must run after the four layouts are looked up. With the default mode 0 it leaves only
        // the first layout visible.
        handleViewChange();
        mOrganizationNameEditText = (EditText)root.findViewById(R.id.organization_name_edittext);
        mOrganizationFormPicker = (MGOVPicker)root.findViewById(R.id.organization_form_btn);
        mOrganizationFormPicker.bindDialog(mOrganizationFormDialog);
        mIncorporationFormPicker = (MGOVPicker)root.findViewById(R.id.incorporation_form_btn);
        mIncorporationFormPicker.bindDialog(mIncorporationFormDialog);

        mHeadFirstNameEditText = (EditText)root.findViewById(R.id.head_first_name_edittext);
        mHeadSurnameEditText = (EditText)root.findViewById(R.id.head_surname_edittext);
        mHeadMiddleNameEditText = (EditText)root.findViewById(R.id.head_middle_name_edittext);

        mFounderFirstNameEditText = (EditText)root.findViewById(R.id.founder_first_name_edittext);
        mFounderSurnameEditText = (EditText)root.findViewById(R.id.founder_surname_edittext);
        mFounderMiddleNameEditText = (EditText)root.findViewById(R.id.founder_middle_name_edittext);

        mFindButton = (ButtonWithLoader)root.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // Pickers stay disabled until their dictionary response in onViewCreated enables them.
        mOrganizationFormPicker.setEnabled(false);
        mIncorporationFormPicker.setEnabled(false);

        mFounderNameOrganization = (EditText)root.findViewById(R.id.name_organization_edittext);
        mFounderBin = (EditText)root.findViewById(R.id.bin_edittext);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The error listeners are empty, so on failure the picker stays disabled, shows no text
        // and leaves the id at 0.
        DictionaryData.getOrganizationForms(getActivity(), mServicePrefix, new Response.Listener<OrganizationForm[]>() {
            @Override
            public void onResponse(final OrganizationForm[] response) {
                mOrganizationFormPicker.setEnabled(true);

                // On an empty array the picker is still enabled, but the id stays 0, the text is
                // unchanged and the dialog gets an empty list.
                if(response.length > 0){
                    mOrganizationFormId = response[0].id;
                    mOrganizationFormPicker.setText(response[0].toString());
                }

                mOrganizationFormDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked item comes from the dialog's adapter, which holds the
                        // response array set here. Choosing one updates both the picker text and
                        // the id that getParams sends.
                        OrganizationForm organizationForm = (OrganizationForm)parent.getItemAtPosition(position);
                        mOrganizationFormPicker.setText(organizationForm.toString());
                        mOrganizationFormId = organizationForm.id;

                        mOrganizationFormDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Same flow as the organization forms, writing to the incorporation picker, dialog and id.
        DictionaryData.getIncorporationForms(getActivity(), mServicePrefix, new Response.Listener<IncorportationForm[]>() {
            @Override
            public void onResponse(final IncorportationForm[] response) {
                mIncorporationFormPicker.setEnabled(true);

                if(response.length > 0){
                    mIncorporationFormId = response[0].id;
                    mIncorporationFormPicker.setText(response[0].toString());
                }

                mIncorporationFormDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IncorportationForm incorportationForm = (IncorportationForm)parent.getItemAtPosition(position);
                        mIncorporationFormPicker.setText(incorportationForm.toString());
                        mIncorporationFormId = incorportationForm.id;

                        mIncorporationFormDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public String getActionBarTitle() {
        // Looks the title up in the service catalog by prefix, so the prefix has to resolve to a
        // service or getName is called on null.
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any still-queued dictionary or search requests tagged with the prefix, so their
        // listeners do not run against a destroyed view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onClick(View v) {
        // The four mode buttons only switch the visible group and keep the values already typed in
        // the other groups; the find button submits.
        switch (v.getId()){
            case R.id.search_1_button:
                mSelectedLayout = 0;
                handleViewChange();
                break;

            case R.id.search_2_button:
                mSelectedLayout = 1;
                handleViewChange();
                break;

            case R.id.search_3_button:
                mSelectedLayout = 2;
                handleViewChange();
                break;

            case R.id.search_4_button:
                mSelectedLayout = 3;
                handleViewChange();
                break;

            case R.id.find_button:
                // The loader is shown and inputs disabled for the length of the request, and both
                // callbacks undo this first.
                mFindButton.toggleLoader(true);
                changeViewState(false);

                // getParams is evaluated once at click time, so edits made while the request runs
                // are not sent.
                AccountData.findOrganizations(getActivity(), mServicePrefix, getParams(), new Response.Listener<SearchedOrganization[]>() {
                    @Override
                    public void onResponse(SearchedOrganization[] organizations) {
                        changeViewState(true);
                        mFindButton.toggleLoader(false);
                        // The results replace whatever is in R.id.container, and the transaction
                        // goes on the back stack so Back returns to this search form.
                        OrganizationsSearchResultFragment resultFragment = OrganizationsSearchResultFragment.newInstance(mServicePrefix, mHasAdvancedSearch, organizations);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, resultFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFindButton.toggleLoader(false);
                        changeViewState(true);
                        // Loader and inputs are restored before the error is shown, so the user
                        // can retry right away.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
        }
    }

    /**
     * Builds the 11 positional strings in this order: name, organization form, incorporation form;
     * head first, middle, surname; founder surname, first, middle; BIN, organization name. Only
     * the group for the current mode is filled, and every other field is "".
     */
    private AccountData.SearchOrganizationParameters getParams(){
        // Stays null if mSelectedLayout is outside 0 to 3.
        AccountData.SearchOrganizationParameters params = null;

        switch (mSelectedLayout){
            case 0:
                // Example: mode 0 with name "Alpha", organization form id 5 and incorporation form
                // id 2 gives "Alpha", "5", "2", then eight empty strings.
                params = new AccountData.SearchOrganizationParameters(
                        mOrganizationNameEditText.getText().toString(),
                        Integer.toString(mOrganizationFormId),
                        Integer.toString(mIncorporationFormId),
                        "", "", "",
                        "", "", "",
                        "", "");

                break;

            case 1:
                params = new AccountData.SearchOrganizationParameters(
                        "","", "",
                        mHeadFirstNameEditText.getText().toString(),
                        mHeadMiddleNameEditText.getText().toString(),
                        mHeadSurnameEditText.getText().toString(),
                        "", "", "",
                        "", "");
                break;

            case 2:
                params = new AccountData.SearchOrganizationParameters(
                        "","", "", "", "", "",
                        mFounderSurnameEditText.getText().toString(),
                        mFounderFirstNameEditText.getText().toString(),
                        mFounderMiddleNameEditText.getText().toString(),
                        "", "");
                break;

            case 3:
                // Only the last two positions are filled: the BIN first, then the organization
                // name.
                params = new AccountData.SearchOrganizationParameters(
                        "","", "", "", "", "", "", "", "",
                        mFounderBin.getText().toString(),
                        mFounderNameOrganization.getText().toString());
                break;
        }

        return params;
    }

    /**
     * Covers the name field, both pickers and the head and founder name fields. Passing true turns
     * both pickers on even if their dictionary has not responded yet.
     */
    private void changeViewState(boolean enabled){
        mOrganizationNameEditText.setEnabled(enabled);
        mOrganizationFormPicker.setEnabled(enabled);
        mIncorporationFormPicker.setEnabled(enabled);

        mHeadFirstNameEditText.setEnabled(enabled);
        mHeadSurnameEditText.setEnabled(enabled);
        mHeadMiddleNameEditText.setEnabled(enabled);

        mFounderFirstNameEditText.setEnabled(enabled);
        mFounderSurnameEditText.setEnabled(enabled);
        mFounderMiddleNameEditText.setEnabled(enabled);
    }

    /**
     * Makes exactly one of the four groups visible for modes 0 to 3. The others are set to GONE,
     * so they take no space in the layout.
     */
    private void handleViewChange(){
        switch (mSelectedLayout){
            case 0:
                mSearchLayout1.setVisibility(View.VISIBLE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.GONE);
                break;

            case 1:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.VISIBLE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.GONE);
                break;

            case 2:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.VISIBLE);
                mSearchLayout4.setVisibility(View.GONE);
                break;

            case 3:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.VISIBLE);
                break;
        }
    }
}
