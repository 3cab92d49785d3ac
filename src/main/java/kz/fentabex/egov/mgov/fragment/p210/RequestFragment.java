/*
 * Builds and submits the request form for the P2_10 service, for either the signed-in user (SELF)
 * or a child found by a 12-digit IIN. onCreateView wires the views and picker dialogs and starts a
 * lookup of the user's own gender. The radio buttons, together with the GetPerson watcher on the
 * child IIN field, set the shared fields requestType, byFather and birthRecord. Each picker dialog
 * loads a dictionary list and stores the chosen item in selectedRegion, selectedNao,
 * selectedZagsRegion or selectedZags. ButtonSignService and PaidChecks then call isFormValid and
 * the getParams methods, which all return the one payload built by getParamsForRequest. The
 * pickers depend on each other in order: the NAO list needs selectedRegion, and the ZAGS list
 * needs selectedZagsRegion.
 */
package kz.fentabex.egov.mgov.fragment.p210;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.PaidChecks;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.zags.BirthRecord;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface, PaidChecks.PaidChecksCallback, StateChangeListener {

    private LinearLayout mSelfSearchLayout, mChildSearchLayout, mParentDataLayout, mSelectNaoLayout, mChildFIOLayout, mPaidLayout;

    private TextView mFatherDataTextView, mMotherDataTextView, mChildFioByInnTextView, mTooOldTextView, mZagsTextView;
    private EditText mChildIinEditText, mChildSurnameEditText, mChildFirstNameEditText, mChildMiddleNameEditText, mChildBirthdayEditText, mParentSurnameEditText, mParentFirstNameEditText, mParentMiddleNameEditText, mZagsRecordYearEditText;

    private RadioButton mSelfRadioButton, mChildRadioButton, mMotherRadioButton, mFatherRadioButton;

    /**
     * Standard fragment factory: the arguments bundle is attached before the fragment is shown, so
     * it survives the framework re-creating the fragment.
     */
    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment f = new RequestFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_10.get();
    }

    private TextView mNaoTextView;

    /**
     * Lookup watcher on the child IIN field. It is attached in onCreateView and detached in
     * onDestroyView, so that typing cannot start a request after the view is gone.
     */
    private GetPerson mPersonFormWatcher;

    /**
     * True when the parent name fields describe the father, false when they describe the mother.
     * getParamsForRequest uses it to decide which of the two JSON objects receives the names.
     */
    public boolean byFather;
    /**
     * Decides which fields isFormValid checks and which fields getParamsForRequest sends. It is
     * set by the radio buttons, and the child lookup can move it between CHILD_WITH_RECORD and
     * CHILD_WITHOUT_RECORD.
     */
    public RequestType requestType;
    /**
     * Birth record found for the looked-up child. It is non-null only while requestType is
     * CHILD_WITH_RECORD, and its ZAGS code and name replace the picker values in the payload.
     */
    public BirthRecord birthRecord;
    /**
     * Gender of the signed-in user. It is filled asynchronously from onCreateView and stays null
     * until that response arrives.
     */
    public String gender;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p2_10_request, container, false);

        mSelfSearchLayout = (LinearLayout) view.findViewById(R.id.p210_self_layout);
        mChildSearchLayout = (LinearLayout) view.findViewById(R.id.p210_child_layout);
        mParentDataLayout = (LinearLayout) view.findViewById(R.id.p210_parent_layout);
        mSelectNaoLayout = (LinearLayout) view.findViewById(R.id.p210_select_con_layout);
        mChildFIOLayout = (LinearLayout) view.findViewById(R.id.p210_child_fio_layout);
        mPaidLayout = (LinearLayout) view.findViewById(R.id.p210_payed_layout);

        mFatherDataTextView = (TextView) view.findViewById(R.id.father_data_textview);
        mMotherDataTextView = (TextView) view.findViewById(R.id.mother_data_textview);
        mChildFioByInnTextView = (TextView) view.findViewById(R.id.p210_child_fio_by_iin);
        mTooOldTextView = (TextView) view.findViewById(R.id.p210_too_old);

        // The PaidChecks component is given the service prefix, plus this fragment as both its
        // result callback and its validation source, before it is ever filled.
        mPaidChecksComponent = (PaidChecks) view.findViewById(R.id.knp_view);
        mPaidChecksComponent.initComponent(getServicePrefix());
        mPaidChecksComponent.setPaidCallback(this);
        mPaidChecksComponent.setValidationInterface(this);
        mPaidCheckbox = (CheckBox) view.findViewById(R.id.p210_paid_checkBox);
        // Ticking the paid box swaps the sign button for the paid-check panel and fills the panel.
        // Unticking it restores the sign button.
        mPaidCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mSignButton.setVisibility(View.GONE);
                    mPaidLayout.setVisibility(View.VISIBLE);
                    mPaidChecksComponent.fillComponentAttrs();
                } else {
                    mSignButton.setVisibility(View.VISIBLE);
                    mPaidLayout.setVisibility(View.GONE);
                }
            }
        });

        mChildIinEditText = (EditText) view.findViewById(R.id.p210_child_iin_edittext);
        mChildSurnameEditText = (EditText) view.findViewById(R.id.p210_child_surname_edittext);
        mChildFirstNameEditText = (EditText) view.findViewById(R.id.p210_child_firstname_edittext);
        mChildMiddleNameEditText = (EditText) view.findViewById(R.id.p210_child_middlename_edittext);
        mChildBirthdayEditText = (EditText) view.findViewById(R.id.p210_child_birthday_edittext);
        mParentSurnameEditText = (EditText) view.findViewById(R.id.p210_parent_surname_edittext);
        mParentFirstNameEditText = (EditText) view.findViewById(R.id.p210_parent_firstname_edittext);
        mParentMiddleNameEditText = (EditText) view.findViewById(R.id.p210_parent_middlename_edittext);
        mZagsRecordYearEditText = (EditText) view.findViewById(R.id.p210_record_year_edittext);

        // The watcher receives the name label and the IIN field it reads, so a lookup always uses
        // the text that is currently in the field.
        mPersonFormWatcher = new GetPerson(mChildFioByInnTextView, mChildIinEditText);
        mChildIinEditText.addTextChangedListener(mPersonFormWatcher);

        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);
        mZagsRegionDialog = new CustomDialog(getActivity(), 2);
        mZagsDialog = new CustomDialog(getActivity(), 2);

        mSelfRadioButton = (RadioButton) view.findViewById(R.id.search_by_self);
        mSelfRadioButton.setOnClickListener(this);
        mChildRadioButton = (RadioButton) view.findViewById(R.id.search_by_child);
        mChildRadioButton.setOnClickListener(this);
        mMotherRadioButton = (RadioButton) view.findViewById(R.id.search_by_mother);
        mMotherRadioButton.setOnClickListener(this);
        mFatherRadioButton = (RadioButton) view.findViewById(R.id.search_by_father);
        mFatherRadioButton.setOnClickListener(this);

        mSignButton = (ButtonSignService) view.findViewById(R.id.pay_button);
        mSignButton.hasAppDetails(true);
        mSignButton.payStartedProcess(true);
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mSignButton.setText(R.string.pay);

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(true);
        // Each time the region dialog opens, the previous region and NAO choices are cleared and
        // the NAO picker is hidden, so a stale NAO can never be paired with a newly chosen region.
        // Loading then starts from the top level (empty parent id).
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                selectedNao = null;
                mNaoTextView.setVisibility(View.GONE);
                mNaoPicker.setText("");
                mRegionPicker.setText("");
                mNaoPicker.setVisibility(View.GONE);
                getRegions((CustomDialog) dialogInterface, "", "", "");
            }

        });

        mNaoTextView = (TextView) view.findViewById(R.id.nao_textview);
        mNaoPicker = (MGOVPicker) view.findViewById(R.id.nao_picker);
        mNaoPicker.bindDialog(mNaoDialog);
        mNaoPicker.setEnabled(true);
        // The NAO list is keyed by the region chosen in the region dialog. With no region chosen,
        // the dialog closes at once instead of loading.
        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (selectedRegion == null) {
                    dialogInterface.dismiss();
                    return;
                }
                getNaoList((CustomDialog) dialogInterface, selectedRegion.id, "", "");

            }

        });

        mZagsRegionPicker = (MGOVPicker) view.findViewById(R.id.pickerRegionZags);
        mZagsRegionPicker.bindDialog(mZagsRegionDialog);
        mZagsRegionPicker.setEnabled(true);
        // The ZAGS region list always starts from the top level (empty parent id) and is only one
        // level deep. See getZagsRegions.
        mZagsRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                getZagsRegions((CustomDialog) dialogInterface, "", "", "");
            }

        });

        mZagsPicker = (MGOVPicker) view.findViewById(R.id.pickerZags);
        mZagsTextView = (TextView) view.findViewById(R.id.select_zags_text_view);
        mZagsPicker.bindDialog(mZagsDialog);
        // Expects selectedZagsRegion to be set. The ZAGS picker is made visible in getZagsRegions
        // once a region item is chosen there.
        mZagsDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                getZags((CustomDialog) dialogInterface, selectedZagsRegion.id);
            }

        });

        // Initial state matches the default form: the request is for the user, and the parent
        // names are treated as the father's.
        requestType = RequestType.SELF;
        byFather = true;


        // Looks up the signed-in user by their stored IIN only to learn their gender.
        // GetPerson.onResponse uses that gender later to decide which parent must be entered.
        UserData.getPersons(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort person) {
                gender = person.gender;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mChildIinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mChildIinEditText.addTextChangedListener(this);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getParamsForRequest();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForRequest();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForRequest();
    }

    /**
     * Builds the request body. conCode comes from the selected NAO. The child and ZAGS fields come
     * from the source that requestType picks. The parent names go into either "father" or "mother"
     * according to byFather. All three nested objects are always present, so the parent that was
     * not entered is sent as an empty object. If a JSONException occurs, the keys put before it
     * are kept and the object is still returned.
     */
    private JSONObject getParamsForRequest() {
        JSONObject json = new JSONObject();
        JSONObject childJson = new JSONObject();
        JSONObject motherJson = new JSONObject();
        JSONObject fatherJson = new JSONObject();
        JSONObject parentJson = new JSONObject();

        try {
            // Dereferences selectedNao without a check, relying on isFormValid having rejected a
            // missing NAO.
            json.put("conCode", selectedNao.code);

            // For SELF, the child is the signed-in user, so only their stored IIN is sent. The
            // ZAGS and registration year come from the pickers and text field.
            if (requestType == RequestType.SELF) {
                childJson.put("iin", getIIN());
                json.put("zagsCode", selectedZags.id);
                json.put("zagsName", selectedZags.nameRu);
                json.put("zagsRecordRegYear", mZagsRecordYearEditText.getText().toString());
            } else {
                childJson.put("iin", mChildIinEditText.getText().toString());
                childJson.put("lastName", mChildSurnameEditText.getText().toString());
                childJson.put("firstName", mChildFirstNameEditText.getText().toString());
                childJson.put("middleName", mChildMiddleNameEditText.getText().toString());
                // The birthday is parsed with the same dd-MM-yyyy pattern that GetPerson uses to
                // write it into the field.
                childJson.put("birthDate", DateUtils.convertStringToDate(mChildBirthdayEditText.getText().toString(), "dd-MM-yyyy"));
                // Without a found record, the user's ZAGS pick and year are sent. With a record,
                // the record's ZAGS code and name are sent and no registration year key is added.
                if (requestType == RequestType.CHILD_WITHOUT_RECORD) {
                    json.put("zagsCode", selectedZags.id);
                    json.put("zagsName", selectedZags.nameRu);
                    json.put("zagsRecordRegYear", mZagsRecordYearEditText.getText().toString());
                } else {
                    json.put("zagsCode", birthRecord.getZags().getCode());
                    json.put("zagsName", birthRecord.getZags().getNameRu());
                }
            }

            if (byFather) {
                fatherJson.put("lastName", mParentSurnameEditText.getText().toString());
                fatherJson.put("firstName", mParentFirstNameEditText.getText().toString());
                fatherJson.put("middleName", mParentMiddleNameEditText.getText().toString());
            } else {
                motherJson.put("lastName", mParentSurnameEditText.getText().toString());
                motherJson.put("firstName", mParentFirstNameEditText.getText().toString());
                motherJson.put("middleName", mParentMiddleNameEditText.getText().toString());
            }

            json.put("child", childJson);
            json.put("father", fatherJson);
            json.put("mother", motherJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {
        // A NAO is required in every mode.
        if (selectedNao == null) return false;


        // SELF requires a ZAGS, a registration year, and the parent's surname and first name; the
        // middle name is optional. The child modes do not check the parent name fields here.
        if (requestType == RequestType.SELF) {
            if (StringUtils.isEmpty(mParentSurnameEditText.getText().toString().trim())
                    || selectedZags == null
                    || StringUtils.isEmpty(mParentFirstNameEditText.getText().toString().trim())
                    || StringUtils.isEmpty(mZagsRecordYearEditText.getText().toString().trim()))
                return false;
        } else {
            // CHILD_WITH_RECORD needs only the found record. CHILD_WITHOUT_RECORD needs a ZAGS and
            // a year but does not check the child's typed names or birthday.
            if (requestType == RequestType.CHILD_WITH_RECORD) {
                if (birthRecord == null) return false;
            } else { // CHILD_WITHOUT_RECORD
                if (selectedZags == null || StringUtils.isEmpty(mZagsRecordYearEditText.getText().toString().trim()))
                    return false;
            }
        }

        return true;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switching to SELF hides every child-related section and the parent fields, but
            // leaves byFather at its last value.
            case R.id.search_by_self:
                requestType = RequestType.SELF;
                mChildSearchLayout.setVisibility(View.GONE);
                mSelfSearchLayout.setVisibility(View.VISIBLE);
                mMotherDataTextView.setVisibility(View.GONE);
                mFatherDataTextView.setVisibility(View.GONE);
                mChildFIOLayout.setVisibility(View.GONE);
                mParentDataLayout.setVisibility(View.GONE);
                break;
            // The child mode always starts as CHILD_WITHOUT_RECORD. Only a successful birth-record
            // lookup in GetPerson upgrades it.
            case R.id.search_by_child:
                requestType = RequestType.CHILD_WITHOUT_RECORD;
                mChildSearchLayout.setVisibility(View.VISIBLE);
                mSelfSearchLayout.setVisibility(View.GONE);
                break;
            // The mother and father buttons only decide whose names the shared parent fields hold,
            // and they reveal those fields and the NAO section. requestType is left unchanged.
            case R.id.search_by_mother:
                mParentDataLayout.setVisibility(View.VISIBLE);
                mMotherDataTextView.setVisibility(View.VISIBLE);
                mFatherDataTextView.setVisibility(View.GONE);
                mSelectNaoLayout.setVisibility(View.VISIBLE);
                byFather = false;
                break;
            case R.id.search_by_father:
                mParentDataLayout.setVisibility(View.VISIBLE);
                mMotherDataTextView.setVisibility(View.GONE);
                mFatherDataTextView.setVisibility(View.VISIBLE);
                mSelectNaoLayout.setVisibility(View.VISIBLE);
                byFather = true;
                break;
        }
    }

    /**
     * Watches the child IIN field and looks the person up as soon as exactly 12 characters are
     * present. It also acts as the Volley listener for that lookup and owns the progress dialog
     * shown while it runs.
     */
    class GetPerson implements TextWatcher, Response.ErrorListener, Response.Listener<PersonShort> {

        private TextView textView;
        private EditText mEditText;

        private ProgressDialog mDialog;

        GetPerson(TextView view, EditText editText) {
            this.textView = view;
            this.mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }


        @Override
        public void afterTextChanged(Editable editable) {
            // At exactly 12 characters, the keyboard is hidden and a cancellable lookup starts.
            // Any other length, such as 11 after deleting a digit, or 13, clears the name label,
            // the child fields and birthRecord, hides the dependent sections, and drops
            // CHILD_WITH_RECORD back to CHILD_WITHOUT_RECORD, so a stale record cannot be
            // submitted.
            if (editable.toString().length() == 12) {
                hideKeyboardForView(mEditText);
                mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the queued Volley requests tagged
                        // with this service's prefix.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                    }
                });
                UserData.getPersons(getActivity(), getServicePrefix(), mEditText.getText().toString().trim(), this, this);
            } else {
                textView.setText("");
                mSelectNaoLayout.setVisibility(View.GONE);
                mTooOldTextView.setVisibility(View.GONE);
                mChildFIOLayout.setVisibility(View.GONE);
                mParentDataLayout.setVisibility(View.GONE);
                mChildSurnameEditText.setText("");
                mChildFirstNameEditText.setText("");
                mChildMiddleNameEditText.setText("");
                mChildBirthdayEditText.setText("");
                birthRecord = null;
                if (requestType == RequestType.CHILD_WITH_RECORD) {
                    requestType = RequestType.CHILD_WITHOUT_RECORD;
                }
            }
        }

        @Override
        public void onResponse(final PersonShort person) {
            String lastName = person.name.lastName;
            String firstName = person.name.firstName;
            String middleName = person.name.middleName;

            // The display name joins last and first names and adds the middle name only when it is
            // non-null. For example, last "A", first "B" and middle "C" give "A B C", and a null
            // middle name gives "A B".
            String fullname = lastName + " " + firstName;
            if (middleName != null) fullname += " " + middleName;

            textView.setText(fullname);

            // Anyone older than 16 is not accepted as the child: the too-old message is shown and
            // the NAO section stays hidden, so no NAO can be picked for them.
            if (person.currentAge > 16) {
                textView.setVisibility(View.VISIBLE);
                mTooOldTextView.setVisibility(View.VISIBLE);
                mSelectNaoLayout.setVisibility(View.GONE);
            } else {
                mTooOldTextView.setVisibility(View.GONE);
                mChildSurnameEditText.setText(person.name.lastName);
                mChildFirstNameEditText.setText(person.name.firstName);
                mChildMiddleNameEditText.setText(person.name.middleName);
                // The parent to enter is chosen from the signed-in user's gender: a FEMALE user
                // enters the father, and anyone else enters the mother. If the user lookup has not
                // returned yet, gender is null, equalsIgnoreCase returns false, and the mother is
                // chosen.
                if (CONST_FEMALE.equalsIgnoreCase(gender)) {
                    mMotherDataTextView.setVisibility(View.GONE);
                    mFatherDataTextView.setVisibility(View.VISIBLE);
                    byFather = true;
                } else {
                    mMotherDataTextView.setVisibility(View.VISIBLE);
                    mFatherDataTextView.setVisibility(View.GONE);
                    byFather = false;
                }

                mChildBirthdayEditText.setText(DateUtils.getFormattedDate(person.dateOfBirth, "dd-MM-yyyy"));
                // A second lookup checks for an existing birth record. The outer progress dialog
                // is dismissed below without waiting for this one.
                ZagsData.getBirthWithUser(getActivity(), ServicePrefixEnum.P2_10.get(), person.iin, new Response.Listener<BirthRecord>() {
                    @Override
                    public void onResponse(BirthRecord birthRecord) {
                        // Skips the UI work if the fragment has been detached by the time the
                        // response arrives.
                        if (getActivity() != null) {
                            mSelectNaoLayout.setVisibility(View.VISIBLE);
                            // A record counts only if it has a ZAGS with a non-null, non-empty
                            // code. In that case the record supplies the ZAGS and the child's
                            // typed fields are hidden. Otherwise the user must type the child's
                            // names and pick a ZAGS.
                            if (birthRecord != null
                                    && birthRecord.getZags() != null
                                    && birthRecord.getZags().getCode() != null
                                    && !"".equals(birthRecord.getZags().getCode())) {
                                RequestFragment.this.birthRecord = birthRecord;
                                RequestFragment.this.requestType = RequestType.CHILD_WITH_RECORD;
                                textView.setVisibility(View.VISIBLE);
                                mChildFIOLayout.setVisibility(View.GONE);
                            } else {
                                RequestFragment.this.requestType = RequestType.CHILD_WITHOUT_RECORD;
                                mChildFIOLayout.setVisibility(View.VISIBLE);
                                mParentDataLayout.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 404 means no record exists and is silently ignored, which leaves
                        // requestType as it was. Other failures, including those without a network
                        // response, are reported.
                        if (error.networkResponse == null || error.networkResponse.statusCode != 404) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });

            }
            mDialog.dismiss();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed person lookup only closes the progress dialog. The form keeps whatever it
            // showed before.
            mDialog.dismiss();
        }
    }


    /**
     * Drills down the region tree inside one dialog. Each click stores the clicked item as
     * selectedRegion and reloads the dialog with that item's children, adding its name and ", " to
     * path. When a level comes back empty, the dialog closes and the picker keeps the full path.
     * For example, picking "X" and then a leaf "Y" leaves the text "X, Y, " and makes
     * selectedRegion equal to "Y".
     */
    private void getRegions(final CustomDialog dialog, String parentId, String parentCode, final String path) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getAreas2(getActivity(), String.valueOf(parentId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                // The picker text and the NAO picker are updated on every level, not only the
                // last, so closing the dialog midway still leaves the deepest region clicked so
                // far.
                mRegionPicker.setText(path);
                mNaoPicker.setVisibility(View.VISIBLE);
                mNaoTextView.setVisibility(View.VISIBLE);
                if (list.size() == 0) {
                    dialog.dismiss();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selectedRegion = list.get(i);
                            getRegions(dialog, list.get(i).id, list.get(i).code, path + list.get(i).nameRu + ", ");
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
    public void onDestroyView() {
        super.onDestroyView();
        mChildIinEditText.removeTextChangedListener(mPersonFormWatcher);
    }

    /**
     * Loads a single level of ZAGS regions. Choosing one stores it, shows its name, reveals the
     * ZAGS picker and closes the dialog. An empty list closes the dialog, sets the picker text to
     * path (empty when opened from onCreateView), and shows a not-found dialog.
     */
    private void getZagsRegions(final CustomDialog dialog, String parentId, String oldName, final String path) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getZagsDistricts(getActivity(), String.valueOf(parentId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                if (list.size() == 0) {
                    mZagsRegionPicker.setText(path);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    CustomDialog notFoundDialog = new CustomDialog(getActivity(), 2);
                    notFoundDialog.setTitle(R.string.dialog_title_error);
                    notFoundDialog.setMessage(R.string.data_not_found);
                    notFoundDialog.show();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selectedZagsRegion = list.get(i);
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
     * Loads the ZAGS list under the given region id. Choosing one stores it in selectedZags, the
     * value isFormValid and getParamsForRequest read. An empty list shows a not-found dialog.
     */
    private void getZags(final CustomDialog dialog, String parentId) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getZages(getActivity(), String.valueOf(parentId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    CustomDialog notFoundDialog = new CustomDialog(getActivity(), 2);
                    notFoundDialog.setTitle(R.string.dialog_title_error);
                    notFoundDialog.setMessage(R.string.data_not_found);
                    notFoundDialog.show();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selectedZags = list.get(i);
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

    private CustomDialog mRegionDialog, mNaoDialog, mZagsDialog, mZagsRegionDialog;

    private MGOVPicker mRegionPicker, mNaoPicker, mZagsRegionPicker, mZagsPicker;

    /**
     * Picker selections shared between the dialog callbacks, isFormValid and getParamsForRequest.
     * Each stays null until its dialog item is clicked.
     */
    private Province selectedZags, selectedZagsRegion, selectedRegion;
    private Nao selectedNao;

    private CheckBox mPaidCheckbox;

    private ButtonSignService mSignButton;

    private PaidChecks mPaidChecksComponent;

    /**
     * Loads the NAOs for the selected region. Choosing one is the step that reveals the paid
     * checkbox and enables the sign button, so a request cannot be signed from this screen before
     * a NAO exists.
     */
    private void getNaoList(final CustomDialog dialog, String parentId, String parentCode, final String path) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getNaoList(getActivity(), String.valueOf(parentId), getServicePrefix(), new Response.Listener<ArrayList<Nao>>() {
            @Override
            public void onResponse(final ArrayList<Nao> list) {
                dialog.toggleDataLoading(false);
                // An empty NAO list closes the picker and shows the NAO-not-found dialog, leaving
                // selectedNao null, so isFormValid keeps failing.
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    CustomDialog notFoundDialog = new CustomDialog(getActivity(), 2);
                    notFoundDialog.setTitle(R.string.nao_not_found);
                    notFoundDialog.setMessage(R.string.nao_not_found_title);
                    notFoundDialog.show();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            System.out.println("Clicked");
                            selectedNao = list.get(i);
                            mNaoPicker.setText(selectedNao.nameRu);
                            dialog.toggleDataLoading(false);
                            dialog.dismiss();
                            mPaidCheckbox.setVisibility(View.VISIBLE);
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
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {

        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void founded(boolean found) {
        if (found)
            mSignButton.setVisibility(View.GONE);
        else
            mSignButton.setVisibility(View.VISIBLE);
    }

    /**
     * Compared case-insensitively with the user's gender in GetPerson.onResponse.
     */
    private static final String CONST_FEMALE = "FEMALE";

    @Override
    public JSONObject getJSONObject() {
        return getParamsForRequest();
    }

    @Override
    public void onStateChange() {

    }
}
