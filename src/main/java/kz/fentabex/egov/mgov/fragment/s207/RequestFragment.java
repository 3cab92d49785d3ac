/*
 * Lets the user file a P2_07 request. It first looks up a name-change civil registry record by the
 * signed-in user's IIN, and the result decides whether the user must also type a full name and
 * record year and pick a registry office. Region, NAO, registry district and registry office each
 * come from a dictionary request sent when their dialog is shown, and each pick is kept in a
 * selected* field. The sign button gets this fragment as its callbacks. Each getParamsFor* method
 * returns the same JSON, built from changeFioRecord when a record was found, or else from the
 * typed fields and selectedZags.
 */
package kz.fentabex.egov.mgov.fragment.s207;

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
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.zags.ChangeFioRecord;
import kz.fentabex.egov.mgov.model.zags.SearchRequest;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface, StateChangeListener {
    private MGOVPicker mRegionPicker;
    private CustomDialog mRegionDialog;
    private TextView mregionTextView;

    private CustomDialog mNaoDialog;
    private MGOVPicker mNaoPicker;
    private TextView mNaoTextView;

    /**
     * Picks made in the dialogs. selectedNao is required by isFormValid in every case.
     * selectedRegion is the last level clicked in the region drill-down, and the NAO dialog
     * queries by its id. selectedZagsRegion feeds the registry office dialog. selectedZags matters
     * only when no record was found.
     */
    private Nao selectedNao;
    private Province selectedRegion;
    private Province selectedZags;
    private Province selectedZagsRegion;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText recordYearEditText;
    private EditText middleNameEditText;
    private ButtonSignService mSignButton;
    private ButtonWithLoader mSearchButton;

    /**
     * A non-null value means a lookup returned a record with a non-empty registry code.
     * isFormValid and getRequestParams then use it instead of the typed name, year and
     * selectedZags.
     */
    private ChangeFioRecord changeFioRecord;

    private CustomDialog mZagsRegionDialog;
    private CustomDialog mZagsDialog;

    private MGOVPicker mZagsRegionPicker;
    private MGOVPicker mZagsPicker;

    private TextView mZagsTextView;
    private TextView mZagsRegionTextView;

    private LinearLayout mSelectConLinearLayout;
    private LinearLayout mSelectZagsLinearLayout;
    private LinearLayout fioLinearLayout;

    /**
     * The given bundle becomes the fragment arguments as is; no keys are added or checked here.
     */
    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment fragment = new RequestFragment();
        Bundle bundle = extras;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the four pickers, each bound to its own dialog whose show listener loads that
        // list, and starts the IIN lookup. The lookup's answer decides which layout appears.
        final View view = inflater.inflate(R.layout.fragment_service_p2_07, container, false);
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);

        mZagsRegionDialog = new CustomDialog(getActivity(), 2);
        mZagsDialog = new CustomDialog(getActivity(), 2);

         fioLinearLayout = (LinearLayout) view.findViewById(R.id.fio_layout);
        mSelectConLinearLayout = (LinearLayout) view.findViewById(R.id.p207_select_con_layout);
        mSelectZagsLinearLayout = (LinearLayout) view.findViewById(R.id.p207_select_zags_layout);

        firstNameEditText = (EditText) view.findViewById(R.id.p207_first_name_edittext);
        lastNameEditText = (EditText) view.findViewById(R.id.p207_last_name_edittext);
        middleNameEditText = (EditText) view.findViewById(R.id.p207_middle_name_edittext);
        recordYearEditText = (EditText) view.findViewById(R.id.record_year_edittext);

        mSignButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        // This fragment serves as both callback arguments:
        // ButtonSignService.ButtonSignServiceInterface, which supplies the getParamsFor* and
        // getIIN methods, and FormValidationInterface, which supplies isFormValid.
        mSignButton.hasAppDetails(true);
        mSignButton.payStartedProcess(true);
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        mSearchButton = (ButtonWithLoader) view.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        //select region start
        mregionTextView = (TextView) view.findViewById(R.id.region_textview);
        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(true);
        // Each time the region dialog opens, the drill-down restarts from the top level: empty id,
        // code and accumulated name.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getRegions((CustomDialog) dialog, "", "", "");
            }
        });

        mNaoTextView = (TextView) view.findViewById(R.id.nao_textview);
        mNaoPicker = (MGOVPicker) view.findViewById(R.id.nao_picker);
        mNaoPicker.bindDialog(mNaoDialog);
        mNaoPicker.setEnabled(true);
        // Reads selectedRegion.id, so this dialog works only after a region was clicked. The NAO
        // picker is made visible only when the region drill-down reaches a leaf.
        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getNaoList((CustomDialog) dialog, selectedRegion.id, "", "");
            }
        });

        mZagsRegionPicker = (MGOVPicker) view.findViewById(R.id.pickerRegionZags);
        mZagsRegionTextView = (TextView) view.findViewById(R.id.select_region_zags_text_view);
        mZagsRegionPicker.bindDialog(mZagsRegionDialog);
        mZagsRegionPicker.setEnabled(true);
        // The registry district list is always requested with an empty id, so it is a single, flat
        // level.
        mZagsRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getZagsRegions((CustomDialog) dialog, "", "", "");
            }
        });

        mZagsPicker = (MGOVPicker) view.findViewById(R.id.pickerZags);
        mZagsTextView = (TextView) view.findViewById(R.id.select_zags_text_view);
        mZagsPicker.bindDialog(mZagsDialog);
        // Reads selectedZagsRegion.id. The office picker is made visible only after a district was
        // clicked, which sets that field first.
        mZagsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getZags((CustomDialog) dialog, selectedZagsRegion.id);
            }
        });

        // This first lookup searches by the stored IIN instead of by name, so no user input is
        // needed before the form opens.
        SearchRequest request = new SearchRequest();
        request.setIin(SharedPreferencesUtils.getIin(getActivity()));
        request.setByIin(true);

        ZagsData.findChangeFioRecord(getActivity(), ServicePrefixEnum.P2_07.get(), request, new Response.Listener<ChangeFioRecord>() {
            @Override
            public void onResponse(ChangeFioRecord response) {

                // The answer can arrive after the fragment has left its activity. Without this
                // check, the view updates below would run on a detached fragment.
                if (getActivity() != null) {
                    RequestFragment.this.mSearchButton.toggleLoader(false);

                    // A record counts as found only with a non-null, non-empty registry code. In
                    // that case only the NAO selection layout is shown. Otherwise the manual name
                    // entry layout is shown, and changeFioRecord stays null.
                    if (response != null && response.getZags() != null && response.getZags().getCode() != null && !"".equals(response.getZags().getCode())) {
                        changeFioRecord = response;
                        mSelectConLinearLayout.setVisibility(View.VISIBLE);
                    }else{
                        fioLinearLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here the failure goes to the shared HTTP error handler, and no layout is
                // revealed.
                RequestFragment.this.mSearchButton.toggleLoader(false);
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
            }
        });

        return view;
    }

    @Override
    public boolean isFormValid() {

        // A NAO is required in every case, because getRequestParams always reads selectedNao.code.
        if (selectedNao == null) {
            return false;
        }

        // With a found record, the name, year and office come from the record, so the empty text
        // fields do not matter.
        if (changeFioRecord != null){
            return true;
        }

        // Values are trimmed first, so a field holding only spaces counts as empty. Example: a
        // middle name of "  " makes the form invalid.
        if (StringUtils.isEmpty(firstNameEditText.getText().toString().trim()) ||
                StringUtils.isEmpty(lastNameEditText.getText().toString().trim()) ||
                StringUtils.isEmpty(middleNameEditText.getText().toString().trim()) ||
                StringUtils.isEmpty(recordYearEditText.getText().toString().trim()) ||
                selectedZags == null) {

            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getServicePrefix() {
        // The same prefix goes to the dictionary requests, the sign button and the lookup calls.
        return ServicePrefixEnum.P2_07.get();
    }

    @Override
    public void onStateChange() {

    }

    /**
     * The TextWatcher callbacks do nothing, so text edits change no state in this class. The form
     * is checked only when isFormValid is called.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS, mobile signature and OTP signing all get one identical payload from
        // getRequestParams.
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
        // The IIN is read from shared preferences on every call and is never cached in the
        // fragment.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Shapes the request body: conCode, zagsCode, and a nested "fio" object with lastName,
     * firstName and middleName. zagsRecordRegYear is added only when the data was typed in.
     */
    private JSONObject getRequestParams() {
        JSONObject parameters = new JSONObject();
        JSONObject fullName = new JSONObject();
        try {
            // Throws if selectedNao is null. isFormValid rejects that case first.
            parameters.put("conCode", selectedNao.code);
            if (changeFioRecord!=null) {
                // In the record branch, zagsCode is the registry code from the record. In the
                // manual branch below, it is the id of the chosen Province.
                parameters.put("zagsCode", changeFioRecord.getZags().getCode());
                fullName.put("lastName", changeFioRecord.getPersonChangefio().getLastName());
                fullName.put("firstName", changeFioRecord.getPersonChangefio().getFirstName());
                fullName.put("middleName", changeFioRecord.getPersonChangefio().getMiddleName());
            }else{
                parameters.put("zagsCode", selectedZags.id);
                // The year is sent as it was typed, without trimming. isFormValid only checks that
                // its trimmed text is not empty.
                parameters.put("zagsRecordRegYear", recordYearEditText.getText().toString());
                fullName.put("lastName", lastNameEditText.getText().toString());
                fullName.put("firstName", firstNameEditText.getText().toString());
                fullName.put("middleName", middleNameEditText.getText().toString());
            }

            parameters.put("fio", fullName);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }

        return parameters;
    }

    /**
     * Drills down recursively through region levels inside one dialog. Each click stores the
     * clicked Province and reloads the dialog with that Province's children. The name argument
     * collects the chosen names along the way.
     */
    private void getRegions(final CustomDialog dialog, String id, String code, final String name) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getAreas2(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                // An empty child list marks a leaf. The collected path becomes the picker text,
                // the dialog closes, and the NAO picker and its label appear. Example: clicking
                // "A", then "B", whose list is empty, sets the text "A, B, ".
                if (list.size() == 0) {
                    mRegionPicker.setText(name);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    mNaoPicker.setVisibility(View.VISIBLE);
                    mNaoTextView.setVisibility(View.VISIBLE);
                } else {
                    dialog.setItems(new ArrayList<>(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This is set on every click, not only at the leaf, so a dialog closed
                            // midway leaves an intermediate region selected.
                            selectedRegion = list.get(position);
                            // Passes the clicked id, its code, and the name with nameRu and ", "
                            // appended. The next response either shows the deeper level or ends
                            // the drill-down.
                            getRegions(dialog, list.get(position).id, list.get(position).code, name + list.get(position).nameRu + ", ");
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
            }
        });
    }

    /**
     * Unlike getRegions, a click ends the selection at once, with no recursion. An empty result
     * shows a "data not found" dialog instead of revealing anything.
     */
    private void getZagsRegions(final CustomDialog dialog, String id, String code, final String name) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getZagsDistricts(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                if (list.size() == 0) {
                    // Since the show listener always passes an empty name, this clears the picker
                    // text when no districts come back.
                    mZagsRegionPicker.setText(name);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                    errorDialog.setTitle(R.string.dialog_title_error);
                    errorDialog.setMessage(R.string.data_not_found);
                    errorDialog.show();
                } else {
                    dialog.setItems(new ArrayList<>(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the district and reveals the registry office picker, whose
                            // dialog reads selectedZagsRegion.id when shown.
                            selectedZagsRegion = list.get(position);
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
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
            }
        });
    }

    /**
     * Loads the registry offices of one district. An empty list gives the same "data not found"
     * dialog as the district list.
     */
    private void getZags(final CustomDialog dialog, String id) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getZages(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                    errorDialog.setTitle(R.string.dialog_title_error);
                    errorDialog.setMessage(R.string.data_not_found);
                    errorDialog.show();
                } else {
                    dialog.setItems(new ArrayList<>(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // selectedZags is what isFormValid checks and what getRequestParams
                            // sends as zagsCode when no record was found.
                            selectedZags = list.get(position);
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
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
            }
        });
    }

    /**
     * Loads NAO entries for the given region id. Only id is sent; code and name play no part in
     * the request.
     */
    private void getNaoList(final CustomDialog dialog, String id, String code, String name) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getNaoList(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Nao>>() {
            @Override
            public void onResponse(final ArrayList<Nao> list) {
                dialog.toggleDataLoading(false);
                // With no NAO entries, the dialog closes and a dedicated not-found dialog appears,
                // so the sign button stays as it was.
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                    errorDialog.setTitle(R.string.nao_not_found);
                    errorDialog.setMessage(R.string.nao_not_found_title);
                    errorDialog.show();
                } else {
                    dialog.setItems(new ArrayList<>(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("Clicked");
                            // Picking a NAO is the last step that reveals and enables the sign
                            // button. For the manual path, isFormValid still needs the name, year
                            // and office.
                            selectedNao = list.get(position);
                            mNaoPicker.setText(selectedNao.nameRu);
                            dialog.toggleDataLoading(false);
                            dialog.dismiss();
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
                GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
            }
        });
    }

    /**
     * Runs the search by the typed name, for the case where the IIN lookup found nothing. Its
     * outcome decides whether a registry office must also be chosen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {

            mSearchButton.toggleLoader(true);

            SearchRequest request=new SearchRequest();
            // The names are sent as typed, without trimming or empty checks. The record year plays
            // no part in the search.
            request.setSurname(lastNameEditText.getText().toString());
            request.setName(firstNameEditText.getText().toString());
            request.setMiddleName(middleNameEditText.getText().toString());

            // The flag switches the lookup from the stored IIN to the name fields set above.
            request.setByIin(false);

            ZagsData.findChangeFioRecord(getActivity(), ServicePrefixEnum.P2_07.get(), request, new Response.Listener<ChangeFioRecord>() {
                @Override
                public void onResponse(ChangeFioRecord response) {

                    if (getActivity() != null) {
                        RequestFragment.this.mSearchButton.toggleLoader(false);

                        // Uses the same found-record rule as the IIN lookup in onCreateView. A hit
                        // stores the record and reveals the NAO selection layout.
                        if (response != null && response.getZags() != null && response.getZags().getCode() != null && !"".equals(response.getZags().getCode())) {
                            changeFioRecord = response;
                            mSelectConLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Clearing the record matters when an earlier search succeeded.
                            // Without it, isFormValid and getRequestParams would still use the old
                            // record, not the typed name and the chosen office.
                            changeFioRecord = null;
                            mSelectZagsLinearLayout.setVisibility(View.VISIBLE);
                            mSelectConLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the IIN lookup's error path, this returns early once the fragment has
                    // left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    RequestFragment.this.mSearchButton.toggleLoader(false);
                    // A 404 is treated as "no record": the manual path opens as on an empty
                    // success, plus a "data not found" dialog. A failure with no network response,
                    // or any other status, falls through to the shared handler.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        changeFioRecord = null;
                        mSelectZagsLinearLayout.setVisibility(View.VISIBLE);
                        mSelectConLinearLayout.setVisibility(View.VISIBLE);
                        final CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                        errorDialog.setTitle(R.string.dialog_title_error);
                        errorDialog.setMessage(R.string.data_not_found);
                        errorDialog.show();
                    } else {
                        // For non-404 errors, changeFioRecord and the layouts are left as they
                        // were.
                        GlobalUtils.handleHttpError(RequestFragment.this.getActivity(), error);
                    }
                }
            });
        }
    }
}
