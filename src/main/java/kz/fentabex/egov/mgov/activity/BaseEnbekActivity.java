package kz.fentabex.egov.mgov.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.CVViewFragment;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.EnbekWebView;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.FragmentIteraction;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.NotificationViewFragment;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.ProfTestViewFragment;
import kz.fentabex.egov.mgov.fragment.ENBEK_MGOV.SubscribeViewFragment;
import kz.fentabex.egov.mgov.logic.EnbekData;
import kz.fentabex.egov.mgov.model.CatalogEnbekService;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Hosts one Enbek service. The service's codename picks the screen and the loader for its url:
 * "cv", "notification", "proftest" or "subscribe"; any other service opens its url in the web view.
 */
public class BaseEnbekActivity extends BaseActivity implements FragmentIteraction.OnFragmentInteractionListener {

    private static final String EXTRA_ENBEK_SERVICE = "enbekService";

    /**
     * The shown list fragment registers itself here to receive the loaded data.
     */
    public FragmentIteraction.OnActivityLoadListener activityLoadListener;

    private CatalogEnbekService mService;

    public static void showEnbekActivity(Context context, CatalogEnbekService service) {
        Intent intent = new Intent(context, BaseEnbekActivity.class);
        intent.putExtra(EXTRA_ENBEK_SERVICE, service);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        mService = (CatalogEnbekService) getIntent().getSerializableExtra(EXTRA_ENBEK_SERVICE);
        getSupportActionBar().setTitle(mService.getName().toString());
        ((TextView) findViewById(R.id.textViewServiceName)).setText(mService.getName().toString());
        findViewById(R.id.previousButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            Fragment fragment;
            switch (getCodename()) {
                case "cv":
                    fragment = CVViewFragment.newInstance(mService.getUrl());
                    break;
                case "notification":
                    fragment = NotificationViewFragment.newInstance(mService.getUrl());
                    break;
                case "proftest":
                    fragment = ProfTestViewFragment.newInstance(mService.getUrl());
                    break;
                case "subscribe":
                    fragment = SubscribeViewFragment.newInstance(mService.getUrl());
                    break;
                default:
                    fragment = EnbekWebView.newInstance(mService.getUrl());
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    private String getCodename() {
        return mService.getServiceCodename() == null ? "" : mService.getServiceCodename();
    }

    @Override
    public void loadEnbekData(String url) {
        Response.Listener<EnbekServicesDetail> listener = new Response.Listener<EnbekServicesDetail>() {
            @Override
            public void onResponse(EnbekServicesDetail response) {
                if (activityLoadListener != null)
                    activityLoadListener.onDataLoaded(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(BaseEnbekActivity.this, error);
            }
        };
        switch (getCodename()) {
            case "cv":
                EnbekData.getEnbekCVs(this, url, listener, errorListener);
                break;
            case "notification":
                EnbekData.getNotification(this, url, listener, errorListener);
                break;
            case "proftest":
                EnbekData.getProftest(this, url, listener, errorListener);
                break;
            case "subscribe":
                EnbekData.getSubscribe(this, url, listener, errorListener);
                break;
        }
    }

    /**
     * The second url is the list the page was opened from; the page itself is shown in the web view.
     */
    @Override
    public void openWeb(String url, String token) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EnbekWebView.newInstance(url))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showHeader(boolean show) {
        findViewById(R.id.relativeLayoutHeader).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
