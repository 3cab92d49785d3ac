/*
 * A form for a marriage-related service request that collects a spouse's IIN, can look up a
 * marriage record for it, and has the user pick a region and then a NAO. When no record is found
 * it also asks for names, a ZAGS region, a ZAGS and a record year. Typing exactly 12 characters
 * enables the search button. The search result sets marriageRecord, and that choice decides both
 * which fields isFormValid requires and which keys getRequestParams sends. The picker dialogs, the
 * search callbacks and the signing calls all share the selected* fields and marriageRecord, which
 * are written by dialog clicks and network callbacks and read when the request body is built.
 */
package kz.fentabex.egov.mgov.fragment.s205;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.zags.MarriageRecord;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextWatcher is used only for the IIN field, registered in onResume and removed in onPause. The
 * two ButtonSignService interfaces let the sign button pull the prefix, IIN, request body and
 * validity from this fragment.
 */
public class RequestFragment extends ServiceInformationFragment implements
        TextWatcher,View.OnClickListener,
        ButtonSignService.ButtonSignServiceInterface,
        ButtonSignService.FormValidationInterface{

    public View view;

    private EditText mIinEditText;
    private EditText mSpouceSurnameBeforeEditText;
    private EditText mSpouceNameEditText;
    private EditText mSpouceMiddleNameText;
    private EditText mSpouceSurnameAfterEditText;
    private EditText mDeclarantSurnameAfterEditText;
    private EditText mZagsYearEditText;
    private TextView mZagsTextView;
    private TextView mNaoTextView;
    private ButtonWithLoader mSearchButton;
    private ButtonSignService mSignButton;

    private MGOVPicker mRegionPicker;
    private MGOVPicker mZagsRegionPicker;
    private MGOVPicker mNaoPicker;
    private MGOVPicker mZagsPicker;

    private CustomDialog mRegionDialog;
    private CustomDialog mZagsDialog;
    private CustomDialog mZagsRegionDialog;
    private CustomDialog mNaoDialog;

    /**
     * Set only by a click in the NAO dialog and reset to null whenever the region dialog opens, so
     * changing the region forces a new NAO pick; isFormValid fails while it is null.
     */
    private kz.fentabex.egov.mgov.model.Nao selectedNao;
    /**
     * Overwritten at every drill-down level of the region dialog, so it holds the last region
     * clicked, whose id is used to load the NAO list.
     */
    private Province selectedRegion;
    /**
     * Uses the Province type; its id and nameRu are sent as zagsCode and zagsName when no marriage
     * record was found.
     */
    private Province selectedZags;
    private Province selectedZagsRegion;
    /**
     * Non-null only after a search returns a record; it switches validation and the request body
     * between the short form, which takes zagsCode from the record, and the full manual form.
     */
    private MarriageRecord marriageRecord;

    private LinearLayout naoSelectLayout;
    private LinearLayout zagsSelectLayout;
    private LinearLayout fioLayout;

    public static RequestFragment newInstance(Bundle args){
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_service_p2_05_request, container, false);

        mIinEditText = (EditText) view.findViewById(R.id.P205_iin_edittext);
        mSpouceSurnameBeforeEditText = (EditText) view.findViewById(R.id.p205_spouce_second_name_before_edittext);
        mSpouceNameEditText = (EditText) view.findViewById(R.id.p205_spouce_name_edittext);
        mSpouceMiddleNameText = (EditText) view.findViewById(R.id.p205_spouce_middle_name_edittext);
        mSpouceSurnameAfterEditText = (EditText) view.findViewById(R.id.p205_spouce_surname_after_edittext);
        mDeclarantSurnameAfterEditText = (EditText) view.findViewById(R.id.p205_declarant_second_name_before_edittext);
        mZagsYearEditText = (EditText) view.findViewById(R.id.p205_record_year_edittext);
        mZagsTextView = (TextView) view.findViewById(R.id.select_zags_text_view);
        mNaoTextView = (TextView) view.findViewById(R.id.nao_textview);

        //Hide keyboard when entry is finished
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden only when the IIN field loses focus, not when it gains
                // focus.
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });

        fioLayout =(LinearLayout) view.findViewById(R.id.p205_fio_layout);
        zagsSelectLayout = (LinearLayout)view.findViewById(R.id.p205_select_zags_layout);
        naoSelectLayout = (LinearLayout)view.findViewById(R.id.p205_select_con_layout);

        mSignButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        mSignButton.hasAppDetails(true);
        mSignButton.payStartedProcess(true);
        // The fragment is passed as both callback interfaces, so the button's calls for
        // parameters, IIN and validity all come back to the methods below.
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mSignButton.setText(R.string.title_resume);

        mSearchButton = (ButtonWithLoader) view.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);
        // Starts disabled; afterTextChanged turns it on only when the trimmed IIN is 12 characters
        // long.
        mSearchButton.setEnabled(false);

        // Each picker gets its own dialog so that each can have its own show listener and item
        // list.
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);
        mZagsRegionDialog = new CustomDialog(getActivity(), 2);
        mZagsDialog = new CustomDialog(getActivity(), 2);

        //Picker for region
        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(true);
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Opening the region dialog discards the previous NAO choice and hides the NAO
                // picker, then restarts the drill-down from the top level, using empty id and path
                // text.
                selectedNao = null;
                mNaoTextView.setVisibility(View.GONE);
                mNaoPicker.setText("");
                mRegionPicker.setText("");
                mNaoPicker.setVisibility(View.GONE);
                getRegions((CustomDialog) dialog, "", "", "");
            }
        });

        //Initiate NAO picker
        mNaoTextView = (TextView) view.findViewById(R.id.nao_textview);
        mNaoPicker = (MGOVPicker) view.findViewById(R.id.nao_picker);
        mNaoPicker.bindDialog(mNaoDialog);
        mNaoPicker.setEnabled(true);
        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The NAO list is keyed by region id, so without a chosen region the dialog closes
                // as soon as it appears.
                if (selectedRegion == null) {
                    dialog.dismiss();
                    return;
                }
                getNaoList((CustomDialog) dialog, selectedRegion.id,"","");
            }
        });


        //Picker for ZAGS region
        mZagsRegionPicker = (MGOVPicker) view.findViewById(R.id.pickerRegionZags);
        mZagsRegionPicker.bindDialog(mZagsRegionDialog);
        mZagsRegionPicker.setEnabled(true);
        mZagsRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // ZAGS regions are always loaded from the top level with an empty id.
                getZagsRegions((CustomDialog) dialog, "","","");
            }
        });


        //Initiate ZAGS picker
        mZagsPicker = (MGOVPicker) view.findViewById(R.id.pickerZags);
        mZagsTextView = (TextView) view.findViewById(R.id.select_zags_text_view);
        mZagsPicker.bindDialog(mZagsDialog);
        mZagsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // selectedZagsRegion is set when a ZAGS region is clicked in getZagsRegions, which
                // is also where this picker is made visible.
                getZags((CustomDialog)dialog,selectedZagsRegion.id);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a listener that closes the given progress dialog if there is one, cancels every
     * queued Volley request tagged with this service's prefix, and then passes the error to
     * GlobalUtils.
     */
    private Response.ErrorListener errorListener(final ProgressDialog pDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        };
    }

    @Override
    public String getServicePrefix() {
        // This prefix is the tag used for request cancellation and is passed to every dictionary
        // and search call, as well as to the sign button.
        return ServicePrefixEnum.P2_05.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS, mobile signing and OTP all send the same body built by getRequestParams.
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
        // Returns the raw text without trimming, while getRequestParams and the search trim it.
        return mIinEditText.getText().toString();
    }

    /**
     * Builds the body with conCode at the top level and a nested "spouce" object that holds the
     * IIN. If a record was found, only zagsCode is added. Otherwise the spouse's names go into
     * "spouce", and the ZAGS id, name, record year and declarant surname go at the top level.
     */
    private JSONObject getRequestParams(){
        JSONObject requestObject = new JSONObject();
        JSONObject spouceObject = new JSONObject();

        try {
            requestObject.put("conCode", selectedNao.code);
            spouceObject.put("iin", mIinEditText.getText().toString().trim());

            if(marriageRecord != null){
                requestObject.put("zagsCode", marriageRecord.getZags().getCode());
            }else{
                spouceObject.put("secondNameAfterMarriage", mSpouceSurnameAfterEditText.getText().toString().trim());
                spouceObject.put("firstNameAfterMarriage", mSpouceNameEditText.getText().toString().trim());
                // The middle name is optional, and its key is left out when the field is empty.
                // The check runs on untrimmed text, so a field holding only spaces passes and is
                // sent as an empty string.
                if(StringUtils.isNotEmpty(mSpouceMiddleNameText.getText().toString())) {
                    spouceObject.put("middleNameAfterMarriage", mSpouceMiddleNameText.getText().toString().trim());
                }
                spouceObject.put("secondNameBeforeMarriage", mSpouceSurnameBeforeEditText.getText().toString().trim());

                // In the manual branch zagsCode is the picked ZAGS's id, while the record branch
                // takes the code from the record's own ZAGS.
                requestObject.put("zagsCode", selectedZags.id);
                requestObject.put("zagsName", selectedZags.nameRu);
                requestObject.put("zagsRecordRegYear", mZagsYearEditText.getText().toString().trim());
                requestObject.put("declarantSecondNameBeforeMarriage", mDeclarantSurnameAfterEditText.getText().toString().trim());
            }
            requestObject.put("spouce", spouceObject);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return requestObject;
    }

    /**
     * Checks run in order and return false at the first failure. The required fields match those
     * that getRequestParams sends for the same marriageRecord state, with the middle name the only
     * optional one.
     */
    @Override
    public boolean isFormValid() {

        String iinNumber = mIinEditText.getText().toString();

        if(selectedNao == null){
            return false;
        }
        if (StringUtils.isEmpty(iinNumber)) {
            return false;
        }
        // The length is taken from untrimmed text here, while search trims. Twelve digits plus a
        // trailing space give length 13 and fail here, even though search accepts them.
        if (iinNumber.length() != 12) {
            return false;
        }
        // Without a record, every manual field except the middle name must be non-blank, and a
        // ZAGS must be picked.
        if(marriageRecord == null) {
            if (StringUtils.isEmpty(mDeclarantSurnameAfterEditText.getText().toString().trim())) {
                return false;
            }
            if (StringUtils.isEmpty(mSpouceSurnameAfterEditText.getText().toString().trim())) {
                return false;
            }
            if (StringUtils.isEmpty(mSpouceSurnameBeforeEditText.getText().toString().trim())) {
                return false;
            }
            if (StringUtils.isEmpty(mZagsYearEditText.getText().toString().trim())) {
                return false;
            }
            if (StringUtils.isEmpty(mSpouceNameEditText.getText().toString().trim())) {
                return false;
            }
            if (selectedZags == null) {
                return false;
            }
        }
        return true;
    }
    /**
     * Drills down one level per call inside the same dialog: it clears the content, loads the
     * children of id, and on a click stores that region and calls itself with the child's id and
     * the path extended by its name. Picking "A" and then "B" gives path text "A, B, " with
     * selectedRegion set to B. When a level comes back empty, the dialog closes and the last click
     * stays as the selection.
     */
    private void getRegions(final CustomDialog dialog, String id, final String code, final String regionText){

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreas2(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                dialog.toggleDataLoading(false);

                // The picker shows the path built so far at each level, and the NAO picker is
                // shown as soon as any level loads, even the first one, before a region is picked.
                mRegionPicker.setText(regionText);

                mNaoPicker.setVisibility(View.VISIBLE);
                mNaoTextView.setVisibility(View.VISIBLE);

                // An empty level ends the drill-down, with no error shown.
                if(response.size() == 0){
                    dialog.dismiss();
                }else{
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedRegion = response.get(position);
                                getRegions(dialog, response.get(position).id, response.get(position).code,
                                        regionText + response.get(position).nameRu + ", ");
                        }
                    }, true);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Loads one level of ZAGS regions. A click stores the region, shows it in the picker, reveals
     * the ZAGS picker and closes the dialog, so there is no further drill-down here.
     */
    private void getZagsRegions(final CustomDialog dialog, String id, final String code, final String regionText){

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getZagsDistricts(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                dialog.toggleDataLoading(false);

                if(response.size() == 0){
                    // On an empty result the picker gets the path text, which is empty when called
                    // from the show listener, and an error dialog replaces the list.
                    mZagsRegionPicker.setText(regionText);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.data_not_found);
                    customDialog.show();
                }else{
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedZagsRegion = response.get(position);
                            mZagsRegionPicker.setText(selectedZagsRegion.nameRu);
                            mZagsPicker.setVisibility(View.VISIBLE);
                            mZagsTextView.setVisibility(View.VISIBLE);

                            dialog.toggleDataLoading(false);
                            dialog.dismiss();

                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Loads the ZAGS entries for the chosen ZAGS region id in the same way; a click stores the
     * entry for the manual request, and an empty result closes the list and shows a not-found
     * dialog.
     */
    private void getZags(final CustomDialog dialog, String id){

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getZages(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                dialog.toggleDataLoading(false);

                if(response.size() == 0){
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.data_not_found);
                    customDialog.show();
                }else{
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedZags = response.get(position);
                            mZagsPicker.setText(selectedZags.nameRu);

                            dialog.toggleDataLoading(false);
                            dialog.dismiss();

                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }



    /**
     * Loads the NAOs for a region id. A click stores the NAO, shows its name and closes the
     * dialog, and an empty list closes the dialog and shows a not-found dialog.
     */
    private void getNaoList(final CustomDialog dialog, String id, final String code, final String regionText){

        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getNaoList(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<kz.fentabex.egov.mgov.model.Nao>>() {
            @Override
            public void onResponse(final ArrayList<kz.fentabex.egov.mgov.model.Nao> response) {
                dialog.toggleDataLoading(false);

                if(response.size() == 0){
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                    customDialog.setTitle(R.string.nao_not_found);
                    customDialog.setMessage(R.string.nao_not_found_title);
                    customDialog.show();
                }else{
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("Clicked");
                            selectedNao = response.get(position);
                            mNaoPicker.setText(selectedNao.nameRu);

                            dialog.toggleDataLoading(false);
                            dialog.dismiss();

                            // The sign button is shown and enabled only after a NAO is picked.
                            mSignButton.setVisibility(View.VISIBLE);
                            mSignButton.setEnabled(true);
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                String iinField = mIinEditText.getText().toString().trim();
                // Uses the same trimmed 12-character rule as afterTextChanged, so a click with any
                // other length does nothing.
                if(!iinField.isEmpty() && iinField.length() == 12){
                    mSearchButton.toggleLoader(true);
                    ZagsData.getMarriageWithUser(getActivity(), getServicePrefix(), iinField, new Response.Listener<MarriageRecord>() {
                        @Override
                        public void onResponse(MarriageRecord response) {
                            // A found record locks the IIN field, so the IIN sent later is the one
                            // the record was found for, and only NAO selection is revealed.
                            if(response != null){
                                marriageRecord = response;
                                mSearchButton.toggleLoader(false);
                                naoSelectLayout.setVisibility(View.VISIBLE);
                                mIinEditText.setEnabled(false);


                            }else{
                                // With no record, the user is told, and the name, ZAGS and NAO
                                // sections are all revealed for manual entry.
                                mSearchButton.toggleLoader(false);
                                marriageRecord = null;
                                CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                                customDialog.setTitle(R.string.data_not_found);
                                customDialog.setMessage(R.string.zags_record_not_found);
                                customDialog.show();
                                fioLayout.setVisibility(View.VISIBLE);
                                zagsSelectLayout.setVisibility(View.VISIBLE);
                                naoSelectLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the record is cleared, so validation and the
                            // request fall back to the manual form.
                            marriageRecord = null;
                            mSearchButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is disabled first and re-enabled only for exactly 12 trimmed characters, so
        // 11 or 13 characters leave it off.
        mSearchButton.setEnabled(false);
        String iinField = mIinEditText.getText().toString().trim();
        if(!iinField.isEmpty() && iinField.length() == 12){
            mSearchButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adding here and removing in onPause keeps one registration at a time, since each add
        // call appends another listener.
        mIinEditText.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIinEditText.removeTextChangedListener(this);
    }
}
