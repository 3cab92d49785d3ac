/*
 * Shows one phone number's signing-certificate details (the number, validity period and alias) and
 * lets the user run two server actions on that certificate: unblocking its PIN and renaming its
 * alias. newInstance stores the certificate and number in the arguments bundle, onCreate reads
 * them back into fields, and onCreateView fills the layout from those fields, so both must be
 * present before the view is built. Both actions send mCertificatesInfo.body through AccountData
 * with Volley success and error listeners. While a request runs, the button that started it shows
 * its loader and the other button is disabled, and both callbacks undo this.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.CertificateInformation;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class PhoneNumberMsignInformationFragment extends BaseFragment implements View.OnClickListener {

    private TextView mAlias;
    private CertificateInformation mCertificatesInfo;
    private ButtonWithLoader mUnlockPinButton;
    private ButtonWithLoader mChangeAliasButton;
    private String mPhoneInfo;

    /**
     * The caller's own bundle is filled and attached, not a new one, so any extras already in args
     * stay next to these two keys.
     */
    public static PhoneNumberMsignInformationFragment newInstance(Bundle args, String PhoneNumber, CertificateInformation certificatesInfo) {
        PhoneNumberMsignInformationFragment fragment = new PhoneNumberMsignInformationFragment();
        args.putSerializable(ExtrasUtils.EXTRA_PHONENUMBER_CERTIFICATES, certificatesInfo);
        args.putString(ExtrasUtils.EXTRA_PHONE_NUMBER, PhoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCertificatesInfo = (CertificateInformation) args.getSerializable(ExtrasUtils.EXTRA_PHONENUMBER_CERTIFICATES);
        mPhoneInfo = args.getString(ExtrasUtils.EXTRA_PHONE_NUMBER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msign_phonenumbercertificates, container, false);
        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        phoneNumber.setText(mPhoneInfo);
        TextView phoneNumberValidateFeild = (TextView) view.findViewById(R.id.validate_field);
        // Joined with single spaces, for example validate_from, then the start date, then
        // validate_till, then the end date.
        String validateString = getString(R.string.validate_from) + " " + mCertificatesInfo.getStartDate() + " " + getString(R.string.validate_till) + " " + mCertificatesInfo.getEndDate();
        phoneNumberValidateFeild.setText(validateString);
        mAlias = (TextView) view.findViewById(R.id.alias_name);
        // Kept in a field because SaveChanges writes the new alias here after the server accepts
        // it.
        mAlias.setText(mCertificatesInfo.alias);

        mUnlockPinButton = (ButtonWithLoader) view.findViewById(R.id.unlockPinButton);
        mUnlockPinButton.setOnClickListener(this);
        mChangeAliasButton = (ButtonWithLoader) view.findViewById(R.id.changeAliasButton);
        mChangeAliasButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A click from any other view id matches no case and does nothing.
        switch (view.getId()){
            case R.id.unlockPinButton:
                UnblockPinRequest();
                break;
            case R.id.changeAliasButton:
                ChangeAliasRequest();
                break;
        }
    }

    private void ChangeAliasRequest() {
        // A new dialog is built on every click, so the alias field starts empty each time it
        // opens.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog_msign_change_alias);
        dialog.setTitle(getString(R.string.change_alias_title));
        ButtonWithLoader mSaveButton = (ButtonWithLoader) dialog.findViewById(R.id.buttonSave);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when Save is pressed and is sent as typed, even if it is empty.
                String newAlias = ((EditText) dialog.findViewById(R.id.new_alias_text_view)).getText().toString();
                ButtonWithLoader cancelButton = (ButtonWithLoader) dialog.findViewById(R.id.buttonCancel);
                // This is the same button that mSaveButton holds, found again through the dialog
                // so the listener does not need the outer local.
                ButtonWithLoader saveButton = (ButtonWithLoader) dialog.findViewById(R.id.buttonSave);
                SaveChanges(newAlias, cancelButton, saveButton, dialog);
            }
        });

        ButtonWithLoader mCancelButton = (ButtonWithLoader) dialog.findViewById(R.id.buttonCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the save loader and disables Cancel for the length of the request, then restores both
     * in each callback.
     */
    private void SaveChanges(final String newAlias,final ButtonWithLoader cancelButton, final ButtonWithLoader saveButton, final Dialog dialog){
        saveButton.toggleLoader(true);
        cancelButton.setEnabled(false);
        AccountData.ChangeAlias(getActivity(), mCertificatesInfo.body, newAlias, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo certificateInformations) {
                saveButton.toggleLoader(false);
                cancelButton.setEnabled(true);
                // The dialog closes and the label takes the locally typed alias; the response
                // object itself is not read.
                dialog.dismiss();
                mAlias.setText(newAlias);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog stays open with the typed text, so the user can press Save
                // again.
                GlobalUtils.showErrorDialog(getString(R.string.change_alias_save_button), getString(R.string.tech_error), getActivity());
                saveButton.toggleLoader(false);
                cancelButton.setEnabled(true);
            }
        });
    }

    private void UnblockPinRequest() {
        // Only the change-alias button is disabled; the unlock button's loader state is the sole
        // feedback on the pressed button.
        mUnlockPinButton.toggleLoader(true);
        mChangeAliasButton.setEnabled(false);
        AccountData.UnlockPinCode(getActivity(), mCertificatesInfo.body, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo certificateInformations) {
                // The success message also goes through showErrorDialog, with the
                // pin_unlocked_success text as its body.
                GlobalUtils.showErrorDialog(getString(R.string.pin_unlocked_title), getString(R.string.pin_unlocked_success), getActivity());
                mUnlockPinButton.toggleLoader(false);
                mChangeAliasButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.showErrorDialog(getString(R.string.pin_unlocked_title), getString(R.string.pin_unlocked_error), getActivity());
                mUnlockPinButton.toggleLoader(false);
                mChangeAliasButton.setEnabled(true);
            }
        });
    }
}
