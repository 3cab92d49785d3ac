/*
 * Lets the user see and change the email contact tied to their account. onCreate locks the form
 * and loads the current contact through CitizenData.getEmail; a response with code 100 is kept in
 * contact and shown in the field. On submit, the kept contact decides whether the address is added
 * or changed. A successful save shows a dialog, and closing it returns the trimmed address as
 * RESULT_OK and finishes the screen. The contact field is the state that links the load step to
 * the submit step.
 */
package kz.fentabex.egov.mgov.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.model.Contact;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class ChangeMailActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {

	/**
	 * Holds the address being edited; its text is checked by validateForm and sent on submit.
	 */
	private EditText mChangeEmail;
	private ButtonWithLoader mSubmitChangeEmail;
	/**
	 * Set only by a successful load; stays null when the load fails or returns no contact, which
	 * sends submit down the addEmail path.
	 */
	private Contact contact;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mail);

		// Hardware acceleration is asked for only above JELLY_BEAN, so on API 17 and later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Setup Action Bar

		android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.title_change_email);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		mActionBar.setHomeAsUpIndicator(getResources().getDrawable(
				R.drawable.icn_android_back_arrow_1));



		mChangeEmail = (EditText) findViewById(R.id.email_edittext);
		mSubmitChangeEmail = (ButtonWithLoader) findViewById(R.id.submit_button);

		mChangeEmail.addTextChangedListener(ChangeMailActivity.this);
		mSubmitChangeEmail.setOnClickListener(this);

		// The field is empty at this point, so this call disables submit until text is typed or
		// loaded.
		validateForm();

		mChangeEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		// The form is locked while the load runs and unlocked in both callbacks, so the user
		// cannot type over the loaded value.
		getEmail();
	}

	/**
	 * Picks tempValue whenever it is set, and value otherwise. When both are set and equal, the
	 * two are the same, so tempValue wins in every case where it exists. For example, value "a@x"
	 * and tempValue "b@x" give "b@x"; value "a@x" alone gives "a@x"; neither gives "".
	 */
	private String getEmail(Contact data) {
		if (data.value != null && data.tempValue != null) {
			if (data.value.equals(data.tempValue)) {
				return data.value;
			}
			else {
				return data.tempValue;
			}
		}
		else if (data.value != null) {
			return data.value;
		}
		else if (data.tempValue != null) {
			return data.tempValue;
		}
		return "";
	}

	/**
	 * Passing false means a request is running: the field is disabled and the button shows its
	 * loader. Passing true reverses both.
	 */
	private void setEnable(boolean enable) {
		mChangeEmail.setEnabled(enable);
		mSubmitChangeEmail.toggleLoader(!enable);
	}

	private void getEmail() {
		setEnable(false);
		CitizenData.getEmail(ChangeMailActivity.this, new Response.Listener<EmailModel>() {

					@Override
					public void onResponse(EmailModel response) {
						Constants.logMessage("Email response " + (response.contact != null ? response.contact.value : null));
						// Any other code, or a missing contact, leaves the field and contact as
						// they were. The form is still unlocked below.
						if(response.responseInfo.code == 100 && response.contact != null) {
							Constants.logMessage("Email response " + response.contact.value);
							contact = response.contact;
							// setText fires afterTextChanged, so the submit button is checked
							// again against the loaded address.
							mChangeEmail.setText(getEmail(contact));
						}

						setEnable(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						setEnable(true);
						Constants.logMessage("getEmail error " + error.getMessage());

						// A failed load closes the screen once the error dialog is closed, because
						// there is no contact to edit.
						GlobalUtils.handleHttpError(ChangeMailActivity.this, error, new CustomDialog.OnCloseClickListener() {
							@Override
							public void onClick(CustomDialog dialog) {
								finish();
							}
						});
					}
				});
	}

	/**
	 * Submit is enabled only when the trimmed text is non-empty; "   " counts as empty and
	 * disables it.
	 */
	private void validateForm() {

		boolean isOneFieldEmpty = mChangeEmail.getText().toString().trim()
				.isEmpty();
		mSubmitChangeEmail.setEnabled(!isOneFieldEmpty);
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		validateForm();
	}

	@Override
	public void onClick(View view) {
		setEnable(false);
		// A missing contact or one with id 0 is sent through addEmail. Any other case goes through
		// changeEmail with the contact's id.
		if (contact == null || contact.id == 0) {
			CitizenData.addEmail(ChangeMailActivity.this, mChangeEmail.getText().toString(),
					new Response.Listener<EmailModel>() {

						@Override
						public void onResponse(EmailModel response) {

							setEnable(true);
							if (response.responseInfo.code != 100) {
								GlobalUtils.showErrorDialog(getString(R.string.error_saving_contacts), ChangeMailActivity.this);
							}
							else {
								// The field shows the address the server sent back, and onDismiss
								// returns exactly that text.
								mChangeEmail.setText(response.contact.tempValue);
								CustomDialog dialog = new CustomDialog(ChangeMailActivity.this, 2);
								dialog.setTitle(R.string.change_email_popup_title);
								dialog.setMessage(R.string.message_change_email);
								// Dismissing this dialog runs onDismiss, which ends the activity
								// with the result.
								dialog.setOnDismissListener(ChangeMailActivity.this);
								dialog.show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							setEnable(true);
							// Unlike a failed load, a failed save keeps the screen open so the
							// user can try again.
							GlobalUtils.handleHttpError(ChangeMailActivity.this, error);
						}
					});
		} else {
			CitizenData.changeEmail(ChangeMailActivity.this, contact.id, mChangeEmail.getText().toString(), new Response.Listener<EmailModel>() {

				@Override
				public void onResponse(EmailModel response) {
					setEnable(true);
					Constants.logMessage("change response ");
					if (response.responseInfo.code != 100) {
						Constants.logMessage("change response error ");
						GlobalUtils.showErrorDialog(getString(R.string.error_saving_contacts), ChangeMailActivity.this);
					}
					else {
						Constants.logMessage("change response success ");
						mChangeEmail.setText(response.contact.tempValue);
						CustomDialog dialog = new CustomDialog(ChangeMailActivity.this, 2);
						dialog.setTitle(R.string.change_email_popup_title);
						dialog.setMessage(R.string.message_change_email);
						dialog.setOnDismissListener(ChangeMailActivity.this);
						dialog.show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					setEnable(true);
					Constants.logMessage("change response onErrorResponse ");
					GlobalUtils.handleHttpError(ChangeMailActivity.this, error);
				}
			});
		}
	}

	/**
	 * Reached only through the success dialogs, so RESULT_OK always follows a save with code 100.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(ExtrasUtils.EXTRA_EMAIL, mChangeEmail.getText().toString().trim());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

}
