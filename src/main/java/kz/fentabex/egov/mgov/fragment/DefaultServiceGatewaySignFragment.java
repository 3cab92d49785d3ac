/*
 * Shows a transaction-completion page in a WebView while repeatedly polling the request's state
 * for the service prefix. Once the state reports PAID, it writes the request number and declarant
 * ID into the stored request body and opens a dialog for choosing a signing method. The dialog is
 * filled from server-supplied verification types and leads to one of three paths: an SMS one-time
 * code, a certificate XML handed to a certificate fragment, or a phone signature chosen by phone
 * number and certificate. The OTP and phone paths end by fetching the request state and replacing
 * the container with a pay-detail fragment. Polling reposts through the shared handler field,
 * which onDestroyView sets to null to end the loop.
 */
package kz.fentabex.egov.mgov.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.adapters.SignatureAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.MSignData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceOTPData;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.GenOTPResponse;
import kz.fentabex.egov.mgov.model.OTPResponse;
import kz.fentabex.egov.mgov.model.Phone;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.UserPhones;
import kz.fentabex.egov.mgov.model.VerificationTypes;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is enabled on the WebView in onCreateView, so the lint warning is suppressed for the
 * class; the adapter interface lets SignatureAdapter call back into onInfoClick.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DefaultServiceGatewaySignFragment extends BaseFragment implements SignatureAdapter.SignatureAdapterInterface {

	/**
	 * Argument key for the request body, which is stored as a JSON string because a Bundle cannot
	 * hold a JSONObject and is parsed back in onCreate.
	 */
	private static final String EXTRA_PAYMENT_REQUEST_BODY = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_PAYMENT_REQUEST_BODY";

	/**
	 * Values that createList and onInfoClick compare list items against with equals: EDS selects
	 * certificate signing, OTP the SMS code and M_EDS the phone signature.
	 */
	private static final String EDS = "EDS";
	private static final String OTP = "OTP";
	private static final String M_EDS = "M_EDS";


	/**
	 * Set from the PAID state in the polling callback and passed to the certificate fragment; it
	 * is null until that state arrives.
	 */
	private String mDeclarantId;
	private ProgressBar mProgressBar;
	private Transaction mTransaction;
	/**
	 * Reassigned on every polling run to the most recently issued state request.
	 */
	private MgovRequest<?> pollingRequest;
	private String mServicePrefix;
	private ProgressDialog mWaitingProgressDialog;
	/**
	 * Signing-method dialog, rebuilt by each openDialog call and reused by the OTP, info and phone
	 * paths to show loading, help text and lists.
	 */
	private CustomDialog mRequestTypes;
	/**
	 * Sent by the OTP, certificate and phone signing calls; it stays null if parsing the argument
	 * fails in onCreate.
	 */
	private JSONObject mRequestBody;
	private WebView mWebView;

	/**
	 * requestBody must be non-null, since its toString is stored in the arguments.
	 */
	public static DefaultServiceGatewaySignFragment newInstance(Transaction transaction, String servicePrefix, JSONObject requestBody) {
		DefaultServiceGatewaySignFragment f = new DefaultServiceGatewaySignFragment();

		Bundle args = new Bundle();
		args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION, transaction);
		args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
		args.putString(EXTRA_PAYMENT_REQUEST_BODY, requestBody.toString());
		f.setArguments(args);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transaction argument must be present, because the log line below dereferences it.
		mTransaction = (Transaction) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION);
		mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
		Constants.logMessage("transaction  = " + mTransaction.transactionCompletingUrl);
		try {
			// Rebuilds the JSONObject from the string saved by newInstance; a parse failure is
			// only printed.
			mRequestBody = new JSONObject(getArguments().getString(EXTRA_PAYMENT_REQUEST_BODY));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The host activity must be a BasePaymentActivity, otherwise these casts throw; it is
		// marked as paid and given the service prefix as its ID.
		Log.v("PREFIX", mServicePrefix);
		((BasePaymentActivity) getActivity()).setIsPaid(true);
		((BasePaymentActivity) getActivity()).setServiceID(mServicePrefix);
		// Needed for onOptionsItemSelected to receive the home item.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((BasePaymentActivity) getActivity()).setIsPaid(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		((BasePaymentActivity) getActivity()).showHeader(false);
		// The header hidden above is shown again in onDestroyView.
		View view = inflater.inflate(R.layout.fragment_web_view_sign, container, false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);

		// Eight values give an x and a y radius for each of the four corners, 5 px each.
		float[] radii = { 5, 5, 5, 5, 5, 5, 5, 5 };

		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));

		// ProgressBar sets the drawable level from progress, and the ClipDrawable reveals that
		// share from the left; for example, progress 40 of 100 sets level 4000 of 10000, so the
		// left 40% of the rounded shape shows.
		ClipDrawable progressDrawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		mProgressBar.setProgressDrawable(progressDrawable);

		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The bar is made visible again only while loading and when it was hidden, so each
				// new page load brings it back.
				if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
				}
				mProgressBar.setProgress(progress);
				if (progress == 100) {
					// Hiding is delayed 250 ms at 100 so the full bar is briefly visible before it
					// disappears.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(ProgressBar.GONE);
						}
					}, 250);
				}
			}
		});
		// Without a transaction the page is not loaded and the missing URL is only logged.
		if (mTransaction != null) {
			mWebView.loadUrl(mTransaction.transactionCompletingUrl);
			Log.v(DefaultServiceGatewaySignFragment.class.toString(), mTransaction.transactionCompletingUrl);
		} else {
			Log.e(DefaultServiceGatewaySignFragment.class.toString(), "Transaction url is empty");
		}
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_DOWN is handled; Back walks the page history and consumes the key,
				// otherwise false lets the activity handle Back.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) v;

					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
						break;
					}
				}

				return false;
			}
		});

		return view;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The keyboard is hidden for the focused view before the back press is delegated to the
		// activity.
		if (item.getItemId() == android.R.id.home) {
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			getActivity().onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only SSL error handling is overridden; every certificate error shows a dialog, and both ways
	 * of closing it cancel the load.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
			// Dialog constructed with style argument 1; the default message stays the generic
			// certificate error.
			final CustomDialog dialog = new CustomDialog(getActivity(), 1);
			String message = getString(R.string.cert_error);

			// Gets primary SSL problem
			int primaryError = error.getPrimaryError();

			// Maps the primary error to a specific message, for example SSL_EXPIRED to
			// cert_has_expired; other codes keep the generic text.
			switch (primaryError) {
			case SslError.SSL_NOTYETVALID:
				message = getString(R.string.cert_not_valid);
				break;

			case SslError.SSL_EXPIRED:
				message = getString(R.string.cert_has_expired);
				break;

			case SslError.SSL_IDMISMATCH:
				message = getString(R.string.cert_hostname_mismatch);
				break;

			case SslError.SSL_UNTRUSTED:
				message = getString(R.string.cert_not_trusted);
				break;

			default:
				break;
			}

			dialog.setTitle(getString(R.string.cert_error));
			dialog.setMessage(message);
			// Neither OK nor cancel calls proceed, so a page with a certificate error does not
			// continue loading.
			dialog.setOnOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sslHandler.cancel();
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sslHandler.cancel();
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onDestroyView clears the handler, so a recreated view gets a new one before polling
		// restarts.
		if (handler == null) {
			handler = new Handler();
		}
		// Starts the state polling loop as soon as the view exists.
		handler.post(pollRequestState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the page, cancels queued Volley requests tagged with the service prefix, and
		// clears the handler so the polling callbacks' null checks stop reposting.
		mWebView.stopLoading();
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
		handler = null;
		((BasePaymentActivity) getActivity()).showHeader(true);
	}

	/**
	 * Each run requests the state of the transaction's request number; any non-PAID response or
	 * error posts this runnable again right away, so polling continues until PAID or until the
	 * handler is cleared.
	 */
	Runnable pollRequestState = new Runnable() {
		@Override
		public void run() {
			pollingRequest = ServiceRequestData.getState(getActivity(), mServicePrefix, mTransaction.requestNumber, new Response.Listener<RequestState>() {
				@Override
				public void onResponse(final RequestState state) {
					if (state.getStatus() == RequestStatus.PAID) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								try {
									// Replaces any existing requestNumber and declarantUin in the
									// body with the transaction's number and the state's declarant
									// ID, which all later signing calls send.
									mRequestBody.remove("requestNumber");
									mRequestBody.remove("declarantUin");
									mRequestBody.put("requestNumber", mTransaction.requestNumber);
									mRequestBody.put("declarantUin", state.getDeclarantIdentificationNumber());
									mDeclarantId = state.getDeclarantIdentificationNumber();
									openDialog();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						// While the paused flag is set, the dialog step goes into pendingRunnables
						// instead of the handler.
						if (paused) {
							pendingRunnables.add(r);
                        } else {
                            handler.post(r);
                        }
					} else {
						// A null handler means the view was destroyed, so the loop ends here.
						if (handler != null) {
							handler.post(pollRequestState);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (handler != null) {
						handler.post(pollRequestState);
					}
				}
			});
		}
	};

	/**
	 * Created with the fragment and recreated in onViewCreated after onDestroyView clears it.
	 */
	private Handler handler = new Handler();

	/**
	 * Replaces the selection dialog's content with help text: M_EDS gets the mobile-signature help
	 * and every other type the general help; the close button reopens a fresh selection dialog via
	 * openDialog.
	 */
	@Override
	public void onInfoClick(String type) {
		mRequestTypes.clearContentView();
		mRequestTypes.setTitle(R.string.title_eds_instruction);
		if(type.equals(OTP)) {
			mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
		} else if(type.equals(EDS)) {
			mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
		} else if(type.equals(M_EDS)) {
			mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help_msign)));
		} else {
			mRequestTypes.setMessage(Html.fromHtml(getActivity().getString(R.string.signatures_help)));
		}
		mRequestTypes.setCloseButtonLabel(R.string.title_button_back);
		mRequestTypes.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
			@Override
			public void onClick(CustomDialog d) {
				d.dismiss();
				openDialog();
			}
		});
	}

	/**
	 * Verification types are requested only once the dialog is shown, with the loading indicator
	 * on; an error closes the dialog and reports through handleHttpError.
	 */
	public void openDialog() {
		mRequestTypes = new CustomDialog(getActivity(), 2);
		mRequestTypes.setTitle(getActivity().getString(R.string.title_choose_signing));
		mRequestTypes.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mRequestTypes.toggleDataLoading(true);
				CertificateData.getVerificationTypes(getActivity(), mServicePrefix, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VerificationTypes>() {
					@Override
					public void onResponse(VerificationTypes response) {
						mRequestTypes.toggleDataLoading(false);
						createList(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestTypes.toggleDataLoading(false);
						mRequestTypes.dismiss();
						GlobalUtils.handleHttpError(getActivity(), error);
					}
				});
			}
		});
		mRequestTypes.show();
	}

	private void createList(VerificationTypes verificationTypes) {
		// Only the EDS choice dismisses the dialog at once; OTP and M_EDS keep it open so it can
		// show loading and then the next step.
		mRequestTypes.setItems(new SignatureAdapter(getActivity(), this, verificationTypes), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position).equals(OTP)) {
					signByOTP();
				} else if (parent.getItemAtPosition(position).equals(EDS)) {
					signByCertificate();
					mRequestTypes.dismiss();
				} else if (parent.getItemAtPosition(position).equals(M_EDS)) {
					getPhoneNumbers();
				}
			}
		});
	}

	/**
	 * Asks the server to generate a code for the request body; the selection dialog shows loading
	 * and a progress dialog covers the call.
	 */
	public void signByOTP() {
		mRequestTypes.toggleDataLoading(true);
		mRequestTypes.clearContentView();
		mWaitingProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
		
		ServiceOTPData.genOTP(getActivity(), mRequestBody, mServicePrefix, new Response.Listener<GenOTPResponse>() {
			@Override
			public void onResponse(GenOTPResponse response) {
				mWaitingProgressDialog.dismiss();
				inputScreen();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitingProgressDialog.dismiss();
				// A 204 status reaching the error listener is handled like success and leads to
				// code entry; any other error closes the dialog and is reported.
				if (error.networkResponse != null && error.networkResponse.statusCode == 204) {
					inputScreen();
				} else {
					mRequestTypes.toggleDataLoading(false);
					mRequestTypes.dismiss();
					GlobalUtils.handleHttpError(getActivity(), error);
				}
			}
		});
	}

	/**
	 * The selection dialog must be closed before the code-entry dialog opens.
	 */
	private void inputScreen() {
		mRequestTypes.toggleDataLoading(false);
		mRequestTypes.dismiss();
		inputSMSCodeScreen();
	}

	private void inputSMSCodeScreen() {
		// Uses the password-input layout, whose etPassword field holds the typed code.
		final CustomDialog dialog = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input);
		dialog.setTitle(R.string.otp_service_code_dialog_title);
		dialog.setMessage(R.string.service_otp_code);
		dialog.setCloseButtonLabel(R.string.title_continue);
		// Continue sends the typed code with the body; on success the state for the returned
		// request number is fetched and the pay-detail screen opens, while any failure closes the
		// dialog and is reported.
		dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
			@Override
			public void onClick(final CustomDialog dialog) {
				dialog.toggleDataLoading(true);
				EditText inputCode = (EditText) dialog.findViewById(R.id.etPassword);
				ServiceOTPData.sendOTP(getActivity(), inputCode.getText().toString(), mRequestBody, mServicePrefix, new Response.Listener<OTPResponse>() {
					@Override
					public void onResponse(OTPResponse response) {
						final String requestNumber = response.requestNumber;
						ServiceRequestData.getState(getActivity(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
							@Override
							public void onResponse(RequestState response) {
								dialog.toggleDataLoading(false);
								dialog.dismiss();
								changeToPayDetail(response, requestNumber);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError error) {
								dialog.toggleDataLoading(false);
								dialog.dismiss();
								GlobalUtils.handleHttpError(getActivity(), error);
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						dialog.toggleDataLoading(false);
						dialog.dismiss();
						GlobalUtils.handleHttpError(getActivity(), error);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Adds the replacement to the back stack so Back returns to this fragment; requestState can be
	 * null when called from getRequestState's error path.
	 */
	private void changeToPayDetail(RequestState requestState, String requestNumber) {
		DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(requestState, requestNumber, mServicePrefix);
		((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	/**
	 * Fetches XML with a timestamp for the request body and opens the certificate fragment with
	 * it, the prefix, this fragment's title and the declarant ID.
	 */
	public void signByCertificate() {
		mWaitingProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

		CertificateData.getXML(getActivity(), mRequestBody, mServicePrefix, new Response.Listener<XmlTimestamp>() {
			@Override
			public void onResponse(XmlTimestamp response) {
				mWaitingProgressDialog.dismiss();

				DefaultCertificateFragment fragment = DefaultCertificateFragment.newInstance(response, mServicePrefix, getActionBarTitle(), mDeclarantId);
				getActivity().getSupportFragmentManager().beginTransaction().
						replace(R.id.container, fragment).addToBackStack(null).commit();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitingProgressDialog.dismiss();
				GlobalUtils.handleHttpError(getActivity(), error);
			}
		});
	}

	/**
	 * Used as the title handed to the certificate fragment.
	 */
	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_button_back);
	}

	/**
	 * Reuses the selection dialog to list the user's phones; tapping one moves to that phone's
	 * certificate list in the same dialog.
	 */
	private void getPhoneNumbers() {
		mRequestTypes.clearContentView();
		mRequestTypes.toggleDataLoading(true);
		mWaitingProgressDialog = ProgressDialog.show(getActivity(),"", getString(R.string.loading_popup));
		MSignData.getPhoneNumbers(getActivity(), mServicePrefix, new Response.Listener<UserPhones>() {
			@Override
			public void onResponse(final UserPhones userPhones) {
				mWaitingProgressDialog.dismiss();
				mRequestTypes.setTitle(getActivity().getString(R.string.choose_phone_number_title));
				mRequestTypes.toggleDataLoading(false);
				mRequestTypes.setItems(userPhones.phones, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						chooseCertificate(userPhones.phones[position], mRequestTypes);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitingProgressDialog.dismiss();
				mRequestTypes.toggleDataLoading(false);
				mRequestTypes.dismiss();
				GlobalUtils.handleHttpError(getActivity(), error);
			}
		});
	}

	/**
	 * Lists the chosen phone's certificates; picking one closes the dialog and signs with the
	 * phone number and that certificate's serial number.
	 */
	private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
		dialog.clearContentView();
		dialog.setTitle(getActivity().getString(R.string.choose_certificate_alt));
		dialog.setItems(phone.certificates, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				signByMSign(phone.phone_number, phone.certificates[position].subject.certificateSerialNumber);
			}
		});
	}

	/**
	 * toPlainString sends the serial as plain digits with no exponent, so a value held as 1E+3 is
	 * sent as "1000"; a successful response leads to the state lookup.
	 */
	private void signByMSign(String phone, BigDecimal serialNumber) {
		MSignData.sendMSign(getActivity(), mRequestBody, phone, serialNumber.toPlainString(), mServicePrefix, new Response.Listener<RequestNumber>() {
			@Override
			public void onResponse(RequestNumber response) {
				getRequestState(response.getRequestNumber());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalUtils.handleHttpError(getActivity(), error);
			}
		});
	}

	/**
	 * Both outcomes open the pay-detail screen; on error it gets a null state with the request
	 * number.
	 */
	public void getRequestState(final String requestNumber) {
		ServiceRequestData.getState(getActivity(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
			@Override
			public void onResponse(RequestState response) {
				changeToPayDetail(response, requestNumber);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				changeToPayDetail(null, requestNumber);
			}
		});
	}
}
