/*
 * Drives the P6.40 service screen in one of two modes, chosen by whether a request number came in
 * the arguments. With a number, it shows a status panel whose refresh button asks the server for
 * the jobless result and swaps in the employed or unemployed panel. Without one, it shows an
 * agreement panel and moves to the request panel once the user agrees. Meanwhile it checks the
 * social pay fact and loads the registered address, which then starts the department code and
 * social pay status lookups. Sending builds a JSON body from the stored IIN, fetches XML to sign
 * and hands it to a CertificateFragment.
 */
package kz.fentabex.egov.mgov.fragment.p640;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.GCVPData;
import kz.fentabex.egov.mgov.logic.p640.P640JoblessResponse;
import kz.fentabex.egov.mgov.logic.p640.RequestData;
import kz.fentabex.egov.mgov.model.UserPersonalDetails;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.model.gcvp.SocialPayStatusResponse;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sign-button callbacks, each of which returns the same declarant-only parameters.
 */
public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface{
	
	/**
	 * Request number from the arguments: null or empty means a new application, and anything else
	 * means an existing request to track.
	 */
	private String mRequestNumber;
	
	private TextView mRegionTextView;

	/**
	 * Registered address text shown in mRegionTextView: district and region names joined, or empty
	 * when the address is missing or its request fails.
	 */
	private String regAddress;
	/**
	 * Region code from the address response, which getDepCode sends. It changes only when the
	 * address has a region.
	 */
	private String regionCode;
	/**
	 * Results of the department, social pay status and social pay fact requests, written by their
	 * listeners as each response arrives; isSocPayFact stays null until then.
	 */
	private String departmentCode;
	private int socPayStatus;
	private Boolean isSocPayFact;
	
	/**
	 * Status panel shown for an existing request, hidden once a jobless result arrives.
	 */
	private LinearLayout mLinearLayout;
	private LinearLayout mAgreementLayout;
	private LinearLayout mRequestLayout;
	private LinearLayout mUnemployedLayout;
	private LinearLayout mEmployedLayout;
	
	private ButtonWithLoader mRequestButton;
	private ButtonWithLoader mAgreeButton;
	private ButtonWithLoader mRefreshButton;
	
	/**
	 * Builds the fragment from a ready bundle, which should carry the request number key that
	 * onCreate reads.
	 */
	public static RequestFragment newInstance(Bundle args){
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static RequestFragment newInstance(String requestNumber) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(getBundle(requestNumber));
		return fragment;
	}
	
	/**
	 * Bundle holding only the request number; a null number leads to the new-application mode.
	 */
	public static Bundle getBundle(String requestNumber) {
		Bundle args = new Bundle();
		args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
		return args;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced here, so the fragment must be created through one of the
		// newInstance factories.
		mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_service_p6_40_request, container, false);
		mRegionTextView = (TextView) root.findViewById(R.id.p6_40_region_text_view);
		
		mLinearLayout = (LinearLayout) root.findViewById(R.id.P6_40_linear_layout);
		mAgreementLayout = (LinearLayout) root.findViewById(R.id.P6_40_agreement_layout);
		mRequestLayout = (LinearLayout) root.findViewById(R.id.P6_40_request_layout);
		mUnemployedLayout = (LinearLayout) root.findViewById(R.id.P6_40_unemployed_layout);
		mEmployedLayout = (LinearLayout) root.findViewById(R.id.P6_40_employed_layout);
		
		mRequestButton = (ButtonWithLoader) root.findViewById(R.id.send_request);
		mAgreeButton = (ButtonWithLoader) root.findViewById(R.id.agree_button);
		mRefreshButton = (ButtonWithLoader) root.findViewById(R.id.refresh_button);

		mRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendRequest();
			}
		});
		
		mAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAgreementLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
			}
		});

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getJoblessResult();
			}
		});
		
		
		// A number such as "123" shows the status panel, while null or "" shows the agreement
		// panel and starts the background lookups.
		if(StringUtils.isNotEmpty(mRequestNumber)) {
			mLinearLayout.setVisibility(View.VISIBLE);
			mAgreementLayout.setVisibility(View.GONE);

		} else {
			mAgreementLayout.setVisibility(View.VISIBLE);
			// Both calls are asynchronous and run side by side; the department code and pay status
			// lookups wait for the address response.
			checkSocPayFact();
			requestUserAddress();

		}
		
		return root;
	}
	
	/**
	 * Check SocPayFact presence for current IIN
	 */
	private void checkSocPayFact() {
		// Passes the current time in milliseconds along with the service prefix and IIN.
		GCVPData.getSocPayFact(getActivity(), getServicePrefix(), getIIN(), new Date().getTime(),
				new Response.Listener<Boolean>() {

					@Override
					public void onResponse(Boolean response) {

						// Skips the update when the fragment is no longer attached, since the
						// response can arrive after the screen is gone.
						if (getActivity() == null)
							return;

						isSocPayFact = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						// Closing the HTTP error dialog finishes the host activity; a generic
						// server-fault dialog is shown as well.
						GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
							@Override
							public void onClick(CustomDialog dialog) {
								getActivity().finish();
							}
						});
						GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
					}
				});
	}
	
	/**
	 * getting departmentCode
	 */
	private void getDepCode() {
		// Sends regionCode as it stands at call time; requestUserAddress sets it just before
		// calling this when a region is present.
		GCVPData.getDepartmentCode(getActivity(), getServicePrefix(), regionCode, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (getActivity() == null)
					return;
				departmentCode = response;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						getActivity().finish();
					}
				});
				GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
			}
		});
	}
	
	/**
	 * получение соц статуса
	 */
	private void getSocPayStatus() {
		GCVPData.getSocPayStatus(getActivity(), getServicePrefix(), getIIN(), new Response.Listener<SocialPayStatusResponse>() {
			@Override
			public void onResponse(SocialPayStatusResponse response) {
				if (getActivity() == null) return;
				// Keeps only the numeric status from the response.
				socPayStatus = response.getStatus();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						getActivity().finish();
					}
				});
				GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
			}
		});
	}
	
	/**
	 * проверка результата о трудоустройстве
	 */
	private void getJoblessResult() {
		RequestData.getJoblessResult(getActivity(), mRequestNumber, new Response.Listener<P640JoblessResponse>() {
			@Override
			public void onResponse(P640JoblessResponse response) {
				if (getActivity() == null) return;
				// A null response leaves the status panel and both result panels unchanged.
				if (response != null) {
					mLinearLayout.setVisibility(View.GONE);
					if (response.isUnemployed()) {
						mUnemployedLayout.setVisibility(View.VISIBLE);
						mEmployedLayout.setVisibility(View.GONE);
					} else {
						mUnemployedLayout.setVisibility(View.GONE);
						mEmployedLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				// Unlike the lookups above, a failure here only shows a dialog and keeps the
				// screen open, so refresh can be tried again.
				GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
			}
		});
	}
	
	/**
	 * Request to get user address from server
	 */
	private void requestUserAddress() {


		AccountData.getUserAddress(getActivity(), ServicePrefixEnum.P6_40.get(),
				new Response.Listener<UserPersonalDetails>() {
					@Override
					public void onResponse(UserPersonalDetails response) {

						// A missing link anywhere down to registryAddress leaves an empty address,
						// skips the follow-up lookups and leaves the region text unchanged.
						if (response == null || response.info == null || response.info.person == null || response.info.person.registryAddress == null) {
							regAddress = "";
							return;
						}
						regAddress = "";
						if (response.info.person.registryAddress.district != null)
							regAddress = response.info.person.registryAddress.district.name;

						// Joins the names: district A and region B give "A, B", region B alone
						// gives "B", and district A alone stays "A".
						if (response.info.person.registryAddress.region != null) {
							regionCode = response.info.person.registryAddress.region.code;
							regAddress = (StringUtils.isEmpty(regAddress) ? "" : regAddress + ", ") + response.info.person.registryAddress.region.name;
						}
						// Started only here because the department lookup needs the region code
						// from this response.
						getDepCode();
						getSocPayStatus();
						mRegionTextView.setText(regAddress);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure no follow-up lookups run and the region text keeps its layout
						// value.
						regAddress = "";
					}
				});
	}
	
	/**
	 * sending the request
	 */
	private void sendRequest() {
		JSONObject json = new JSONObject();
		try {
			// The same IIN fills both keys; a JSONException is only printed, and whatever was put
			// so far is still sent.
			json.put("declarantUin", getIIN());
			json.put("iin", getIIN());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		signByCertificate(json);

	}
	
	/**
	 * Requests the XML to sign for the given parameters and opens the certificate screen with it
	 *
	 * @param params Request parameters
	 */
	public void signByCertificate(JSONObject params) {
		// The loader stays on until either listener turns it off.
		mRequestButton.toggleLoader(true);
		// Posts to the P6.40 xml-jobless endpoint under the services base path.
		CertificateData.getXML(getContext(), params, getServicePrefix(),
				UrlEnum.SERVICES_BASE_PATH.get() + "/P6.40/rest/app/xml-jobless",
				new Response.Listener<XmlTimestamp>() {
					@Override
					public void onResponse(XmlTimestamp response) {
						mRequestButton.toggleLoader(false);
						// Replaces the container and adds the transaction to the back stack, so
						// Back returns here; the cast requires the context to be an
						// AppCompatActivity.
						CertificateFragment fragment = CertificateFragment.newInstance(response, getServicePrefix(), getActionBarTitle(), getIIN());
						((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment)
								.addToBackStack(null)
								.commit();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestButton.toggleLoader(false);
						// Reports the error through the two-argument handler, which gets no close
						// callback, so the screen stays open.
						GlobalUtils.handleHttpError(getContext(), error);
					}
				});
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.P6_40.get();
	}
	
	@Override
	public void onStart() {
		// The host must be a BaseServiceActivity for the cast below; the header is shown each time
		// the fragment starts.
		super.onStart();
		( (BaseServiceActivity) getActivity() ).showHeader(true);
	}

	@Override
	public JSONObject getParamsForEDS() {
		// All three signing callbacks return a fresh object with declarantUin only, unlike
		// sendRequest, which adds iin as well.
		JSONObject json = getRequestParams();
		return json;
	}

	@Override
	public JSONObject getParamsForMSign() {
		JSONObject json = getRequestParams();
		return json;
	}

	@Override
	public JSONObject getParamsForOTP() {
		JSONObject json = getRequestParams();
		return json;
	}

	@Override
	public String getIIN() {
		// Read from shared preferences through the activity, so it needs the fragment attached.
		return SharedPreferencesUtils.getIin(getActivity());
	}

	private JSONObject getRequestParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("declarantUin", getIIN());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
