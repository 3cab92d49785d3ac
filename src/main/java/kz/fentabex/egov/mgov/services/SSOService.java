/*
 * Background service that keeps the single sign-on session alive by requesting a token
 * prolongation every five minutes, unless the user is logged in as a guest. A Timer thread fires
 * CustomTimerTask, which posts the request to timeHandler. While the app is in the background, the
 * task first checks the application's remaining token-request count and ends the session when it
 * reaches zero. A failed prolongation logs the user out, opens the activation screen with the
 * session-expired flag if the app is in the foreground, and stops the service. The "service
 * running" flag is set in StartSSOService and cleared on each stop path and in onDestroy.
 */
package kz.fentabex.egov.mgov.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.logic.SsoData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class SSOService extends Service {

    private Timer timer;

    /**
     * A service is created on the main thread, so this Handler runs the posted prolongation there
     * rather than on the Timer thread.
     */
    private Handler timeHandler = new Handler();

    public SSOService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * startService is asynchronous, so the running flag is recorded before onCreate has run.
     */
    public static void StartSSOService(Context context) {
        Intent intent = new Intent(context, SSOService.class);
        context.startService(intent);
        SharedPreferencesUtils.setServiceSSORunning(context, true);
    }

    @Override
    public void onCreate() {

        // prolong the token every 5 minutes unless logged in as guest
        if (!SharedPreferencesUtils.getLoggedAsGuest(getBaseContext()))  {
            timer = new Timer();
            // The first run happens immediately (delay 0), then every 300000 ms (5 minutes). For a
            // guest no timer exists and the started service schedules nothing.
            timer.scheduleAtFixedRate(new CustomTimerTask(), 0, 300000L);
        }
    }

    @Override
    public void onDestroy() {
        Log.e("SSOService", "Destroied");
        // The timer is null for guest sessions.
        if (timer!=null)
            timer.cancel();
        SharedPreferencesUtils.setServiceSSORunning(this, false);
        // Destroying the service for any reason also marks the user logged out.
        SharedPreferencesUtils.setLoggedIn(this, false);
        super.onDestroy();
    }

    private class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            Runnable prolongateTask = new Runnable() {
                @Override
                public void run() {
                    prolongateToken();
                }
            };
            MGovApplication mGovApplication = (MGovApplication) getApplication();
            if (mGovApplication.isInBackground) {
                // The remaining count only gates the request here; this code does not decrement
                // it.
                if (mGovApplication.getRemainingTokenRequests() > 0) {
                    timeHandler.post(prolongateTask);
                } else {
                    Log.v("service sso", "session expired!");
                    SharedPreferencesUtils.setLoggedIn(SSOService.this, false);
                    // stopSelf leads to onDestroy, which cancels the timer and clears the same
                    // preference flags again.
                    stopSelf();
                    SharedPreferencesUtils.setServiceSSORunning(SSOService.this, false);
                }
            } else {
                timeHandler.post(prolongateTask);
            }
        }
    }

    /**
     * Sends the request through SsoData. A success is only logged; any error ends the session in
     * the listener below.
     */
    private void prolongateToken() {
        SsoData.requestProlongationToken(SSOService.this, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                Log.v("received token", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedPreferencesUtils.setLoggedIn(SSOService.this, false);
                MGovApplication mGovApplication = (MGovApplication) getApplication();
                Log.e("", "isInBackground: " + mGovApplication.isInBackground);
                // The activation screen is opened only while the app is in the foreground.
                // NEW_TASK is needed because the activity is started from a Service context.
                if (!mGovApplication.isInBackground) {
                    Intent intent = new Intent(SSOService.this, ActivationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED, true);
                    startActivity(intent);
                }
                stopSelf();
                SharedPreferencesUtils.setServiceSSORunning(SSOService.this, false);
                Log.e("", "SSO Service STOPPED itself");
            }
        });
    }
}
