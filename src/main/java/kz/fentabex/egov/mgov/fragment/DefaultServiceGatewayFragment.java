/*
 * Shows the payment page of a transaction in a WebView and polls the server for the request's
 * state until it is paid, then replaces itself with the payment detail screen. The factory puts
 * the transaction and service prefix into the arguments. onCreate reads them and flags the host
 * activity, and onCreateView builds the WebView, its progress bar and its callbacks, then loads
 * the transaction's completing URL. onViewCreated starts the statePoller runnable, which posts
 * itself again through the shared handler field after each answer or error. onDestroyView cancels
 * the queued requests and sets that handler to null, which ends the loop.
 */
package kz.fentabex.egov.mgov.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.RequestStatus;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

@SuppressLint("SetJavaScriptEnabled")
public class DefaultServiceGatewayFragment extends BaseFragment {
    /**
     * Holds the last state request made by statePoller; each poll replaces it.
     */
    public MgovRequest<?> pollingRequest;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Transaction mTransaction;
    private String mServicePrefix;
    /**
     * Main-thread handler that runs both the poll loop and the final screen switch. It is set to
     * null in onDestroyView, and every repost of statePoller checks for null first, so the loop
     * stops once the view is gone.
     */
    private Handler handler = new Handler();

    public DefaultServiceGatewayFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DefaultServiceGatewayFragment.
     */
    public static DefaultServiceGatewayFragment newInstance(Transaction transaction, String servicePrefix) {
        DefaultServiceGatewayFragment fragment = new DefaultServiceGatewayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION, transaction);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment with empty arguments, so mTransaction stays null: no page is loaded and
     * polling never starts.
     */
    public static DefaultServiceGatewayFragment newInstance() {
        DefaultServiceGatewayFragment fragment = new DefaultServiceGatewayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value may be absent, as with the no-argument newInstance; later steps test
        // mTransaction for null before using it.
        mTransaction = (Transaction) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        Log.v("TAG_PREFIX",String.valueOf(mServicePrefix));
        ((BaseServiceActivity)getActivity()).setIsPaid(true);
        ((BaseServiceActivity)getActivity()).setServiceID(mServicePrefix);
        // Needed so onOptionsItemSelected receives the home item from the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // After the base teardown, the activity's paid flag is set to true once more, just as in
        // onCreate.
        super.onDestroy();
        ((BaseServiceActivity)getActivity()).setIsPaid(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseServiceActivity) getActivity()).showHeader(false);
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The eight values are the x and y radius of each of the four corners, so every corner is
        // rounded by 5 pixels.
        float []radius = new float[] {5,5,5,5,5,5,5,5};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radius, null,null));
        // Clipping horizontally from the left makes the drawn width follow the drawable's level,
        // which the ProgressBar sets from its progress; at progress 40 of 100, about 40% of the
        // bar is filled.
        ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable , Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(clipDrawable);
        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final CustomDialog dialog = new CustomDialog(getActivity(), 1);
                String message = getString(R.string.cert_error);
                int errorCode = error.getPrimaryError();
                switch (errorCode) {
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
                }
                dialog.setTitle(getString(R.string.cert_error));
                dialog.setMessage(message);
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mWebView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts after it was hidden; for example,
                // progress 10 after a finished page makes it visible.
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }

                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    // Hides the bar 250 ms after progress reaches 100, so the full bar is seen
                    // briefly before it goes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(ProgressBar.GONE);
                        }
                    }, 250);
                }
            }
        });

        // Without a transaction there is no URL, so nothing is loaded and only the error log is
        // written.
        if (mTransaction != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Reads a single X.509 certificate from the raw resource root_rsa; the finally
                // block closes the stream whether parsing succeeds or not.
                InputStream caInput = new BufferedInputStream(getActivity().getResources().openRawResource(R.raw.root_rsa));
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                } finally {
                    try {
                        caInput.close();
                    } catch (IOException e1) {
                        Log.e("TAG_EXCEPTION", e1.toString());
                    }
                }
                String keyStoreType = KeyStore.getDefaultType();
                try {
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // Loading with a null stream and password creates an empty key store, which
                    // has to happen before an entry can be set.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // The trust managers built from this store accept only chains that end in that
                    // one certificate.
                    tmf.init(keyStore);
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    URL url = new URL(mTransaction.transactionCompletingUrl);
                    Log.e("TAG_URL", url.toString());
                    URLConnection urlConnection = url.openConnection();
                    // A billing page over plain http has no TLS to set up.
                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    // The page loads only when every step of the trust setup above succeeds. Each
                    // caught exception, including a CertificateException, is just logged and
                    // leaves the WebView empty.
                    mWebView.loadUrl(mTransaction.transactionCompletingUrl);
                } catch (KeyStoreException e1) {
                    Log.e("TAG_EXCEPTION_KEY_STORE", e1.toString());
                } catch (NoSuchAlgorithmException e1) {
                    Log.e("TAG_EXCEPTION_NO_SUCH", e1.toString());
                } catch (IOException e1) {
                    Log.e("TAG_EXCEPTION_IO", e1.toString());
                } catch (KeyManagementException e1) {
                    Log.e("TAG_EXCEPTION_KME", e1.toString());
                }
            } catch (CertificateException e) {
                Log.e("TAG_CER", e.toString());
            }
        } else {
            Log.e(DefaultServiceGatewayFragment.class.toString(), "Transaction url is empty");
        }
        // A Back key press first walks back through the page history. When there is no history,
        // false is returned so the activity handles Back itself.
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) view;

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
        // The action bar home item hides the soft keyboard of whichever view has focus, then acts
        // like the Back button.
        if (item.getItemId() == android.R.id.home) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one round of the state poll. Each answer either ends the loop by scheduling the switch
     * to the detail screen, or posts this runnable again at once with no delay. Requests therefore
     * follow each other back to back until a paid or null status arrives or the handler is set to
     * null.
     */
    Runnable statePoller = new Runnable() {
        @Override
        public void run() {
            pollingRequest = ServiceRequestData.getState(getActivity(), mServicePrefix, mTransaction.requestNumber, new Response.Listener<RequestState>() {
                @Override
                public void onResponse(final RequestState state) {
                    // A null status also counts as finished and leads to the detail screen, the
                    // same as PAID with the activity still attached.
                    if (state.getStatus() == null || (state.getStatus() == RequestStatus.PAID && getActivity() != null)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(
                                        state, mTransaction.requestNumber, mServicePrefix);
                                // Pops the previous back stack entry at once, so a filled
                                // certificate step that the activity skips goes before the detail
                                // screen is added.
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                manager.popBackStackImmediate();
                                manager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            }
                        };

                        // While the fragment is paused, the switch is kept in pendingRunnables
                        // instead of being posted now.
                        if (paused) {
                            pendingRunnables.add(runnable);
                        } else {
                            handler.post(runnable);
                        }
                    } else {
                        if (handler != null) {
                            handler.post(statePoller);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is retried the same way as an unfinished state, with no
                    // limit on attempts.
                    if (handler != null) {
                        handler.post(statePoller);
                    }
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polling starts only when a transaction was passed in, because statePoller reads its
        // request number.
        if (handler != null && mTransaction != null) {
            handler.post(statePoller);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the page, cancels the requests queued under the service prefix tag, and drops the
        // handler so that no further poll is posted.
        mWebView.stopLoading();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
        handler = null;
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_button_back);
    }
}
