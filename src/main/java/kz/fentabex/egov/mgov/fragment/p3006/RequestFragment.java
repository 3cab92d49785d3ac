/*
 * Shows a request form for the P30_06 service: the user first finds an organisation through the
 * search layout, then picks an inner date, then signs and sends the request. The search layout's
 * founded callback stores the chosen BIN and reveals the request layout. A DatePicker inside a
 * dialog records the date in innerDate, and closing the dialog copies it onto the date button.
 * When the sign button asks for parameters, the BIN, the user's IIN and the button's date (as
 * epoch milliseconds) are packed into one JSON object; pending network requests tagged with the
 * service prefix are cancelled on stop.
 */
package kz.fentabex.egov.mgov.fragment.p3006;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.SearchBinLayout;
import kz.fentabex.egov.mgov.fragment.AdvancedOrganizationSearchFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views: the BIN-help text click, date changes, the sign button's
 * parameter requests and the BIN search result.
 */
public class RequestFragment extends ServiceInformationFragment
        implements TextWatcher, View.OnClickListener,
        DatePicker.OnDateChangedListener,
        ButtonSignService.ButtonSignServiceInterface, SearchBinLayout.SearchBinInterface {

    private View requestLayout;
    private DatePicker mInnerDatePicker;
    private MGOVPicker mInnerDateButton;
    private ButtonSignService mRequestButton;
    private CustomDialog dateDialog;
    /**
     * Date shown on the button after the dialog closes, kept as day-month-year text joined by
     * hyphens.
     */
    private String innerDate;
    private TextView mBinQuestionTextView;
    /**
     * BIN confirmed by the search layout; it stays null until founded has run.
     */
    private String bin;
    /**
     * BIN passed in through the arguments, used only to prefill the search layout.
     */
    private String mBin;

    private SearchBinLayout searchBinLayout;

    public RequestFragment() {
    }

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the BIN in a Bundle under EXTRA_BIN, so onCreate can read it back.
     */
    public static RequestFragment newInstance(String bin) {
        RequestFragment fragment = new RequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_BIN, bin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads with an empty-string default, so a Bundle without the key still gives a non-null
        // BIN; the arguments themselves must be set, which both factories do.
        mBin = getArguments().getString(ExtrasUtils.EXTRA_BIN, "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has assigned searchBinLayout, so the prefill lands on the
        // inflated layout.
        searchBinLayout.setBin(mBin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p30_06_request, container, false);

        mBinQuestionTextView = (TextView) view.findViewById(R.id.bin_question_textview);
        mBinQuestionTextView.setOnClickListener(this);
        searchBinLayout = (SearchBinLayout) view.findViewById(R.id.search_bin_layout);
        searchBinLayout.setFoundCallBack(this);
        requestLayout = view.findViewById(R.id.request_layout);

        // The starting text is not zero-padded: day 5 of March gives "5-3-" and the year, whereas
        // onDateChanged later stores a padded "05-03-" form.
        innerDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "-"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-"
                + Calendar.getInstance().get(Calendar.YEAR);

        mInnerDatePicker = new DatePicker(getActivity());
        // Id 0 is the marker onDateChanged checks before it stores a date into innerDate.
        mInnerDatePicker.setId(0);
        // DatePicker months are zero-based, so the raw Calendar.MONTH value is passed here without
        // adding 1.
        mInnerDatePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                this);
        mInnerDatePicker.setCalendarViewShown(false);
        mInnerDatePicker.setDescendantFocusability(
                DatePicker.FOCUS_BLOCK_DESCENDANTS
        );
        dateDialog = new CustomDialog(getActivity(), 2, mInnerDatePicker);
        // Closing the dialog is the only place the chosen date reaches the button; until then the
        // button keeps its earlier text.
        dateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInnerDateButton.setText(innerDate);
                mInnerDateButton.setEnabled(true);
                dateDialog.dismiss();
            }
        });
        mInnerDateButton = (MGOVPicker) view.findViewById(R.id.inner_date_picker);
        if (mInnerDateButton == null)
            System.out.println("Button is null");
        mInnerDateButton.bindDialog(dateDialog);
        mRequestButton = (ButtonSignService) view.findViewById(R.id.request_button);
        // Registers this fragment as the source of the JSON parameters for each signing method.
        mRequestButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bin_question_textview) {
            AdvancedOrganizationSearchFragment fragment = AdvancedOrganizationSearchFragment.newIntance(getServicePrefix(), true);
            // Adds the replacement to the back stack, so Back returns to this form.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests tagged with this service's prefix, so no response arrives after the
        // fragment has stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P30_06.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    /**
     * Turns the button's date text into epoch milliseconds. SimpleDateFormat parsing ignores the
     * digit count, so the unpadded starting text also matches; if parsing fails, the Calendar
     * keeps the current time and that time is returned.
     */
    private long getTimes() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf.parse(mInnerDateButton.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar.getTime().getTime();
    }

    private JSONObject getParams() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("bin", bin);
            requestData.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            requestData.put("innerdate", getTimes());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the caller receives null instead of a partially filled object.
            requestData = null;
        }
        return requestData;
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        // Builds day-month-year text from the picker values, adding 1 to the zero-based month.
        String dateString = i2 + "-" + (i1 + 1) + "-" + i;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateString));
            // The parse-and-format round trip zero-pads the fields, turning "5-3-" into "05-03-";
            // if parsing fails, the unpadded text is kept.
            dateString = sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (datePicker.getId() == 0)
            innerDate = dateString;
    }

    @Override
    public void afterTextChanged(Editable e) {
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void founded(String bin) {
        // Shows the date and sign controls only once the search has confirmed an organisation.
        requestLayout.setVisibility(View.VISIBLE);
        this.bin = bin;
    }
}
