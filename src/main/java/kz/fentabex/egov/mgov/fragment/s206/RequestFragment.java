/*
 * Collects the data for a service request about a child's registration record and hands it to the
 * sign button. The user first searches by a 12-character child IIN or by the child's names and
 * birth date through ZagsData.getParenthood. A found record supplies the child and zags data; a
 * null reply or an HTTP 404 opens manual fields for the child, one parent, a zags region, a zags
 * and a registration year. Separately, the user drills down through regions and then picks a NAO,
 * which shows and enables the sign button. The sign button then calls isFormValid and the
 * getParamsFor methods, which all build the same JSON in getRequestParams from the shared fields
 * parenthoodRecord, selectedNao, selectedZags and gender.
 */
package kz.fentabex.egov.mgov.fragment.s206;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.logic.ZagsData;
import kz.fentabex.egov.mgov.model.Nao;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Province;
import kz.fentabex.egov.mgov.model.zags.ParenthoodRecord;
import kz.fentabex.egov.mgov.model.zags.SearchRequest;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher, click listener, date listener and sign-button callback, so all of
 * those events arrive at the methods below.
 */
public class RequestFragment extends ServiceInformationFragment
        implements TextWatcher, View.OnClickListener, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface,
        ButtonSignService.FormValidationInterface, StateChangeListener {

    /**
     * Compared with the gender of the signed-in user to decide whether the entered parent is sent
     * as father or mother.
     */
    private static final String CONST_FEMALE = "FEMALE";

    /**
     * Filled asynchronously by the user lookup in onCreateView. While it is still null,
     * CONST_FEMALE.equals(gender) is false, so getRequestParams files the parent under "mother".
     */
    private String gender;
    private EditText mChildIinEditText;
    private EditText mChildFirstNameEditText;
    private EditText mChildLastNameEditText;
    private EditText mChildMiddleNameEditText;
    private EditText mParentFirstNameEditText;
    private EditText mParentLastNameEditText;
    private EditText mParentMiddleNameEditText;
    private EditText mZagsYearEditText;

    private LinearLayout mChildIinLinearLayout;
    private LinearLayout mChildFioLinearLayout;
    private LinearLayout mParentFioLinearLayout;
    private LinearLayout mSelectConLinearLayout;
    private LinearLayout mSelectZagsLinearLayout;

    private RadioButton mSearchByFioRadioButton;
    private RadioButton mSearchByIinRadioButton;
    private TextView mChildFioByInnTextView;
    private TextView mSearchAdditionTextView;

    private MGOVPicker mMGOVDatePicker;
    private TextView mFatherAdditionTextView;
    private TextView mMotherAdditionTextView;

    private TextView mregionTextView;
    private MGOVPicker mRegionPicker;
    private TextView mNaoTextView;
    private MGOVPicker mNaoPicker;
    private MGOVPicker mZagsRegionPicker;
    private MGOVPicker mZagsPicker;
    private TextView mZagsRegionTextView;
    private TextView mZagsTextView;
    private CustomDialog mRegionDialog;
    private CustomDialog mZagsRegionDialog;
    private CustomDialog mNaoDialog;
    private CustomDialog mZagsDialog;

    private ButtonWithLoader mSearchButton;
    private ButtonSignService mSignButton;
    private DatePicker mDatePicker;
    private CustomDialog mDateDialog;

    /**
     * Set by item clicks in the region, NAO, zags region and zags dialogs. These selections are
     * read later by the dialogs' show listeners, getRequestParams and isFormValid.
     */
    private Province selectedRegion;
    private Nao selectedNao;
    private Province selectedZagsRegion;
    private Province selectedZags;

    /**
     * Result of the last successful search. Non-null means record mode; null means manual entry.
     * It is reset by refreshScreen and at the start of every search.
     */
    private ParenthoodRecord parenthoodRecord;

    /**
     * Standard fragment factory: the arguments are attached with setArguments so they survive
     * fragment re-creation.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_p2_06, container, false);
        // The four list dialogs are created before the pickers that bind them. Each show listener
        // below reloads its list every time its dialog opens.
        mRegionDialog = new CustomDialog(getActivity(), 2);
        mNaoDialog = new CustomDialog(getActivity(), 2);
        mZagsRegionDialog = new CustomDialog(getActivity(), 2);
        mZagsDialog = new CustomDialog(getActivity(), 2);

        mChildIinEditText = (EditText) rootView.findViewById(R.id.p206_child_iin_edittext);
        mChildLastNameEditText = (EditText) rootView.findViewById(R.id.p206_child_surname_edittext);
        mChildFirstNameEditText = (EditText) rootView.findViewById(R.id.p206_child_name_edittext);
        mChildMiddleNameEditText = (EditText) rootView.findViewById(R.id.p206_child_middle_name_edittext);
        mParentLastNameEditText = (EditText) rootView.findViewById(R.id.p206_parent_surname_edittext);
        mParentFirstNameEditText = (EditText) rootView.findViewById(R.id.p206_parent_name_edittext);
        mParentMiddleNameEditText = (EditText) rootView.findViewById(R.id.p206_parent_middle_name_edittext);
        mZagsYearEditText = (EditText) rootView.findViewById(R.id.p206_record_year_edittext);

        mChildIinLinearLayout = (LinearLayout) rootView.findViewById(R.id.p206_child_iin_layout);
        mChildFioLinearLayout = (LinearLayout) rootView.findViewById(R.id.p206_child_fio_layout);
        mParentFioLinearLayout = (LinearLayout) rootView.findViewById(R.id.p206_parent_fio_layout);
        mSelectConLinearLayout = (LinearLayout) rootView.findViewById(R.id.p206_select_con_layout);
        mSelectZagsLinearLayout = (LinearLayout) rootView.findViewById(R.id.p206_select_zags_layout);

        mSearchByIinRadioButton = (RadioButton) rootView.findViewById(R.id.search_by_iin_button);
        mSearchByIinRadioButton.setOnClickListener(this);
        mSearchByFioRadioButton = (RadioButton) rootView.findViewById(R.id.search_by_fio_button);
        mSearchByFioRadioButton.setOnClickListener(this);
        mChildFioByInnTextView = (TextView) rootView.findViewById(R.id.p206_child_fio_by_iin);
        mSearchAdditionTextView = (TextView) rootView.findViewById(R.id.p206_addition_search_textview);
        mFatherAdditionTextView = (TextView) rootView.findViewById(R.id.p206_information_about_father);
        mMotherAdditionTextView = (TextView) rootView.findViewById(R.id.p206_information_about_mother);

        mMGOVDatePicker = (MGOVPicker) rootView.findViewById(R.id.pickerDateOfBirth);
        // This fragment also watches the date field, so every date edit runs onTextChanged and
        // recomputes the sign button state from the IIN field.
        mMGOVDatePicker.addTextChangedListener(this);

        Calendar calendar = Calendar.getInstance();
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.setId(0);

        // Starts the wheel at today's date with this fragment as listener, so every wheel change
        // calls onDateChanged, which rewrites the field immediately.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        mDatePicker.setCalendarViewShown(false);
        // The upper bound of today keeps future birth dates out of the picker.
        mDatePicker.setMaxDate(new Date().getTime());
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The date dialog wraps the wheel; bindDialog lets a tap on the date field open it.
        mDateDialog = new CustomDialog(getActivity(), 2, mDatePicker);
        mMGOVDatePicker.bindDialog(mDateDialog);
        mDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Writes the picked date as dd-MM-yyyy with zero-padded month and day. Month index
                // 2 and day 5 in 2015 give "05-03-2015".
                mMGOVDatePicker.setText((String.valueOf(mDatePicker.getDayOfMonth()).length() > 1 ?
                        mDatePicker.getDayOfMonth() :
                        "0" + mDatePicker.getDayOfMonth()) + "-" +
                        (String.valueOf(mDatePicker.getMonth() + 1).length() > 1 ?
                                mDatePicker.getMonth() + 1 :
                                "0" + (mDatePicker.getMonth() + 1)) + "-"
                        + mDatePicker.getYear());
                dialog.dismiss();
            }
        });

        mSignButton = (ButtonSignService) rootView.findViewById(R.id.continue_button);
        mSignButton.hasAppDetails(true);
        mSignButton.payStartedProcess(true);

        // Registers this fragment for both sign-button interfaces. The button therefore pulls its
        // payload from the getParamsFor methods and its validity from isFormValid here.
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mSignButton.setText(R.string.title_resume);

        mSearchButton = (ButtonWithLoader) rootView.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        mregionTextView = (TextView) rootView.findViewById(R.id.region_textview);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_button);
        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setEnabled(true);
        // Reopening the region dialog clears the NAO choice and text, because the NAO list depends
        // on the region. It also hides the NAO picker until the first level of regions arrives.
        mRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                selectedNao = null;
                mNaoTextView.setVisibility(View.GONE);
                mNaoPicker.setText("");
                mRegionPicker.setText("");
                mNaoPicker.setVisibility(View.GONE);
                // Starts the drill-down with an empty region id and an empty accumulated name, so
                // the region picker text is rebuilt from scratch.
                getRegions((CustomDialog) dialogInterface, "", "", "");
            }
        });

        mNaoTextView = (TextView) rootView.findViewById(R.id.nao_textview);
        mNaoPicker = (MGOVPicker) rootView.findViewById(R.id.nao_picker);
        mNaoPicker.bindDialog(mNaoDialog);
        mNaoPicker.setEnabled(true);
        mNaoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The NAO list is requested for the chosen region, so without a region the dialog
                // closes at once.
                if (selectedRegion == null) {
                    dialogInterface.dismiss();
                    return;
                }
                // selectedRegion holds the last item clicked in the drill-down, so the NAO list
                // belongs to the deepest level the user reached.
                getNaoList((CustomDialog) dialogInterface, selectedRegion.id, "", "");
            }
        });

        mZagsRegionPicker = (MGOVPicker) rootView.findViewById(R.id.pickerRegionZags);
        mZagsRegionTextView = (TextView) rootView.findViewById(R.id.select_region_zags_text_view);
        mZagsRegionPicker.bindDialog(mZagsRegionDialog);
        mZagsRegionPicker.setEnabled(true);
        // The zags region list is fetched anew on each opening. The empty arguments mean no parent
        // id and no preset picker text.
        mZagsRegionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getZagsRegions((CustomDialog) dialogInterface, "", "", "");
            }
        });

        mZagsPicker = (MGOVPicker) rootView.findViewById(R.id.pickerZags);
        mZagsTextView = (TextView) rootView.findViewById(R.id.select_zags_text_view);
        mZagsPicker.bindDialog(mZagsDialog);
        mZagsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Uses the zags region picked earlier. The zags picker only becomes visible after
                // such a pick in getZagsRegions.
                getZags((CustomDialog) dialogInterface, selectedZagsRegion.id);
            }
        });

        // Looks up the signed-in user by the stored IIN to learn their gender. A "FEMALE" user
        // sees the father information text; any other value shows the mother text. This matches
        // the father or mother key used in getRequestParams.
        UserData.getPersons(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort person) {
                gender = person.gender;

                if(gender.equals(CONST_FEMALE)){
                    mFatherAdditionTextView.setVisibility(View.VISIBLE);
                }
                else {
                    mMotherAdditionTextView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        // The IIN watcher is attached only while the fragment is resumed, and removed here. This
        // pairing keeps a second resume from registering it twice, which would call onTextChanged
        // twice per edit.
        super.onPause();

        // remove listeners
        mChildIinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // add listeners
        mChildIinEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is disabled first and re-enabled only when the trimmed IIN has exactly 12
        // characters, so "12345678901" (11 characters) leaves it disabled. Because this also runs
        // on date-field edits, a date change made after a NAO is picked disables the button again
        // when the IIN field is not 12 characters long.
        mSignButton.setEnabled(false);

        String iin = mChildIinEditText.getText().toString().trim();

        if (!iin.isEmpty() && iin.length() == 12) {
            mSignButton.setEnabled(true);
        }
    }

    @Override
    public String getServicePrefix() {
        // The same prefix is passed to every dictionary, search and person request and to the sign
        // button.
        return ServicePrefixEnum.P2_06.get();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // The EDS, mSign and OTP routes all send the identical payload built by getRequestParams.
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
        // Returns the raw child IIN text, untrimmed. The search and payload code trim it
        // themselves.
        return mChildIinEditText.getText().toString();
    }


    /**
     * Builds the request in one of two modes, chosen by whether a search record exists. A
     * JSONException is only printed, and the object filled up to that point is still returned.
     */
    private JSONObject getRequestParams() {

        JSONObject req = new JSONObject();
        JSONObject child = new JSONObject();
        JSONObject parent = new JSONObject();

        try {
            // conCode comes from the picked NAO in both modes, so a NAO must be chosen before this
            // is called.
            req.put("conCode", selectedNao.code);

            // In record mode, the zags code and all child fields come from the server record. The
            // manual fields, the registration year and the parent are not sent in this mode.
            if (parenthoodRecord != null) {
                req.put("zagsCode", parenthoodRecord.getZags().getCode());
                child.put("iin", parenthoodRecord.getChild().getIin());
                child.put("lastName", parenthoodRecord.getChild().getLastName());
                child.put("firstName", parenthoodRecord.getChild().getFirstName());
                child.put("middleName", parenthoodRecord.getChild().getMiddleName());
                child.put("birthDate", parenthoodRecord.getChild().getBirthDate());
            } else {
                // In manual mode, zagsCode carries the picked zags item's id, not its code field,
                // and zagsName carries its nameRu.
                req.put("zagsCode", selectedZags.id);
                req.put("zagsName", selectedZags.nameRu);
                req.put("zagsRecordRegYear", mZagsYearEditText.getText().toString());

                // The IIN key is written only when the field is non-blank, so a name search with
                // no IIN sends the child without one.
                if (StringUtils.isNotEmpty(mChildIinEditText.getText().toString().trim())) {
                    child.put("iin", mChildIinEditText.getText().toString().trim());
                }

                child.put("lastName", mChildLastNameEditText.getText().toString().trim());
                child.put("firstName", mChildFirstNameEditText.getText().toString().trim());
                child.put("middleName", mChildMiddleNameEditText.getText().toString().trim());

                // The displayed dd-MM-yyyy text is parsed in the device's default time zone. For
                // example, "05-03-2015" becomes the epoch millis of local midnight on 5 March
                // 2015. If parsing fails, for instance on empty text, birthDate is left out and
                // the rest is still sent.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Calendar cal = Calendar.getInstance();
                String dateString = mMGOVDatePicker.getText().toString();
                try {
                    cal.setTime(sdf.parse(dateString));
                    child.put("birthDate", cal.getTimeInMillis());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                parent.put("lastName", mParentLastNameEditText.getText().toString().trim());
                parent.put("firstName", mParentFirstNameEditText.getText().toString().trim());
                parent.put("middleName", mParentMiddleNameEditText.getText().toString().trim());

                // A female user's entered parent is filed as "father"; any other gender, including
                // null, files it as "mother". This mirrors which information text was shown in
                // onCreateView.
                if(CONST_FEMALE.equals(gender)){
                    req.put("father", parent);
                } else {
                    req.put("mother", parent);
                }
            }
            // The child object is attached in both modes, after its fields are filled.
            req.put("child", child);

        } catch (JSONException exc) {
            exc.printStackTrace();
        }

        return req;
    }

    /**
     * Handles the two search-mode radio buttons and the search button. Each mode switch starts
     * from refreshScreen so that no stale result remains on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_by_iin_button:
                // Hides everything after the search step and drops any record, so a result found
                // in the other mode cannot be submitted.
                refreshScreen();
                // IIN mode shows only the IIN field. The name fields and date are cleared, so that
                // a later manual-entry fallback starts empty before ifNotFound may prefill them.
                mChildIinLinearLayout.setVisibility(View.VISIBLE);
                mChildFirstNameEditText.setText("");
                mChildLastNameEditText.setText("");
                mChildMiddleNameEditText.setText("");
                mMGOVDatePicker.setText("");
                break;
            case R.id.search_by_fio_button:
                refreshScreen();
                // Name mode shows the child name fields and hides and clears the IIN field and the
                // name shown for an earlier IIN hit.
                mChildFioLinearLayout.setVisibility(View.VISIBLE);
                mChildIinLinearLayout.setVisibility(View.GONE);
                mChildIinEditText.setText("");
                mChildFioByInnTextView.setText("");
                mChildFioByInnTextView.setVisibility(View.GONE);
                break;
            case R.id.search_button:
                // Cleared before the request, so a failed or empty search cannot leave an earlier
                // record in place.
                parenthoodRecord = null;
                mSearchButton.toggleLoader(true);
                // The mode is captured at click time as a final value; the callbacks use it even
                // if the radio button changes before the reply arrives.
                final boolean searchByIin = mSearchByIinRadioButton.isChecked();
                SearchRequest searchRequest = new SearchRequest();
                if (searchByIin) {
                    searchRequest.setIin(mChildIinEditText.getText().toString());
                    searchRequest.setByIin(true);
                } else {
                    searchRequest.setSurname(mChildLastNameEditText.getText().toString());
                    searchRequest.setName(mChildFirstNameEditText.getText().toString());
                    searchRequest.setMiddleName(mChildMiddleNameEditText.getText().toString());
                    // The birth date is sent exactly as displayed, in dd-MM-yyyy form.
                    searchRequest.setDateOfBirth(mMGOVDatePicker.getText().toString());
                    searchRequest.setByIin(false);
                }
                ZagsData.getParenthood(getActivity(), ServicePrefixEnum.P2_06.get(), searchRequest, new Response.Listener<ParenthoodRecord>() {
                    @Override
                    public void onResponse(ParenthoodRecord record) {
                        // On any reply, the search button gives way to the NAO section and a
                        // visible but disabled sign button. Picking a NAO in getNaoList enables
                        // it. These steps run before the attachment check below.
                        mSearchButton.setVisibility(View.GONE);
                        mSignButton.setVisibility(View.VISIBLE);
                        mSignButton.setEnabled(false);
                        mSelectConLinearLayout.setVisibility(View.VISIBLE);

                        // The loader and result handling are skipped once the fragment has no
                        // activity.
                        if (getActivity() != null) {
                            mSearchButton.toggleLoader(false);
                            // A non-null record switches to record mode. In IIN mode the child's
                            // name is shown as "lastName firstName", with " middleName" appended
                            // only when the middle name is non-empty.
                            if (record != null) {
                                parenthoodRecord = record;
                                if (searchByIin) {
                                    String fio = record.getChild().getLastName() + " " + record.getChild().getFirstName();
                                    if (StringUtils.isNotEmpty(record.getChild().getMiddleName())) {
                                        fio = fio + " " + record.getChild().getMiddleName();
                                    }
                                    mChildFioByInnTextView.setText(fio);
                                    mChildFioByInnTextView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // A null record is treated as not found. In IIN mode the person
                                // lookup prefills the child fields, and in both modes the manual
                                // entry sections open.
                                if (searchByIin) {
                                    ifNotFound(mChildIinEditText.getText().toString().trim());
                                }
                                mParentFioLinearLayout.setVisibility(View.VISIBLE);
                                mChildFioLinearLayout.setVisibility(View.VISIBLE);
                                mSelectZagsLinearLayout.setVisibility(View.VISIBLE);
                                mSearchAdditionTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSearchButton.toggleLoader(false);
                        // A 404 gets the same manual-entry fallback as a null record, but the NAO
                        // section and the sign button stay hidden on this path. Any other error
                        // goes to handleHttpError.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            if (searchByIin) {
                                ifNotFound(mChildIinEditText.getText().toString().trim());
                            }
                            mParentFioLinearLayout.setVisibility(View.VISIBLE);
                            mChildFioLinearLayout.setVisibility(View.VISIBLE);
                            mSelectZagsLinearLayout.setVisibility(View.VISIBLE);
                            mSearchAdditionTextView.setVisibility(View.VISIBLE);
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Tells the user no record was found, then looks up the person by the given IIN to prefill the
     * child's names and birth date in the manual entry fields.
     */
    private void ifNotFound(String iinNum) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setTitle(R.string.data_not_found);
        dialog.setMessage(R.string.zags_record_not_found);
        dialog.show();

        UserData.getPersons(getActivity(), getServicePrefix(), iinNum, new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort people) {
                mChildFirstNameEditText.setText(people.name.firstName);
                mChildMiddleNameEditText.setText(people.name.middleName);
                mChildLastNameEditText.setText(people.name.lastName);

                // dateOfBirth is read as epoch millis and formatted in the device's default time
                // zone.
                Date date = new Date(people.dateOfBirth);
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String dateFormated = format.format(date);
                String[] dateParse = dateFormated.split("-");
                if(dateParse[0].length()<= 1){dateParse[0] = "0"+dateParse[0];}
                if(dateParse[1].length()<= 1){dateParse[1] = "0"+dateParse[1];}
                if(dateParse[2].length()<= 1){dateParse[2] = "0"+dateParse[2];}
                // The parts are joined back as dd-MM-yyyy, the same form the date dialog writes
                // and getRequestParams parses.
                dateFormated = dateParse[0] + "-"+dateParse[1] + "-"+dateParse[2];
                mMGOVDatePicker.setText(dateFormated);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }


    /**
     * Builds an unpadded string such as "5-3-2015" from the wheel values; monthOfYear is
     * zero-based, hence the +1.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // Parsing and formatting both use this zone, so the day does not shift. The round trip
        // through the dd-MM-yyyy pattern turns "5-3-2015" into "05-03-2015".
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Almaty"));
        Calendar cal = Calendar.getInstance();
        String dateString = date;
        try {
            cal.setTime(sdf.parse(dateString));

            String dateFormated = sdf.format(cal.getTime());
            String[] dateParse = dateFormated.split("-");
            if(dateParse[0].length()<= 1){dateParse[0] = "0"+dateParse[0];}
            if(dateParse[1].length()<= 1){dateParse[1] = "0"+dateParse[1];}
            if(dateParse[2].length()<= 1){dateParse[2] = "0"+dateParse[2];}
            dateFormated = dateParse[0] + "-"+dateParse[1] + "-"+dateParse[2];
            mMGOVDatePicker.setText(dateFormated);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Loads sub-areas of the given region; selecting an item drills down one level until no children remain
    private void getRegions(final CustomDialog dialog, final String regionId, final String regionCode, final String regionName) {
        // Each level clears the previous list and shows the loader before its request.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getAreas2(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                // The picker shows the accumulated path. After picking items X and then Y it reads
                // "X, Y, ", and on the first level it is empty. The NAO picker becomes visible
                // after every level reply.
                mRegionPicker.setText(regionName);
                mNaoPicker.setVisibility(View.VISIBLE);
                mNaoTextView.setVisibility(View.VISIBLE);
                // An empty child list marks a leaf. The dialog closes, and selectedRegion stays
                // the last item clicked.
                if (list.size() == 0) {
                    dialog.dismiss();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // selectedRegion is updated on every click, so closing the dialog
                            // mid-drill leaves an intermediate region selected for the NAO lookup.
                            selectedRegion = list.get(i);
                            // Recurses into the same dialog with the clicked item's id and the
                            // path extended by its nameRu and ", ".
                            getRegions(dialog, list.get(i).id, list.get(i).code,
                                    regionName + list.get(i).nameRu + ", ");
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
     * Loads a single level of zags regions. Picking one stores it, shows its name and reveals the
     * zags picker; there is no drill-down.
     */
    private void getZagsRegions(final CustomDialog dialog, final String regionId, final String regionCode, final String regionName) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);


        DictionaryData.getZagsDistricts(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                // With no regions, the picker gets the passed name, which is empty when called
                // from the show listener, and an error dialog replaces the list.
                if (list.size() == 0) {

                    mZagsRegionPicker.setText(regionName);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog dialogError = new CustomDialog(getActivity(), 2);
                    dialogError.setTitle(R.string.dialog_title_error);
                    dialogError.setMessage(R.string.data_not_found);
                    dialogError.show();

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
     * Lists the zags of the given zags region. The picked item becomes selectedZags, which manual
     * mode needs for its zagsCode and zagsName.
     */
    private void getZags(final CustomDialog dialog, final String regionId) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getZages(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Province>>() {
            @Override
            public void onResponse(final ArrayList<Province> list) {
                dialog.toggleDataLoading(false);
                // An empty list closes the picker dialog and shows a generic data-not-found error
                // instead.
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog dialogError = new CustomDialog(getActivity(), 2);
                    dialogError.setTitle(R.string.dialog_title_error);
                    dialogError.setMessage(R.string.data_not_found);
                    dialogError.show();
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


    /**
     * Lists the NAOs of the given region. Only the region id is sent in the request.
     */
    private void getNaoList(final CustomDialog dialog, final String regionId, final String regionCode, final String regionName) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);


        DictionaryData.getNaoList(getActivity(), String.valueOf(regionId), getServicePrefix(), new Response.Listener<ArrayList<Nao>>() {
            @Override
            public void onResponse(final ArrayList<Nao> list) {
                dialog.toggleDataLoading(false);
                // With no NAOs, a dedicated not-found dialog is shown, and the sign button stays
                // as it was.
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                    final CustomDialog dialogError = new CustomDialog(getActivity(), 2);
                    dialogError.setTitle(R.string.nao_not_found);
                    dialogError.setMessage(R.string.nao_not_found_title);
                    dialogError.show();
                } else {
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            System.out.println("Clicked");

                            // Picking a NAO shows and enables the sign button. Apart from
                            // onTextChanged, this is the only place that enables it.
                            selectedNao = list.get(i);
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
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Returns the screen to its pre-search layout and drops the record. selectedNao, selectedZags,
     * selectedZagsRegion and selectedRegion are kept, and so is the text in the parent and year
     * fields.
     */
    private void refreshScreen() {
        parenthoodRecord = null;
        mSearchButton.setVisibility(View.VISIBLE);
        mChildFioLinearLayout.setVisibility(View.GONE);
        mParentFioLinearLayout.setVisibility(View.GONE);
        mSelectZagsLinearLayout.setVisibility(View.GONE);
        mSearchAdditionTextView.setVisibility(View.GONE);
        mSelectConLinearLayout.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        mZagsPicker.setVisibility(View.GONE);
        mZagsTextView.setVisibility(View.GONE);
        mNaoPicker.setVisibility(View.GONE);
        mNaoTextView.setVisibility(View.GONE);
    }

    /**
     * A NAO is always required. With a record found by IIN, only a non-empty child IIN is also
     * needed; a record found by name needs nothing more. In manual entry, a zags, the child's and
     * parent's first and last names, the registration year and the birth date are required;
     * middle names are optional.
     */
    @Override
    public boolean isFormValid() {

        if (selectedNao == null) {
            return false;
        }

        // The record branch checks the IIN only in IIN mode; a record found by name passes without
        // any further field.
        if (parenthoodRecord != null) {
            if (mSearchByIinRadioButton.isChecked()
                    && StringUtils.isEmpty(mChildIinEditText.getText().toString().trim())) {
                return false;
            }
        } else {
            // selectedZags survives refreshScreen, so a zags picked before a mode switch still
            // satisfies this check.
            if (selectedZags == null) {
                return false;
            } else if (StringUtils.isEmpty(mChildFirstNameEditText.getText().toString().trim())
                    || StringUtils.isEmpty(mChildLastNameEditText.getText().toString().trim())
                    || StringUtils.isEmpty(mParentLastNameEditText.getText().toString().trim())
                    || StringUtils.isEmpty(mParentFirstNameEditText.getText().toString().trim())
                    || StringUtils.isEmpty(mZagsYearEditText.getText().toString().trim()) || StringUtils.isEmpty(mMGOVDatePicker.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * No action is taken on state changes.
     */
    @Override
    public void onStateChange() {

    }

    /**
     * No action here; the sign button state is set in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }
}
