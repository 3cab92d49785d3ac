/*
 * Runs the SMS PIN step of activation. A five-minute countdown, shown in a progress bar and a
 * seconds label, limits how long the entered PIN can be sent, while GeneratePin asks for a new PIN
 * and ValidatePin checks the entered one in the background. counter holds a partial wake lock and
 * starts CustomCountDownTimer, whose ticks set isTimeRunning and redraw the time; when it
 * finishes, OK is swapped for the repeat button unless a task is still running. Both tasks return
 * a string: empty means success, "0" means no network, and a numeric exception message is a status
 * code mapped to an error dialog. onStop cancels the tasks and the timer, and onStart resumes
 * toward the stored end time mTimerEnd.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.exceptions.UserNotFoundException;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.Otp;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.CitizenUtils;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.OtpUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * A successful verification moves ActivationActivity on through goToStep(4) or goToStep(6).
 */
public class PinVerificationFragment extends BaseFragment implements ActivationActivity.PinVerificationFragmentInterface {

	/**
	 * Used as both the progress bar maximum and the countdown length, so progress holds the
	 * milliseconds left and the label starts at 300 seconds.
	 */
	private static final int SMS_VALIDATION_TIME_MS = 300000;
	private static final String Confirmed = "Confirmed";
	private static final String[] PIN_SENDER_VALID_NUMBERS = {"+000999999999", "+000999999999"};

	private String requestXmlRegister;
	private String requestXmlUpdate;

	private PersonProfile mPersonProfile;
	private Bitmap mAvatarBitmap;

    /**
     * Set on every tick and cleared on finish or after a failed PIN request; it decides whether OK
     * may be enabled and which button shows after a failed verification.
     */
    private boolean isTimeRunning;
    /**
     * Filled from preferences inside verifyPin on the background thread, then read by
     * onPinVerified to pick the next step.
     */
    private Boolean isConfirmed;
    private ProgressBar mProgress;
	private TextView progressDescription;
	private EditText pinInput;
	private ButtonLoginWithLoader ok;
	private ButtonLoginWithLoader repeat;
	private TextView mTextViewMyPhoneNumber;
	private TextView mTextViewChangeMyPhoneNumber;
	/**
	 * Both tasks exist from construction, so status checks in onFinish and killFragmentAsyncTask
	 * have an object to query; each click replaces them because an AsyncTask runs only once.
	 */
	private ValidatePin validatePin = new ValidatePin();
	private GeneratePin generatePin = new GeneratePin();
	private boolean isRegisterOTPListener = false;
	private PowerManager.WakeLock mWakeLock;
	private Drawable closeIcon;
	/**
	 * Cleared before each validation, so onPinVerified can tell a failure inside
	 * OtpUtils.ValidatePin (still null) from a failure in the later citizen lookup (set).
	 */
	private Otp mOtp;

	private CustomCountDownTimer timer;
	/**
	 * Measured on elapsedRealtime, which keeps counting in deep sleep, so a countdown restarted in
	 * onStart keeps the original deadline.
	 */
	private long mTimerEnd;

	public PinVerificationFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pin_verification,
				container, false);

		// The icon's intrinsic width also sets the tap zone that mOnTouchListener uses to clear
		// the input.
		closeIcon = getResources().getDrawable(R.drawable.close);
		closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(),
				closeIcon.getIntrinsicHeight());

		mProgress = (ProgressBar) view.findViewById(R.id.activation_progress);
		mProgress.setSecondaryProgress(100);
		progressDescription = (TextView) view.findViewById(R.id.progress);
		pinInput = (EditText) view.findViewById(R.id.sms);
		pinInput.addTextChangedListener(pinInputWatcher);
		pinInput.setOnTouchListener(mOnTouchListener);
		mTextViewMyPhoneNumber = (TextView) view.findViewById(R.id.textViewMyPhoneNumber);
		repeat = (ButtonLoginWithLoader) view.findViewById(R.id.repeat);
		ok = (ButtonLoginWithLoader) view.findViewById(R.id.ok_sms);
		mTextViewChangeMyPhoneNumber = (TextView) view.findViewById(R.id.textViewChangeMyPhoneNumber);

		mTextViewChangeMyPhoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link to change the number goes back to the previous activation step.
				getActivity().onBackPressed();
			}
		});

		mProgress.setMax(SMS_VALIDATION_TIME_MS);
		int result = SMS_VALIDATION_TIME_MS / 1000;
		updateTextViewDescription(result);
		// The phoneNumber argument is required here and is sent again with both PIN requests.
		mTextViewMyPhoneNumber.setText(getArguments().getString("phoneNumber"));

		repeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// counter replaces mWakeLock with a new lock, so the old timer's lock is released
				// first; otherwise it would stay held.
				timer.cancelWithRelease();
				updateTimeInformation(SMS_VALIDATION_TIME_MS);
				counter(SMS_VALIDATION_TIME_MS);
				repeat.setEnabled(false);
				repeat.toggleLoader(true);
				ok.setEnabled(!pinInput.getText().toString().equals(""));
				generatePin = new GeneratePin();
				// Same task flow as the OK click; onPinRequested restores the repeat button and
				// handles the result.
				generatePin.execute(new String[0]);
			}
		});

		ok.setEnabled(false);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				repeat.setEnabled(false);
				// Repeat stays hidden while a validation runs; onPinVerified or onCancelled
				// decides what shows next.
				repeat.setVisibility(View.GONE);
				ok.toggleLoader(true);
				validatePin = new ValidatePin();
				validatePin.execute(new String[]{pinInput.getText().toString()});
			}
		});

		pinInput.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// OK needs both text and a running countdown.
				ok.setEnabled(s != null && s.length() > 0 && isTimeRunning);
			}
		});

		repeat.setEnabled(false);
		repeat.setVisibility(View.GONE);

		counter(SMS_VALIDATION_TIME_MS);

		// Consumes back key events delivered to the root view so they go no further; every other
		// key passes on.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isGoBack = false;
				if (keyCode == KeyEvent.KEYCODE_BACK)
					isGoBack = true;
				return isGoBack;
			}
		});

		return view;
	}

	private TextWatcher pinInputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The close icon shows only while there is text, and mOnTouchListener does nothing
			// when it is absent.
			String str = pinInput.getText().toString();
			pinInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
					str.equals("") ? null : getResources().getDrawable(
							R.drawable.close), null);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = (EditText) v;

			// getCompoundDrawables orders its array left, top, right, bottom, so index 2 is the
			// close icon.
			final int DRAWABLE_RIGHT = 2;

			if (et.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
				return false;
			}

			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			// Example: width 600, right padding 20 and a 48 px icon mean a release at x above 532
			// clears the field. Returning false lets the EditText still handle the touch for focus
			// and cursor.
			if (event.getX() > et.getWidth() - et.getPaddingRight()
					- closeIcon.getIntrinsicWidth()) {
				et.setText("");
				et.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			}
			return false;
		}
	};

	/**
	 * Assumes the formatted string begins with the number and one separator. For 300, characters 0
	 * to 3 grow to 1.5 times size, and from index 4 to the end shrink to 0.6 times.
	 */
	private void updateTextViewDescription(int result) {
		String stringResult = Integer.toString(result);
		SpannableString ss = new SpannableString(
				getString(R.string.remaining_bigger_than_1,
						result));
		ss.setSpan(new RelativeSizeSpan(1.5f), 0, stringResult.length(),
				0);
		ss.setSpan(new RelativeSizeSpan(.6f), stringResult.length() + 1,
				ss.length(), 0);
		progressDescription.setText(ss);
	}

	/**
	 * Does nothing while detached. Each call makes and acquires a new partial wake lock, released
	 * only by onFinish or cancelWithRelease, and ticks once per second.
	 */
	private void counter(long mill) {

		if (getActivity() != null) {

			PowerManager pm = (PowerManager) getActivity().getSystemService(
					Context.POWER_SERVICE);

			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"CountDown");
			mWakeLock.acquire();
			mTimerEnd = SystemClock.elapsedRealtime() + mill;
			timer = new CustomCountDownTimer(mill, 1000);
			timer.start();
		}

	}

	/**
	 * Counts down on the main thread, so its callbacks can touch views directly.
	 */
	private class CustomCountDownTimer extends CountDownTimer {

		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isTimeRunning = true;
			updateTimeInformation(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			isTimeRunning = false;
			updateTimeInformation(0);
			ok.setEnabled(false);
			// While a task runs, its own result handler decides which button shows.
			if (generatePin.getStatus() != AsyncTask.Status.RUNNING
					&& validatePin.getStatus() != AsyncTask.Status.RUNNING) {
				repeat.setEnabled(true);
				repeat.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			}
			// Release is guarded because onFinish and cancelWithRelease can both release the same
			// lock, and releasing one no longer held throws.
			if (mWakeLock != null)
				try {
					mWakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		/**
		 * Stops ticks and releases the lock without calling onFinish, so the buttons stay as they
		 * are.
		 */
		public void cancelWithRelease() {
			cancel();
			if (mWakeLock != null)
				try {
					mWakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again starts a full five-minute countdown rather than resuming the
		// old one.
		if (!hidden) {
			counter(SMS_VALIDATION_TIME_MS);
		} else {
			if (timer != null) {
				timer.cancelWithRelease();
			}
		}
	}

	@Override
	public void onStart() {
		// Example: stopped with 120 s left and back 30 s later gives counter(90000); once the
		// deadline has passed, CountDownTimer calls onFinish right away, which shows the repeat
		// button.
		super.onStart();
		// A countdown that onStop cancelled (its lock released) goes on to the same end.
		if (isTimeRunning && !mWakeLock.isHeld())
			counter(mTimerEnd - SystemClock.elapsedRealtime());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops tasks and the timer so their callbacks do not update views after the fragment
		// leaves the screen; onStart starts the timer again.
		killFragmentAsyncTask();
	}

	/**
	 * cancel(true) interrupts the background work; each task's onCancelled then puts its loader
	 * and controls back, since onPostExecute will not run.
	 */
	@Override
	public void killFragmentAsyncTask() {
		if (generatePin != null	&& generatePin.getStatus() == AsyncTask.Status.RUNNING) {
			generatePin.cancel(true);
		}
		if (validatePin != null	&& validatePin.getStatus() == AsyncTask.Status.RUNNING) {
			validatePin.cancel(true);
		}
		if (timer != null) {
			timer.cancelWithRelease();
		}
	}

	/**
	 * Progress is in milliseconds and the label in whole seconds, truncated: 299500 ms shows 299.
	 * The int cast holds because the value never exceeds 300000.
	 */
	private void updateTimeInformation(long milisUntilFinished) {
		try {
			mProgress.setProgress((int) milisUntilFinished);
			updateTextViewDescription((int) (milisUntilFinished / 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Methods for sms confirmation
	private class GeneratePin extends AsyncTask {

		/**
		 * Returns "0" without a network, "" once the request returns normally, or otherwise the
		 * exception's message.
		 */
		private String requestPin(String... par) {
			String result = "";
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				return "0";
			}

			try {
				String phone = getArguments().getString("phoneNumber");
				String iin = SharedPreferencesUtils.getIin(getActivity());
				String token = SharedPreferencesUtils.getToken(getActivity());
				OtpUtils.GeneratePin(getActivity(),
						iin, phone, token);
			} catch (Exception e) {
				// The failure is also logged through the activity's statistics call, and its
				// message goes to onPinRequested.
				result = e.getMessage();
				((ActivationActivity) getActivity())
						.saveStatisticsInformation(
								getActivity(),
								SharedPreferencesUtils.getIin(getActivity()),
								false,
								e.getMessage());
			}
			return result;
		}

		protected Object doInBackground(Object[] objectParams) {
			// execute receives a String[] as its varargs array, so this cast holds.
			return requestPin((String[]) objectParams);
		}

		protected void onPostExecute(Object objectResult) {
			onPinRequested((String) objectResult);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPinRequested, so the button comes back here for a new PIN.
			repeat.toggleLoader(false);
		}

		/**
		 * Example: "404" or "400" shows operator_not_found, and "1000" or "2000" shows
		 * connection_timeout.
		 */
		protected void onPinRequested(String result) {
			repeat.toggleLoader(false);
			repeat.setEnabled(false);
			repeat.setVisibility(View.GONE);
			ok.setVisibility(View.VISIBLE);
			if (result != null && !result.equals("")
					&& result.matches("-?\\d+(\\.\\d+)?")) {
				if (Integer.parseInt(result) == 0) {
					GlobalUtils.showErrorDialog(
							getActivity()
									.getString(R.string.network_not_available),
							getActivity());
				} else if (Integer.parseInt(result) == Constants.FORBIDDEN) {
					GlobalUtils.showErrorDialog(getActivity().getString(
							R.string.missing_fields), getActivity());
				} else if (Integer.parseInt(result) == 404
						|| Integer.parseInt(result) == 400) {
					GlobalUtils.showErrorDialog(getActivity().getString(
							R.string.operator_not_found), getActivity());
				} else if (Integer.parseInt(result) == 417) {
					GlobalUtils.showErrorDialog(getActivity().getString(
							R.string.failed_sms), getActivity());
				} else if (Integer.parseInt(result) == 2000
						|| Integer.parseInt(result) == 1000) {
					GlobalUtils.showErrorDialog(getActivity().getString(
							R.string.connection_timeout), getActivity());
				} else {
					GlobalUtils.showErrorDialog(getActivity().getString(
							R.string.server_fault), getActivity());
				}

				// No PIN went out, so the countdown ends at once and the repeat button lets the
				// user ask again.
				timer.cancelWithRelease();
				updateTimeInformation(0);
				isTimeRunning = false;
				repeat.setEnabled(true);
				repeat.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			} else if (result != null && result.equals("")) {
				// pin was sent, nothing to report
			} else {
				// A non-numeric message shows the generic server error, and the countdown from the
				// click keeps running.
				GlobalUtils.showErrorDialog(
						getActivity().getString(R.string.server_fault),
						getActivity());

			}
		}

	}

	private class ValidatePin extends AsyncTask {

		protected Object doInBackground(Object[] objectParams) {
			return verifyPin((String[]) objectParams);
		}

		protected void onPostExecute(Object objectResult) {
			onPinVerified((String) objectResult);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPinVerified, so the input and the button come back here.
			setEnable(true);
			ok.toggleLoader(false);
		}

		/**
		 * Locks the PIN field and the change-number link while a check is in progress.
		 */
		private void setEnable(boolean enable) {
			pinInput.setEnabled(enable);
			mTextViewChangeMyPhoneNumber.setEnabled(enable);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setEnable(false);
		}

		/**
		 * Returns "0" without a network, "notenable" for a disabled account, "" on success, or
		 * otherwise the exception's message.
		 */
		private String verifyPin(String... params) {
			String result = "";
			String pin = params[0];
			
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				return "0";
			}

			String token = SharedPreferencesUtils.getToken(getActivity());
			String phone = getArguments().getString("phoneNumber");
			String iin = SharedPreferencesUtils.getIin(getActivity());
			isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
			mOtp = null;

			try {
				mOtp = OtpUtils.ValidatePin(getActivity(), iin, pin, phone, token);
				try {
					// A UserNotFoundException from this lookup counts as success. The result stays
					// empty, the channel flags are not stored, and the msisdn is kept for registration.
					CitizenInfo info = CitizenUtils.getInfoByIin(getActivity(), iin, token);
					// A disabled account returns before the channel flags and msisdn are stored.
					if (!info.isEnabled)
						return "notenable";
					SharedPreferencesUtils.setSmsEnabled(getActivity(), info.deviceInfo.smsChannel);
					SharedPreferencesUtils.setPushEnabled(getActivity(), info.deviceInfo.pushChannel);
					SharedPreferencesUtils.setMsisdn(getActivity(), phone);
				} catch (UserNotFoundException e) {
					SharedPreferencesUtils.setMsisdn(getActivity(), phone);
				}
			} catch (Exception e) {
				// Catches failures from both OtpUtils.ValidatePin and the citizen lookup; mOtp
				// later shows which step failed.
				result = e.getMessage();
				((ActivationActivity) getActivity())
						.saveStatisticsInformation(
								getActivity(),
								SharedPreferencesUtils.getIin(getActivity()),
								false,
								e.getMessage());
			}
			return result;
		}

		protected void onPinVerified(String result) {
			setEnable(true);
			if (result != null && result.equals("notenable")) {
				GlobalUtils.showErrorDialog(
						getActivity().getString(R.string.locked_user_error_title),
						getActivity().getString(R.string.locked_user_error), getActivity());
				ok.toggleLoader(false);
				return;
			}

			if (result != null	&& result.equals("")) {
				//processing success
				String phoneinShared = SharedPreferencesUtils
						.getPhoneNumber(getActivity());
				String phoneInput = getArguments().getString("phoneNumber");

				// Goes to step 6 only when the account is confirmed and the stored number equals
				// the entered one; any other case goes to step 4.
				if ((isConfirmed && phoneinShared.equals(phoneInput)))
					((ActivationActivity) getActivity()).goToStep(6);
				else if (isConfirmed && !phoneinShared.equals(phoneInput)) {
					((ActivationActivity) getActivity()).goToStep(4);

				} else if (!isConfirmed)
					((ActivationActivity) getActivity()).goToStep(4);
			} else {
				//process errors
                ok.toggleLoader(false);
				// Example: UNAUTHORIZED or 400 means a wrong PIN, 404 shows not_found, and unknown
				// codes show the server error.
				if (result != null && !result.equals("") && result.matches("-?\\d+(\\.\\d+)?")) {
					if (Integer.parseInt(result) == 0) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.network_not_available),
								getActivity());
					} else if (Integer.parseInt(result) == Constants.UNAUTHORIZED) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.invalid_pin),
								getActivity());
					} else if (Integer.parseInt(result) == Constants.FORBIDDEN) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.missing_field),
								getActivity());
					} else if (Integer.parseInt(result) == 400) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.invalid_pin),
								getActivity());
					} else if (Integer.parseInt(result) == 404) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.not_found),
								getActivity());
					} else {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.server_fault),
								getActivity());
					}
				} else if (mOtp == null){
					GlobalUtils.showErrorDialog(
							getActivity().getString(R.string.server_fault),
							getActivity());
				} else {
					// The PIN was accepted but a later step threw, so both channels are stored as
					// off and the normal success path follows. The button code below still runs
					// after goToStep.
					SharedPreferencesUtils.setSmsEnabled(getActivity(), false);
					SharedPreferencesUtils.setPushEnabled(getActivity(), false);
					//processing success
					String phoneinShared = SharedPreferencesUtils
							.getPhoneNumber(getActivity());
					String phoneInput = getArguments().getString("phoneNumber");
	
					if ((isConfirmed && phoneinShared.equals(phoneInput)))
						((ActivationActivity) getActivity()).goToStep(6);
					else if (isConfirmed && !phoneinShared.equals(phoneInput)) {
						((ActivationActivity) getActivity()).goToStep(4);

					} else if (!isConfirmed)
						((ActivationActivity) getActivity()).goToStep(4);
				}

				// With time left, OK stays usable for another try; after the deadline only a new
				// PIN request is offered.
				if (isTimeRunning) {
					ok.setVisibility(View.VISIBLE);
					repeat.setVisibility(View.GONE);
					repeat.setEnabled(!pinInput
							.getText().toString().trim()
							.equals(""));
				} else {
					repeat.setVisibility(View.VISIBLE);
					ok.setVisibility(View.GONE);
					repeat.setEnabled(true);
				}

			}

		}

	}

	@Override
	public String getActionBarTitle() {
		// Read from resources, so the title follows the device language.
		return getString(R.string.pinVerificationFragmentActionBarTitle);
	}

}
