/*
 * Collects the details for an adoption-record request and builds the JSON payload that is signed
 * and submitted. The user enters the child's names and birth date, and searching with them asks
 * the dictionary service for a matching record. If a record comes back, its parents and
 * registry-office data fill the payload. Otherwise the user types the adoptive parent's names and
 * picks a registry-office district, an office and a registration year. In both cases the user
 * drills down through regions to pick a NAO. The picked objects and the found record are held in
 * fields, and `isFormValid` reads them after every change to enable the search and continue
 * buttons.
 */
package kz.fentabex.egov.mgov.fragment.p208;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.PaidChecks;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.p208.AdoptionRecord;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself serves as the text watcher for the name and year fields, the birth-date
 * listener, the sign-button callback and form validator, and the paid-checks callback. Every input
 * path therefore ends in `isFormValid` or in one of the payload builders below.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface, PaidChecks.PaidChecksCallback {

    private EditText secondNameEditText, nameEditText, patronimicEditText;

    private EditText adoptedSecondName, adoptedName, adoptedMiddleName;
    private MGOVPicker dateOfBirthButton;

    private CustomDialog dateDialog;
    private DatePicker dateOfBirthPicker;
    /**
     * Birth date as shown on the date button, in day-month-year form. It starts as today's date
     * without zero padding and is reformatted to "dd-MM-yyyy" once the picker reports a change.
     */
    private String birthdate;

    private CustomDialog mRegionDialog;
    private MGOVPicker mRegionPicker;

    private CustomDialog mNaoDialog;
    private MGOVPicker mNaoPicker;

    private TextView mNaoTextView;

    private CustomDialog mSelectZagsDialog;
    private MGOVPicker mSelectZagsPicker;

    private TextView mSelectZagsTextView;

    private CustomDialog mSelectRegionForZagsDialog;
    private MGOVPicker mSelectRegionForZagsPicker;

    private TextView mregionTextView;

    private EditText mRegistrationYearEditText;

    /**
     * Deepest region the user clicked in the drill-down. Its id is the parent id sent when the NAO
     * list loads.
     */
    private Province selectedRegion;
    /**
     * Picked NAO. Its code becomes "conCode" in both payloads, and it must be set before continue
     * is enabled.
     */
    private Nao selectedNao;
    /**
     * Picked registry office. It is reset to null whenever a new district is chosen, so an office
     * from an earlier district cannot stay selected.
     */
    private Province zags;

    ButtonSignService continueButton;

    ButtonWithLoader searchButton;
    /**
     * Record returned by the search. It is null until a search returns a non-empty act number, and
     * `clearAllFields` sets it back to null at the start of each search. Being null or not picks
     * the validation rule and the payload shape.
     */
    private AdoptionRecord adoptionRecord;

    private LinearLayout fioLayout;
    private LinearLayout naoLayout;
    private LinearLayout adoptedLayout;

    private LinearLayout mPaidLayout;
    private CheckBox mPaidCheckbox;
    private PaidChecks mPaidChecksComponent;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each of the four list dialogs is bound to a picker below, so tapping the picker opens
        // its dialog.
        View view = inflater.inflate(R.layout.fragment_service_2_08_request, container, false);

        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);
        mSelectRegionForZagsDialog = new CustomDialog(getActivity(), 2);
        mSelectZagsDialog = new CustomDialog(getActivity(), 2);

        fioLayout = (LinearLayout) view.findViewById(R.id.fio_layout);
        naoLayout = (LinearLayout) view.findViewById(R.id.nao_layout);
        adoptedLayout = (LinearLayout) view.findViewById(R.id.adopted_fields_layout);
        mPaidLayout = (LinearLayout) view.findViewById(R.id.p208_payed_layout);

        secondNameEditText = (EditText) view.findViewById(R.id.secondname_edittext);
        nameEditText = (EditText) view.findViewById(R.id.name_edittext);
        patronimicEditText = (EditText) view.findViewById(R.id.patronimic_edittext);
        mRegistrationYearEditText = (EditText) view.findViewById(R.id.registration_year_edittext);

        adoptedSecondName = (EditText) view.findViewById(R.id.adopted_secondname_edittext);
        adoptedName = (EditText) view.findViewById(R.id.adopted_name_edittext);
        adoptedMiddleName = (EditText) view.findViewById(R.id.adopted_middle_name_edittext);

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_button);
        mNaoPicker = (MGOVPicker) view.findViewById(R.id.nao_picker);

        mSelectRegionForZagsPicker = (MGOVPicker) view.findViewById(R.id.region_forzags_button);
        mSelectZagsPicker = (MGOVPicker) view.findViewById(R.id.zags_button);


        dateOfBirthButton = (MGOVPicker) view.findViewById(R.id.choose_from_date);
        mSelectZagsTextView = (TextView) view.findViewById(R.id.zags_textview);
        mregionTextView = (TextView) view.findViewById(R.id.region_textview);
        mNaoTextView = (TextView) view.findViewById(R.id.nao_textview);


        continueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mPaidChecksComponent = (PaidChecks) view.findViewById(R.id.knp_view);
        mPaidChecksComponent.initComponent(getServicePrefix());
        mPaidChecksComponent.setPaidCallback(this);
        mPaidChecksComponent.setValidationInterface(this);


        // Only the child's three name fields and the year field are watched. The adoptive parent's
        // name fields get no listener, so typing in them does not re-run validation.
        secondNameEditText.addTextChangedListener(this);
        nameEditText.addTextChangedListener(this);
        patronimicEditText.addTextChangedListener(this);
        mRegistrationYearEditText.addTextChangedListener(this);


        mRegionPicker.bindDialog(mRegionDialog);
        mNaoPicker.bindDialog(mNaoDialog);
        mSelectRegionForZagsPicker.bindDialog(mSelectRegionForZagsDialog);
        mSelectZagsPicker.bindDialog(mSelectZagsDialog);

        mRegionPicker.setEnabled(true);
        mNaoPicker.setEnabled(true);
        mSelectRegionForZagsPicker.setEnabled(true);
        mSelectZagsPicker.setEnabled(true);


        mPaidCheckbox = (CheckBox) view.findViewById(R.id.p208_paid_checkBox);
        mPaidCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the paid box checked, the paid-checks component replaces the continue
                // button. Its `founded` callback then decides whether the button comes back.
                if (isChecked) {
                    continueButton.setVisibility(View.GONE);
                    mPaidLayout.setVisibility(View.VISIBLE);
                    mPaidChecksComponent.fillComponentAttrs();
                } else {
                    continueButton.setVisibility(View.VISIBLE);
                    mPaidLayout.setVisibility(View.GONE);
                }
            }
        });

        // The date picker is built in code and given id 0, which `onDateChanged` checks before it
        // stores a date. Blocking descendant focus stops its inner text fields from taking focus,
        // so the date can only be changed through the spinners.
        dateOfBirthPicker = new DatePicker(getActivity());

        dateDialog = new CustomDialog(getActivity(), 2, dateOfBirthPicker);
        birthdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.YEAR);

        dateOfBirthPicker.setId(0);
        dateOfBirthPicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
        dateOfBirthPicker.setCalendarViewShown(false);
        dateOfBirthPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        dateOfBirthButton.bindDialog(dateDialog);


        // Closing the date dialog copies the last date the picker reported onto the button.
        // Validation then runs, because the birth date is one of the four fields the search button
        // needs.
        dateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateOfBirthButton.setText(birthdate);
                dateOfBirthButton.setEnabled(true);
                dateDialog.dismiss();
                isFormValid();
            }
        });

        searchButton = (ButtonWithLoader) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is switched off in every success and error branch of
                // `getAdoptionReason`, so the button cannot stay busy.
                searchButton.toggleLoader(true);
                getAdoptionReason();
            }
        });

        // The fragment is passed twice, once as the sign-service callback and once as the form
        // validator. The button therefore pulls its payloads and validity from this class.
        continueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        continueButton.hasAppDetails(true);
        continueButton.payStartedProcess(true);
        continueButton.setText(R.string.checkout);

        // Each time the region dialog opens, the drill-down restarts from the top level with an
        // empty id and an empty accumulated name.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getRegions((CustomDialog) dialog, "", "", "");
            }
        });

        // The NAO list is fetched for `selectedRegion`, so the region drill-down has to be
        // finished before the NAO dialog is opened.
        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getNaoList((CustomDialog) dialog, selectedRegion.id, "", "");
            }
        });


        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_08.get();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Validation runs on every keystroke in a watched field. The before and after hooks are left
     * empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        isFormValid();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * `monthOfYear` is zero-based, hence the +1. Parsing and then formatting with "dd-MM-yyyy"
     * adds zero padding: day 5 with month index 2 becomes "5-3-" plus the year, which is stored as
     * "05-03-" plus the year. If parsing fails, the unpadded string is kept.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = (dayOfMonth) + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormatter.parse(date));

            date = dateFormatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("view.getId(): " + view.getId());

        // Only the birth-date picker has id 0, so changes from any other picker leave `birthdate`
        // alone.
        if (view.getId() == 0) {
            birthdate = date;
        }

    }


    @Override
    public JSONObject getParamsForEDS() {
        if (adoptionRecord == null) {
            return getNotFoundedObject();
        } else {
            return getFoundedObject();
        }

    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    /**
     * Child data comes from the form, with the birth date converted to epoch milliseconds by
     * `getTimes`. The typed adoptive parent goes into the father or mother slot according to the
     * signed-in user's IIN. The other slot is an object whose three names are empty strings. A
     * `JSONException` is only printed, so the object returned may be partly filled.
     */
    private JSONObject getNotFoundedObject() {
        JSONObject object = new JSONObject();
        try {
            JSONObject child = new JSONObject();
            child.put("birthDate", getTimes(dateOfBirthButton.getText().toString()));
            child.put("firstName", nameEditText.getText().toString());
            child.put("lastName", secondNameEditText.getText().toString());
            child.put("middleName", patronimicEditText.getText().toString());
            object.put("child", child);
            object.put("conCode", selectedNao.code);

            JSONObject adoptedParent = new JSONObject();
            adoptedParent.put("firstName", adoptedName.getText().toString());
            adoptedParent.put("lastName", adoptedSecondName.getText().toString());
            adoptedParent.put("middleName", adoptedMiddleName.getText().toString());

            JSONObject empty = new JSONObject();
            empty.put("firstName", "");
            empty.put("lastName", "");
            empty.put("middleName", "");

            // A male IIN puts the typed names under "father" and blanks "mother". Any other result
            // does the reverse.
            if (isMale()) {
                object.put("father", adoptedParent);
                object.put("mother", empty);
            } else {
                object.put("father", empty);
                object.put("mother", adoptedParent);
            }
            // The same fixed "kno" value is sent in both payload shapes.
            object.put("kno", "030201");
            object.put("zagsCode", zags.id);
            object.put("zagsName", zags.nameRu);
            // The registration year is sent exactly as typed. Its only check is that it is not
            // empty.
            object.put("zagsRecordRegYear", mRegistrationYearEditText.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * The parent names and registry-office code and name are read from the found record rather
     * than the form. Only the child fields and the NAO code still come from user input.
     */
    private JSONObject getFoundedObject() {
        JSONObject object = new JSONObject();
        try {
            JSONObject child = new JSONObject();
            child.put("birthDate", getTimes(dateOfBirthButton.getText().toString()));
            child.put("firstName", nameEditText.getText().toString());
            child.put("lastName", secondNameEditText.getText().toString());
            child.put("middleName", patronimicEditText.getText().toString());
            object.put("child", child);
            object.put("conCode", selectedNao.code);

            JSONObject father = new JSONObject();
            father.put("firstName", adoptionRecord.getFather().getName().getFirstName());
            father.put("lastName", adoptionRecord.getFather().getName().getLastName());
            father.put("middleName", adoptionRecord.getFather().getName().getMiddleName());

            object.put("father", father);

            JSONObject mother = new JSONObject();
            mother.put("firstName", adoptionRecord.getMother().getName().getFirstName());
            mother.put("lastName", adoptionRecord.getMother().getName().getLastName());
            mother.put("middleName", adoptionRecord.getMother().getName().getMiddleName());

            object.put("mother", mother);

            object.put("kno", "030201");
            object.put("zagsCode", adoptionRecord.getZags().getCode());
            object.put("zagsName", adoptionRecord.getZags().getName());
            // The "zagsRecordRegYear" field is filled from the record's `getChangeDate` value.
            object.put("zagsRecordRegYear", adoptionRecord.getZags().getChangeDate());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    private boolean isMale() {
        // The sex is worked out from the IIN stored in shared preferences, not from any field on
        // this form.
        return GlobalUtils.isMaleByIin(getIIN());
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {

        if (secondNameEditText.getText().toString() != null && !"".equals(secondNameEditText.getText().toString())
                && nameEditText.getText().toString() != null && !"".equals(nameEditText.getText().toString())
                && patronimicEditText.getText().toString() != null && !"".equals(patronimicEditText.getText().toString())
                && dateOfBirthButton.getText().toString() != null && !"".equals(dateOfBirthButton.getText().toString())

                )

            searchButton.setEnabled(true);

        else
            searchButton.setEnabled(false);

        // The check reuses `searchButton.isEnabled()` as the result of the name and date test just
        // above, so this block has to stay after it.
        if (adoptionRecord == null) {
            if (searchButton.isEnabled()
                    && selectedRegion != null && selectedNao != null
                    && mRegistrationYearEditText.getText().toString() != null && !"".equals(mRegistrationYearEditText.getText().toString())
                    && zags != null)
                {
                    continueButton.setEnabled(true);
                    // When continue becomes enabled, the paid checkbox is hidden. Nothing in this
                    // method shows it again.
                    mPaidCheckbox.setVisibility(View.GONE);
                }
            else
                continueButton.setEnabled(false);
        } else {
            if (selectedNao != null) {
                continueButton.setEnabled(true);
                mPaidCheckbox.setVisibility(View.GONE);
            } else {
                continueButton.setEnabled(false);
            }

        }

        return true;
    }

    private void getAdoptionReason() {
        // Clearing first drops any earlier record and the picks made for it, so a new search
        // cannot mix old registry or NAO data into the payload. Clearing changes the year field,
        // which fires the text watcher and re-runs validation.
        clearAllFields();
        JSONObject object = new JSONObject();
        try {
            // The request body uses "dateOfBirth" as epoch milliseconds, while the payloads name
            // the same value "birthDate".
            object.put("dateOfBirth", getTimes(dateOfBirthButton.getText().toString()));
            object.put("firstName", nameEditText.getText());
            object.put("lastName", secondNameEditText.getText());
            object.put("middleName", patronimicEditText.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        DictionaryData.getAdoptionReason(getActivity(), getServicePrefix(), object, new Response.Listener<AdoptionRecord>() {
            @Override
            public void onResponse(AdoptionRecord response) {
                naoLayout.setVisibility(View.VISIBLE);
                mregionTextView.setVisibility(View.VISIBLE);
                mRegionPicker.setVisibility(View.VISIBLE);
                // A response counts as a match only if it is non-null and its act number is
                // non-null and non-empty. Anything else is treated as not found, which shows the
                // adoptive-parent fields and loads the registry-office districts for manual entry.
                if(response != null && response.getNumberAkt() != null && !response.getNumberAkt().equals("")) {
                    searchButton.toggleLoader(false);
                    adoptionRecord = response;
                    adoptedLayout.setVisibility(View.GONE);
                } else {
                    adoptedLayout.setVisibility(View.VISIBLE);
                    getZagsDistrict();
                    searchButton.toggleLoader(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchButton.toggleLoader(false);
                // On error the region picker and its label are hidden. The NAO section then cannot
                // be reached until a search succeeds.
                mregionTextView.setVisibility(View.GONE);
                mRegionPicker.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads the registry-office districts into their dialog. Picking one loads that district's
     * offices and reveals the office picker. The picker text and `zags` are reset so that the user
     * has to choose an office again, and validation re-runs, which disables continue until an
     * office is picked.
     */
    private void getZagsDistrict() {

        DictionaryData.getZagsDistricts(getContext(), "", getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                // The click handler reads positions from the final `response` list captured here,
                // and this works only if the dialog shows the items in the order they were passed.
                mSelectRegionForZagsDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSelectRegionForZagsDialog.toggleDataLoading(false);
                        mSelectRegionForZagsDialog.dismiss();

                        mSelectRegionForZagsPicker.setText(response.get(position).toString());

                        getZagses(response.get(position).id);

                        mSelectZagsTextView.setVisibility(View.VISIBLE);
                        mSelectZagsPicker.setVisibility(View.VISIBLE);
                        zags = null;
                        mSelectZagsPicker.setText("");

                        isFormValid();
                    }
                }, true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Fetches the offices for the given district id. Picking one stores it in `zags` and shows its
     * text on the picker, which can satisfy the last condition of the no-record rule in
     * `isFormValid`.
     */
    private void getZagses(String id) {
        DictionaryData.getZages(getContext(), id, getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                mSelectZagsDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        zags = response.get(position);

                        mSelectZagsPicker.setText(response.get(position).toString());
                        mSelectZagsDialog.toggleDataLoading(false);
                        mSelectZagsDialog.dismiss();

                        isFormValid();
                    }
                }, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }


    /**
     * Walks the region tree one level per request. Each click stores the clicked region as
     * `selectedRegion` and requests its children, adding its Russian name and ", " to `areaName`.
     * When a level comes back empty, the full path is shown on the region picker and the NAO
     * picker appears. For example, clicking region A and then B, where B has no children, leaves
     * the text "A, B, " and `selectedRegion` set to B.
     */
    private void getRegions(final CustomDialog dialog, String id, final String areaLevel, final String areaName) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreas2(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> response) {
                dialog.toggleDataLoading(false);

                // An empty list is treated as a leaf rather than as a failure. Note that choosing
                // a region this way does not clear a NAO picked earlier.
                if (response.size() == 0) {

                    mRegionPicker.setText(areaName);

                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                    mNaoPicker.setVisibility(View.VISIBLE);
                    mNaoTextView.setVisibility(View.VISIBLE);

                    isFormValid();

                } else {
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedRegion = response.get(position);

                            getRegions(dialog, response.get(position).id, response.get(position).code, areaName + response.get(position).nameRu + ", ");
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
     * Loads the NAOs under the given region id into the dialog. When it is opened from the
     * dialog's show listener, `areaName` is empty, so an empty list clears the picker text and
     * dismisses the dialog without selecting a NAO.
     */
    private void getNaoList(final CustomDialog dialog, String id, final String areaLevel, final String areaName) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getNaoList(getActivity(), String.valueOf(id), getServicePrefix(), new Response.Listener<ArrayList<Nao>>() {
            @Override
            public void onResponse(final ArrayList<Nao> response) {
                dialog.toggleDataLoading(false);

                if (response.size() == 0) {

                    mNaoPicker.setText(areaName);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    isFormValid();

                } else {
                    dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("Clicked");

                            // Storing the clicked NAO is what lets continue become enabled in both
                            // branches of `isFormValid`.
                            selectedNao = response.get(position);
                            mNaoPicker.setText(selectedNao.nameRu);


                            dialog.toggleDataLoading(false);
                            dialog.dismiss();
                            isFormValid();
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
     * Parses "dd-MM-yyyy" text into epoch milliseconds in the default time zone. If parsing fails,
     * the calendar keeps its initial value, so the current moment is returned.
     */
    private long getTimes(String date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dateFormatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar.getTime().getTime();
    }


    /**
     * Resets every input that depends on a search result, including the record itself, and hides
     * the NAO and registry-office pickers. The region picker is only emptied, because the search
     * response decides whether it is shown.
     */
    private void clearAllFields(){
        adoptedMiddleName.setText("");
        adoptedName.setText("");
        adoptedSecondName.setText("");
        mRegionPicker.setText("");
        mNaoPicker.setText("");
        mSelectZagsPicker.setText("");
        mSelectRegionForZagsPicker.setText("");
        mRegistrationYearEditText.setText("");

        selectedRegion = null;
        selectedNao =null;
        zags = null;
        adoptionRecord = null;

        mNaoPicker.setVisibility(View.GONE);
        mNaoTextView.setVisibility(View.GONE);
        mSelectZagsTextView.setVisibility(View.GONE);
        mSelectZagsPicker.setVisibility(View.GONE);
    }

    @Override
    public void founded(boolean isFound) {
        if(isFound){
            continueButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public JSONObject getJSONObject() {
        return getParamsForEDS();
    }
}
