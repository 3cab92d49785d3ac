/*
 * Shows a single web page in a WebView; the URL is passed to newInstance and stored under
 * "enbekUrl". onCreateView applies the settings, loads the URL and asks the host to hide its
 * header. That host listener is picked up in onAttach and cleared in onDetach.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.utils.Constants;

public class EnbekWebView extends BaseFragment {

    /**
     * Set only when the host activity implements the listener; onCreateView calls showHeader on
     * it.
     */
    private FragmentIteraction.OnFragmentInteractionListener mListener;
    private Context mContext;
    private WebView enbekWebView;
    private String url;

    public static EnbekWebView newInstance(String url) {
        EnbekWebView fragment = new EnbekWebView();
        Bundle args = new Bundle();
        args.putString("enbekUrl", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("enbekUrl");
        }
        Constants.logMessage("CVViewFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_enbek_web_view, container, false);

        enbekWebView = (WebView) view.findViewById(R.id.enbekWebView);

        // Settings and the client are applied before loadUrl, so the first load already uses them.
        initWebSettings();
        loadWebPage();

        mListener.showHeader(false);

        return view;
    }


    private void initWebSettings() {
        enbekWebView.setWebViewClient(new EnbekWebViewClient());
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        enbekWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // JavaScript is turned on for the page, while every kind of file access is turned off
        // below.
        enbekWebView.getSettings().setJavaScriptEnabled(true);
        enbekWebView.getSettings().setAllowFileAccess(false);
        enbekWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        enbekWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    private void loadWebPage(){
        // url is null if the fragment was created without the "enbekUrl" argument.
        enbekWebView.loadUrl(url);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentIteraction.OnFragmentInteractionListener) {
            mListener = (FragmentIteraction.OnFragmentInteractionListener) context;
        }

        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
    }

    /**
     * Delegates to the default behaviour. Because a client is set, links the page follows load
     * inside this WebView rather than in another app.
     */
    private class EnbekWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }


}
