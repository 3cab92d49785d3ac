/*
 * Lets the user enter or confirm a mobile number and a codeword during activation, then either
 * advances the hosting ActivationActivity straight away or requests a one-time PIN in the
 * background. onCreateView prefills the number and name from stored preferences and wires text
 * watchers that format the number and show a clear icon, plus a touch listener that empties a
 * field when that icon is tapped. Pressing sign validates the number, saves the codeword, and
 * either goes to step 6 or runs GeneratePin, whose result string picks step 5 or an error dialog.
 * The codeword watcher is added in onResume and removed in onStop, which also cancels a running
 * PIN task.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.OtpUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class SetNewPhoneNumberFragment extends BaseFragment implements ActivationActivity.SetNewPhoneNumberFragmentInterface {
    private EditText mCodeword;
    private EditText phoneNumberInput;
    private TextView mStatus;
    private TextView mTextViewUserName;
    private ButtonLoginWithLoader sign;
    /**
     * Replaced with a fresh instance on every PIN request; this initial one is never executed, so
     * it stays PENDING and killFragmentAsyncTask leaves it alone.
     */
    private GeneratePin generatePin = new GeneratePin();
    /**
     * Matches text such as "(701) 234-56-78": three digits in parentheses, a space, three digits,
     * then two two-digit groups joined by hyphens, ten digits in all.
     */
    private static final String REGEX_PHONE_NUM = "^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$";
    /**
     * Holds the `after` count from the latest beforeTextChanged, i.e. how many characters the
     * pending edit inserts; afterTextChanged uses it to choose between full reformatting and
     * incremental formatting.
     */
    private int mVerifChanges;

    private Drawable closeDrawable;


    public static SetNewPhoneNumberFragment newInstance() {
        SetNewPhoneNumberFragment fragment = new SetNewPhoneNumberFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public SetNewPhoneNumberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certificate_phone_number, container, false);
        // Only this drawable's intrinsic width is read later, to size the tap area of the clear
        // icon in mOnTouchListener.
        closeDrawable = getResources().getDrawable(R.drawable.close);
        closeDrawable.setBounds(0, 0, closeDrawable.getIntrinsicWidth(), closeDrawable.getIntrinsicHeight());

        mVerifChanges = 0;

        // Instantiate the ButtonLoginWithLoader object
        sign = (ButtonLoginWithLoader) view.findViewById(R.id.sign);
        phoneNumberInput = (EditText) view.findViewById(R.id.mobile);
        // The watcher is attached after this clear, so only the later prefill at the stored number
        // goes through phoneWatcher.
        phoneNumberInput.setText("");
        phoneNumberInput.addTextChangedListener(phoneWatcher);
        phoneNumberInput.setOnTouchListener(mOnTouchListener);

        mCodeword = (EditText) view.findViewById(R.id.codeword);
        mCodeword.setOnTouchListener(mOnTouchListener);

        mStatus = (TextView) view.findViewById(R.id.status);
        mTextViewUserName = (TextView) view.findViewById(R.id.textViewUserName);

        // Adjust status and phone number
        if (SharedPreferencesUtils.getIsExists(getActivity())){
            if (!SharedPreferencesUtils.getFirstName(getActivity()).equals(""))
            {
                mTextViewUserName.setVisibility(View.VISIBLE);
                mTextViewUserName.setText(SharedPreferencesUtils.getFirstName(getActivity())+" "+SharedPreferencesUtils.getLastName(getActivity()));
            }else{
                mTextViewUserName.setVisibility(View.GONE);
            }

            String msisdn = SharedPreferencesUtils.getMsisdn(getActivity());
            String dangerPhoneNum;
            if(msisdn.length() > 0){
                // Expects at least 11 characters with one leading digit before the ten-digit
                // number, e.g. "77012345678" gives "701", "234", "56", "78" and so "(701)
                // 234-56-78", which matches REGEX_PHONE_NUM.
                dangerPhoneNum = "(" + msisdn.substring(1, 4) + ") " + msisdn.substring(4, 7) + "-" + msisdn.substring(7, 9) + "-" + msisdn.substring(9, 11);
            }
            else{
                dangerPhoneNum = "";
            }

            phoneNumberInput.setText(dangerPhoneNum);
        }
        else
            mTextViewUserName.setVisibility(View.GONE);

        if (SharedPreferencesUtils.isConfirmed(getActivity())) {
            mStatus.setText(getString(R.string.title_phone_confirmed));

        } else {
            mStatus.setText(getString(R.string.title_phone_not_confirmed));
        }


        // Handle click on "Sign in" button
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The loader stays on when a request or step change follows; each validation
                // failure below switches it off before showing its dialog.
                sign.toggleLoader(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String phone = phoneNumberInput.getText().toString();
                String code_word = mCodeword.getText().toString();
                if (phone.equals("")) {
                    sign.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.empty_phone_number), getActivity());
                } else if (!phoneNumberValidation.matches(phone)) {
                    sign.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
                } else {
                    String oldMsisdn = SharedPreferencesUtils.getMsisdn(getActivity());
                    Boolean isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
                    // Builds the full number as the indicative resource without its '+' followed
                    // by only the digits of the field, e.g. "(701) 234-56-78" contributes
                    // "7012345678".
                    String newMsisdn = getActivity().getString(R.string.indicative).replace("+", "") + phone.replaceAll("[^0-9]", "");
                    // Saved before branching so both the direct step change and the PIN path see
                    // the current codeword.
                    SharedPreferencesUtils.setCodeword(getActivity(), code_word);
                    // The PIN step is skipped only when the stored number equals the newly built
                    // one and is already confirmed, so the stored msisdn must use the same
                    // indicative-plus-digits form for this to match.
                    if (oldMsisdn.equals(newMsisdn) && isConfirmed) {


                        ((ActivationActivity) getActivity()).goToStep(6, newMsisdn);


                    } else {
                        generatePin = new GeneratePin();
                        // A new task is created because an AsyncTask instance can execute only
                        // once; the formatted text is passed and requestPin strips the punctuation
                        // itself.
                        generatePin.execute(phoneNumberInput.getText().toString());
                    }
                }
            }
        });

        // Give keyboard focus to the main layout so that the EditText
        // doesn't gain focus by default when the fragment is displayed.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        phoneNumberInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the cursor after the last character so typing continues past any formatting
                // characters.
                phoneNumberInput.setSelection(phoneNumberInput.getText().length());
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the add in onResume so stopping and resuming never attaches the codeword
        // watcher twice.
        mCodeword.removeTextChangedListener(codewordWatcher);
        killFragmentAsyncTask();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears any codeword the framework restored into the field.
        mCodeword.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeword.addTextChangedListener(codewordWatcher);
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        public int lastLength = 0;

        public void afterTextChanged(Editable s) {
            String phone = phoneNumberInput.getText().toString();
            // Detached while rewriting so the setText or Editable changes below do not re-enter
            // afterTextChanged; it is reattached right after.
            phoneNumberInput.removeTextChangedListener(phoneWatcher);
            // True whenever the edit inserted more than two characters (a paste or the prefill),
            // in which case the whole text is rewritten; single or double character edits go to
            // the incremental formatter with the pre-edit length.
            if (mVerifChanges == 10 || mVerifChanges > 2)
                phoneNumberInput.setText(GlobalUtils.mobilePhonePlainText2REGEX(phone));
            else
                GlobalUtils.inputMobilePhonePretty(phone, s, lastLength);
            phoneNumberInput.addTextChangedListener(phoneWatcher);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Length before the edit, handed to inputMobilePhonePretty as lastLength.
            lastLength = phoneNumberInput.getText().toString().length();
            mVerifChanges = after;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The left icon is always set, while the right clear icon appears only for non-empty
            // text; mOnTouchListener relies on that right slot being null when there is nothing to
            // clear.
            phoneNumberInput.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icn_number_act), null, phoneNumberInput.getText().toString().equals("") ? null : getResources().getDrawable(R.drawable.close), null);
        }

    };

    TextWatcher codewordWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same clear-icon rule as the phone field, but with no left icon.
            mCodeword.setCompoundDrawablesWithIntrinsicBounds(null, null, mCodeword.getText().toString().equals("") ? null : getResources().getDrawable(R.drawable.close), null);
        }

    };


    //The function handling the x button press
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            EditText editText = (EditText) view;
            // Index 2 is the right-hand drawable; with no clear icon shown there is nothing to do.
            if (editText.getCompoundDrawables()[2] == null) {
                return false;
            }
            // Acts only when the finger lifts, so one tap clears once.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Hit area is the strip at the right edge as wide as the icon, e.g. width 600, right
            // padding 20 and icon width 48 accept x greater than 532.
            if (event.getX() > editText.getWidth() - editText.getPaddingRight() - closeDrawable.getIntrinsicWidth()) {
                editText.setText("");
                if (view == mCodeword) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icn_number_act), null, null, null);
                }

            }

            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            return false;
        }
    };

    /**
     * The pattern's anchors make matches() accept only the whole formatted number, with nothing
     * before or after it.
     */
    public static final RegularExpression phoneNumberValidation = new RegularExpression(REGEX_PHONE_NUM);

    /**
     * Runs the PIN request off the UI thread and reports through a string: empty means success,
     * "0" means no network, and any other value is an exception message that showResult reads as a
     * status code when it is numeric.
     */
    private class GeneratePin extends AsyncTask<String, Void, String> {
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the number from being edited while the request runs; showResult or
            // handleCancel re-enables it.
            phoneNumberInput.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... values) {
            return requestPin(values);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onCancelled(String result) {
            handleCancel(result);
        }

        protected String requestPin(String... values) {
            String resp = "";
            String phoneNumber = values[0];
            // The "0" set here is what showResult maps to the network-unavailable dialog.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                resp = "0";
            } else {
                try {
                    // Strips formatting only, e.g. "(701) 234-56-78" becomes "7012345678", without
                    // the indicative that the click handler prepends.
                    phoneNumber = phoneNumber.trim().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                    String bearer = SharedPreferencesUtils.getToken(getActivity());
                    String iin = SharedPreferencesUtils.getIin(getActivity());

                    OtpUtils.GeneratePin(getActivity(), iin, phoneNumber, bearer);
                } catch (Exception e) {
                    // A failing OtpUtils.GeneratePin call ends here; its message becomes the
                    // result and is also recorded as a failed attempt through the activity.
                    resp = e.getMessage();
                    ((ActivationActivity) getActivity()).saveStatisticsInformation(getActivity(), SharedPreferencesUtils.getIin(getActivity()), false, e.getMessage());
                }
            }
            return resp;
        }

        protected void showResult(String result) {
            // Empty result means the request threw nothing; the full number is rebuilt from the
            // field the same way as in the click handler before moving to step 5.
            if (result != null && result.equals("")) {
                String phoneNumber = phoneNumberInput.getText().toString();

                String finMsisdn = getActivity().getString(R.string.indicative).replace("+", "") + phoneNumber.replaceAll("[^0-9]", "");
                ((ActivationActivity) getActivity()).goToStep(5, finMsisdn);
            } else if (result != null && result.matches("-?\\d+(\\.\\d+)?")) {
                sign.toggleLoader(false);

                // 0 reaches here only from the no-network branch of requestPin, since that branch
                // is what sets "0".
                if (Integer.parseInt(result) == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                } else if (Integer.parseInt(result) == Constants.FORBIDDEN) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_fields), getActivity());

                } else if (Integer.parseInt(result) == HttpURLConnection.HTTP_NOT_FOUND || Integer.parseInt(result) == HttpURLConnection.HTTP_BAD_REQUEST) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.operator_not_found), getActivity());
                } else if (Integer.parseInt(result) == 417) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.failed_sms), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());

                }

            } else {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }

            // Runs after every outcome so the number field becomes editable again.
            phoneNumberInput.setEnabled(true);
        }

        protected void handleCancel(String result) {
            // Cancellation skips onPostExecute, so this is where the loader is hidden and the
            // field unlocked after killFragmentAsyncTask.
            super.onCancelled(result);
            sign.toggleLoader(false);
            phoneNumberInput.setEnabled(true);

        }
    }

    /**
     * Kills the async task which may currently be running.
     */
    @Override
    public void killFragmentAsyncTask() {
        // Only a RUNNING task is cancelled, with interruption of its background thread; pending or
        // finished tasks are left as they are.
        if (generatePin != null && generatePin.getStatus() == AsyncTask.Status.RUNNING) {
            generatePin.cancel(true);
        }
    }

    @Override
    public String getActionBarTitle() {
        // Supplies the action bar title for this step.
        return getString(R.string.certificateSmsPushFragmentBarTitle);

    }

}
