/*
 * Watches an IIN field. Once the field holds exactly 12 characters, the person is looked up
 * through UserData.getPersons, and the name fields and optionally a birth date are filled from the
 * reply. The object serves at once as the text watcher and as the Volley success and error
 * listener. afterTextChanged starts the request, and onResponse or onErrorResponse closes the
 * progress dialog and sets the valid flag. Each change of that flag is reported through
 * GetPersonInterface.onUpdateIIn, so callers can read isValidIIN.
 */
package kz.fentabex.egov.mgov.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.PersonShort;

public class GetPerson implements TextWatcher, Response.ErrorListener, Response.Listener<PersonShort>{
    private Context mContext;
    private EditText mEditText;
    private EditText mEditTextName;
    private EditText mEditTextLastName;
    private EditText mEditTextMiddleName;
    private MGOVPicker mEditTextBirthDate;
    private DatePicker mBornBirthDatePicker;
    private GetPersonInterface mCallback;
    /**
     * True only after a successful lookup; reset by an error or by any text length other than 12.
     */
    private boolean mIsValidIIN;
    private String mServicePrefix;
    /**
     * Created in startRequest; both response handlers dismiss it, so they rely on startRequest
     * having run first.
     */
    private ProgressDialog mDialog;

    public GetPerson(Context context, GetPersonInterface callback, String servicePrefix, EditText editText,
                     EditText editTextName, EditText editTextLastName, EditText editTextMiddleName) {
        // Passes null date widgets, which makes onResponse and afterTextChanged skip the
        // birth-date handling.
        this(context, callback, servicePrefix, editText, editTextName, editTextLastName, editTextMiddleName, null, null);
    }

    public GetPerson(Context context, GetPersonInterface callback, String servicePrefix, EditText editText,
                     EditText editTextName, EditText editTextLastName, EditText editTextMiddleName, MGOVPicker birthDatePicker, DatePicker bornDatePicker) {
        mEditText = editText;
        mEditTextName = editTextName;
        mEditTextLastName = editTextLastName;
        mEditTextMiddleName = editTextMiddleName;
        mEditTextBirthDate = birthDatePicker;
        mBornBirthDatePicker = bornDatePicker;
        mContext = context;
        mServicePrefix = servicePrefix;
        mCallback = callback;
        mIsValidIIN = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mDialog.dismiss();
        mIsValidIIN = false;
        mCallback.onUpdateIIn();

        CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(R.string.title_alert);
        dialog.setMessage(R.string.user_not_found);
        dialog.show();
    }

    @Override
    public void onResponse(PersonShort response) {
        mEditTextName.setText(response.name.firstName);
        mEditTextLastName.setText(response.name.lastName);
        mEditTextMiddleName.setText(response.name.middleName);

        // Only the MGOV picker is checked, but the DatePicker is used as well, so both have to be
        // supplied together.
        if (mEditTextBirthDate != null) {
            Calendar date = Calendar.getInstance();
            // dateOfBirth is read as epoch milliseconds. For example, 5 March 1990 gives month
            // index 2, which updateDate also expects, and the text "05-03-1990".
            date.setTime(new Date(response.dateOfBirth));
            mBornBirthDatePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            mEditTextBirthDate.setText(dateFormat.format(date.getTime()));
        }

        mDialog.dismiss();

        mIsValidIIN = true;
        mCallback.onUpdateIIn();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length is counted before trimming. For example, eleven digits plus a trailing space
        // start a request that sends only the eleven digits.
        if (s.toString().length() == 12) {
            startRequest();
        } else {
            // Any other length clears the fields and resets the date picker to today.
            mIsValidIIN = false;
            mCallback.onUpdateIIn();
            mEditTextName.setText("");
            mEditTextLastName.setText("");
            mEditTextMiddleName.setText("");
            if (mEditTextBirthDate != null) {
                mEditTextBirthDate.setText("");
                Calendar calendar = Calendar.getInstance();
                mBornBirthDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    public void startRequest() {
        hideKeyboard(mEditText);
        mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
        // Cancelling the progress dialog cancels every request in the shared queue tagged with
        // this service prefix.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RequestManager.getInstance(mContext)
                        .getRequestQueue()
                        .cancelAll(mServicePrefix);
            }
        });
        // This object is passed as both the success and the error listener.
        UserData.getPersons(mContext, mServicePrefix, mEditText.getText().toString().trim(), this, this);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isValidIIN() {
        return mIsValidIIN;
    }

    public interface GetPersonInterface {
        void onUpdateIIn();
    }
}
