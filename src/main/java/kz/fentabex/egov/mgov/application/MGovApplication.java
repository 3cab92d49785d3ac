/*
 * Startup code for the app process: it swaps the platform default typefaces for bundled PT Sans
 * asset fonts through reflection, starts Crashlytics through Fabric, and asynchronously logs the
 * Firebase instance token. It also exposes the application as a static context and runs a
 * one-second timer for background detection. startActivityTransitionTimer arms that timer, and
 * stopActivityTransitionTimer disarms it. If stop is called within 1000 ms of start, the task
 * never runs and the background flags stay untouched. Otherwise the task sets isInBackground,
 * fromBackground and a counter of 4 that getRemainingTokenRequests then counts down.
 */
package kz.fentabex.egov.mgov.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import kz.fentabex.egov.mgov.utils.Constants;

public class MGovApplication extends Application {

    /**
     * Assigned in onCreate, so getContext returns null to anything that runs before that.
     */
    private static Context mContext;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Volatile because the Timer thread writes it while other threads read it.
     */
    public volatile boolean isInBackground;

    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1000;

    /**
     * Set to true by the timer task; nothing in this class sets it back to false.
     */
    public static volatile boolean fromBackground = false;

    public static String PERSON_PROFILE_AVATAR = ".extra.PERSON_PROFILE_AVATAR";
    public static String PERSON_PROFILE = ".extra.PERSON_PROFILE";
    public static String PACKAGE_NAME = "kz.fentabex.egov.mgov";
    public static String ACTIVITY_BUNDLE = ".extra.ACTIVITY_BUNDLE";

    /**
     * Reset to 4 by the timer task and decremented on each call to getRemainingTokenRequests.
     */
    private int remainingTokenRequests;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        // A missing Typeface field is only printed, so startup continues even if the font swap
        // fails partway.
        try {
            setDefaultFonts();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(false)
                .build());

        // Only success is handled: no failure listener is attached, so a failed token fetch logs
        // nothing.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String mFirebaseToken = instanceIdResult.getToken();
                Constants.logMessage("InstanceIdResult " + mFirebaseToken);
            }
        });
    }

    private static final String DEFAULT_FONTS_PATH = "fonts/";

    private static final String DEFAULT_SANS_BOLD_FONT_FILENAME = DEFAULT_FONTS_PATH + "pt-sans.bold.ttf";
    private static final String DEFAULT_SANS_ITALIC_FONT_FILENAME = DEFAULT_FONTS_PATH + "pt-sans.italic.ttf";
    private static final String DEFAULT_SANS_BOLD_ITALIC_FONT_FILENAME = DEFAULT_FONTS_PATH + "pt-sans.bold-italic.ttf";
    private static final String DEFAULT_SANS_NORMAL_FONT_FILENAME = DEFAULT_FONTS_PATH + "pt-sans.regular.ttf";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate
        // runs.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return mContext;
    }

    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                // Locks the same monitor as the synchronized getRemainingTokenRequests, so a
                // reader never sees the counter halfway through a reset.
                synchronized (MGovApplication.this) {
                    isInBackground = true;
                    remainingTokenRequests = 4;
                    fromBackground = true;
                }
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public synchronized int getRemainingTokenRequests() {
        Log.v("remaining", Integer.toString(remainingTokenRequests));
        // Post-decrement returns the current value and then lowers it; after a reset, successive
        // calls return 4, 3, 2, 1, 0, -1 and so on, with no lower bound.
        return remainingTokenRequests--;
    }

    /**
     * Cancelling after the task has already run does not undo fromBackground or the counter; only
     * isInBackground is cleared below.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.isInBackground = false;
    }

    /**
     * Writes private static fields of Typeface, so every view that falls back to the default, bold
     * or serif typeface picks up the asset fonts.
     */
    private void setDefaultFonts() throws IllegalAccessException, NoSuchFieldException {

        Typeface sansBold = Typeface.createFromAsset(getAssets(), DEFAULT_SANS_BOLD_FONT_FILENAME);
        Typeface sansItalic = Typeface.createFromAsset(getAssets(), DEFAULT_SANS_ITALIC_FONT_FILENAME);
        Typeface sansBoldItalic = Typeface.createFromAsset(getAssets(), DEFAULT_SANS_BOLD_ITALIC_FONT_FILENAME);
        Typeface sans = Typeface.createFromAsset(getAssets(), DEFAULT_SANS_NORMAL_FONT_FILENAME);

        Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
        DEFAULT.setAccessible(true);
        DEFAULT.set(null, sans);

        Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
        DEFAULT_BOLD.setAccessible(true);
        DEFAULT_BOLD.set(null, sansBold);

        Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
        sDefaults.setAccessible(true);
        // The array order follows the Typeface style constants: NORMAL 0, BOLD 1, ITALIC 2,
        // BOLD_ITALIC 3.
        sDefaults.set(null, new Typeface[]{
                sans,
                sansBold,
                sansItalic,
                sansBoldItalic
        });

        //Setting default application serif typeface
        Typeface fontSerif = Typeface.createFromAsset(getAssets(),
                DEFAULT_SANS_NORMAL_FONT_FILENAME);
        // SERIF is given the regular sans file, so serif requests also render in PT Sans.
        Field serifField = Typeface.class.getDeclaredField("SERIF");
        serifField.setAccessible(true);
        serifField.set(null, fontSerif);
    }
}
