/*
 * Lets the user type a 12-character identifier, look it up as a person or an organization, and see
 * the found name, with the sign button enabled only after a successful lookup. A text watcher
 * drives each step. Every edit either resets the button and the name, or sends the value to
 * getPerson or findOrganization, chosen by its fifth digit. Both lookups remember the text they
 * sent and drop any reply that arrives after the field has changed. The signing component then
 * calls the getParamsFor methods, which all build the same body from the stored declarant IIN and
 * the typed value.
 */
package kz.fentabex.egov.mgov.fragment.p3301;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements
    ButtonSignService.ButtonSignServiceInterface {

  private EditText iinEditText;
  private ButtonSignService signButton;
  /**
   * Holds the looked-up name of the person or organization; it is hidden whenever the field is not
   * exactly 12 characters long.
   */
  private TextView description;

  public static RequestFragment newInstance(Bundle bundle) {
    RequestFragment fragment = new RequestFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public static RequestFragment newInstance() {
    return new RequestFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_service_33_01_request, container,
        false);

    iinEditText = (EditText) view.findViewById(R.id.iin_edittext);
    signButton = (ButtonSignService) view.findViewById(R.id.request_button);
    // Registers this fragment with the sign button, so the button can call back into
    // getParamsForEDS, getParamsForMSign and getParamsForOTP when signing.
    signButton.setCallback(this, getServicePrefix(), getActionBarTitle());
    description = (TextView) view.findViewById(R.id.description);
    iinEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A lookup starts only when the text is exactly 12 characters long. The button keeps its
        // current state until the reply arrives, so the result decides whether signing is allowed.
        if (iinEditText.getText().toString().length() == 12) {
          if (isIin(iinEditText.getText().toString())) {
            getPerson();
          } else {
            findOrganization();
          }
        } else {
          signButton.setEnabled(false);
          description.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    return view;
  }

  @Override
  public String getServicePrefix() {
    return ServicePrefixEnum.P33_01.get();
  }

  @Override
  public JSONObject getParamsForEDS() {
    JSONObject body = new JSONObject();
    try {
      body.put("bin", "");
      // declarantUin is the IIN stored in preferences for the signed-in user, while iinBin is
      // whatever is in the field at signing time.
      body.put("declarantUin", getIIN());
      body.put("iinBin", iinEditText.getText().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }

  @Override
  public JSONObject getParamsForMSign() {
    // MSign and OTP signing send the same body as EDS signing.
    return getParamsForEDS();
  }

  @Override
  public JSONObject getParamsForOTP() {
    return getParamsForEDS();
  }

  @Override
  public String getIIN() {
    return SharedPreferencesUtils.getIin(getActivity());
  }

  // The fifth digit of an IIN is at most 3; a BIN has a higher value there
  private boolean isIin(String iin) {
    // Takes the single character at index 4. For the text "000050000000" that character is 5,
    // which is above 3, so findOrganization is used instead of getPerson.
    int sh = Integer.parseInt(iin.substring(4, 5));

    return sh <= 3;
  }

  private void findOrganization() {
    // The text is captured at request time so the reply can be compared with the field's contents
    // when it arrives.
    final String requestedIin = iinEditText.getText().toString();
    UserData.getOrganization(getActivity(), getServicePrefix(),
        requestedIin, new Response.Listener<Organization>() {
          @Override
          public void onResponse(Organization response) {
            iinEditText.setEnabled(true);
            // If the user has edited the field since the request, the reply belongs to a stale
            // value and is ignored, so an older answer cannot enable signing for newer text.
            if (!requestedIin.equals(iinEditText.getText().toString())) {
              return;
            }
            // A null bin means no organization was found. The reply's status description is shown
            // in a dialog and signing stays off.
            if (response.bin == null) {
              signButton.setEnabled(false);
              description.setVisibility(View.GONE);
              CustomDialog dialog = new CustomDialog(getActivity(), 2);
              dialog.setTitle("Сообщение");
              dialog.setMessage(response.status.description.toString());
              dialog.show();
            } else {
              description.setVisibility(View.VISIBLE);
              description.setText(response.getFullName());
              signButton.setEnabled(true);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            signButton.setEnabled(false);
            iinEditText.setEnabled(true);
            // A 404 is reported as data not found; any other failure goes to the shared HTTP error
            // handler.
            if (error.networkResponse != null &&
                error.networkResponse.statusCode == 404) {
              GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404),
                  getActivity());
            } else {
              GlobalUtils.handleHttpError(getActivity(), error);
            }
          }
        });
  }

  private void getPerson() {
    final String requestedIin = iinEditText.getText().toString();
    UserData.getPersons(getContext(),
        ServicePrefixEnum.P33_01.get(), requestedIin,
        new Response.Listener<PersonShort>() {
          @Override
          public void onResponse(PersonShort response) {
            iinEditText.setEnabled(true);
            if (!requestedIin.equals(iinEditText.getText().toString())) {
              return;
            }
            // A reply without an iin leaves the button disabled but does not change whether the
            // description is shown.
            if (response != null && response.iin != null) {
              description.setVisibility(View.VISIBLE);
              // Each name part that is present is followed by a space, and missing parts are
              // skipped. For example, last name "A", first name "B" and no middle name give "A B
              // ".
              String fullName = (response.name.lastName == null ? "" : response.name.lastName + " ") +
                  (response.name.firstName == null ? "" : response.name.firstName + " ") +
                  (response.name.middleName == null ? "" : response.name.middleName + " ");
              description.setText(fullName);
              signButton.setEnabled(true);
            } else {
              signButton.setEnabled(false);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            signButton.setEnabled(false);
            description.setVisibility(View.GONE);
            iinEditText.setEnabled(true);
            if (error.networkResponse != null &&
                error.networkResponse.statusCode == 404) {
              GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404),
                  getActivity());
            } else {
              GlobalUtils.handleHttpError(getActivity(), error);
            }
          }
        });
  }
}
