/*
 * Asks the user to confirm the phone number stored in shared preferences before a one-time PIN is
 * requested for it. Yes starts a GeneratePin task, which calls OtpUtils.GeneratePin in the
 * background with the stored IIN, number and token. In onPostExecute its string result either
 * moves ActivationActivity to step 5 or shows an error dialog. No skips the request and sends the
 * activity to step 3. The generatePin field holds the latest task so that onStop can cancel it.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.OtpUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ConfirmPhoneNumberFragment extends BaseFragment {

    /**
     * Starts as a task that has not been executed, so onStop can call cancel even when Yes was
     * never pressed; each click replaces it with a fresh task.
     */
    private GeneratePin generatePin = new GeneratePin();
    private ButtonWithLoader btYES;
    private Button btNO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mobile_verification, container, false);

        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(SharedPreferencesUtils.getMsisdn(getActivity()));

        btYES = (ButtonWithLoader) view.findViewById(R.id.btnYES);
        btYES.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // No stays disabled while the request runs. handleResult re-enables it when the
                    // request fails.
                    btYES.toggleLoader(true);
                    btNO.setEnabled(false);
                    generatePin = new GeneratePin();        // AsyncTask cannot be reused
                    generatePin.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btNO = (Button) view.findViewById(R.id.btnNO);
        btNO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling Yes keeps a PIN request from starting while the activity moves on to
                // step 3.
                btYES.setEnabled(false);
                ((ActivationActivity) getActivity()).goToStep(3);
            }
        });

        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.mobileVerificationFragmentActionBarTitle);
    }

    @Override
    public void onStop() {
        // Cancelling means onPostExecute is not called once the fragment has stopped, so
        // handleResult does not run against the stopped fragment. A task that was never executed
        // is simply marked cancelled.
        generatePin.cancel(true);
        super.onStop();
    }

    private class GeneratePin extends AsyncTask<String, Void, String> {

        /**
         * The result stays empty when the request succeeds. It becomes "0" when there is no
         * network, and it holds the exception message when the request throws, which handleResult
         * treats as a status code when it is numeric and which may be null.
         */
        String result = "";

        @Override
        protected String doInBackground(String... params) {
            return requestPin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestPin(String... params) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                result = "0";
                return result;
            }

            try {
                String mobileNumber = SharedPreferencesUtils.getMsisdn(getActivity());
                String authToken = SharedPreferencesUtils.getToken(getActivity());
                String iin = SharedPreferencesUtils.getIin(getActivity());

                OtpUtils.GeneratePin(getActivity(), iin, mobileNumber, authToken);
            } catch (Exception ex) {
                result = ex.getMessage();
            }

            return result;
        }

        protected void handleResult(String result) {
            // Only the empty string counts as success. A null result, as from an exception without
            // a message, falls through to the server fault dialog.
            if (result != null && result.equals("")) {
                ((ActivationActivity) getActivity()).goToStep(5);
            } else {
                // stop the loader on the confirm button
                btYES.toggleLoader(false);
                btNO.setEnabled(true);
                // Numeric results map to messages. 0, which is set when there is no network, gives
                // network_not_available, and Constants.FORBIDDEN gives missing_fields. 404 or 400
                // returns to step 2 and then shows operator_not_found, 417 gives failed_sms, and
                // any other number gives server_fault. For example, a message of "404" goes back
                // to step 2 before the dialog appears.
                if (result != null && result.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(result) == 0)
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    else if (Integer.parseInt(result) == Constants.FORBIDDEN)
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_fields), getActivity());
                    else if (Integer.parseInt(result) == 404 || Integer.parseInt(result) == 400) {
                        ((ActivationActivity) getActivity()).goToStep(2);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.operator_not_found), getActivity());
                    } else if (Integer.parseInt(result) == 417)
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.failed_sms), getActivity());
                    else
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }
}
