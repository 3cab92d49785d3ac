package kz.fentabex.egov.mgov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

/** The app's host under Robolectric: follows started activities and drives the screen in front as a person would. */
public class Screen {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    public static String startServer() {
        if (System.getProperty("mgov.host") == null) {
            System.setProperty("mgov.host", Server.start());
            try {   // Android's HTTP client sends a space in a URL path as %20 (P2.15's age check puts a date there); the JVM's sends it raw
                java.net.URL plain = new java.net.URL("http://127.0.0.1/");   // keeps the JVM's own http handler
                java.net.URL.setURLStreamHandlerFactory(p -> !p.equals("http") ? null : new java.net.URLStreamHandler() {
                    @Override
                    protected java.net.URLConnection openConnection(java.net.URL u) throws java.io.IOException { return new java.net.URL(plain, u.toString().replace(" ", "%20")).openConnection(); }
                });
            } catch (Exception | Error e) {
                // already set
            }
        }
        return System.getProperty("mgov.host");
    }

    /** Signs in with IIN and password through the app's own SSOUtils and keeps the session as LoginFragment does. */
    public static void signIn(String iin, String password) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        startServer();
        String ticket = SSOUtils.requestGenerateToken(c, iin, password);
        SharedPreferencesUtils.setLoggedAsGuest(c, false);
        SharedPreferencesUtils.setSignInProcess(c, ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);
        SharedPreferencesUtils.setToken(c, ticket);
        SharedPreferencesUtils.setIin(c, iin);
        SharedPreferencesUtils.setRegistered(c, true);
        SharedPreferencesUtils.setLoggedIn(c, true);
        SharedPreferencesUtils.setLanguageChosen(c, true);
    }

    public Screen(Class<? extends Activity> first, Intent intent) {
        startServer();
        stack.add(Robolectric.buildActivity(first, intent).setup());
        requestCodes.add(-1);
        settle();
    }

    public Activity front() { return stack.get(stack.size() - 1).get(); }

    /** Runs the main looper, the app's AsyncTasks and the pending network until nothing moves, then follows started and finished activities. */
    public Screen settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 6; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = !follow() && idle ? quiet + 1 : 0;
            try { Thread.sleep(idle ? 50 : 5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return this;
    }

    private boolean follow() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(front().getApplication()).getNextStartedActivity()) != null) {
            int code = -1;
            for (ShadowActivity.IntentForResult r; (r = shadowOf(front()).getNextStartedActivityForResult()) != null; )
                if (r.intent == intent) { code = r.requestCode; break; }
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) continue;
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(code);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            int code = requestCodes.remove(i);
            stack.remove(i).pause().stop().destroy();
            if (i == stack.size() && code >= 0) {
                ShadowActivity finished = shadowOf(a);
                shadowOf(front()).receiveResult(a.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            if (i == stack.size()) stack.get(i - 1).resume();
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            if (intent.getComponent() == null) return null;
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(front().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    public View find(String idOrText) {
        for (int r = roots().size() - 1; r >= 0; r--) {
            View v = find(roots().get(r), idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        return null;
    }

    public Screen type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) throw new AssertionError("no text field " + id + "\n" + show());
        ((TextView) v).setText(text);
        return settle();
    }

    public Screen click(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            int id = front().getResources().getIdentifier(idOrText, "id", front().getPackageName());
            if (id == 0 || !shadowOf(front()).clickMenuItem(id)) throw new AssertionError("nothing to click: " + idOrText + "\n" + show());
            return settle();
        }
        if (!v.hasOnClickListeners() && v instanceof ViewGroup) v = clickable((ViewGroup) v, v);
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        View touched = v;   // a touch in a list row goes to the nearest view of the row that listens for clicks, else to the list
        while (touched != item && !touched.hasOnClickListeners()) touched = (View) touched.getParent();
        if (item.getParent() instanceof AdapterView && !v.isClickable() && touched.hasOnClickListeners()) {
            touched.performClick();
        } else if (item.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int pos = list.getPositionForView(item);
            list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        return settle();
    }

    private View clickable(ViewGroup g, View fallback) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.isShown() && c.hasOnClickListeners()) return c;
            if (c instanceof ViewGroup && (c = clickable((ViewGroup) c, null)) != null) return c;
        }
        return fallback;
    }

    public Screen back() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        if (!shown.isEmpty()) shown.get(shown.size() - 1).onBackPressed();
        else front().onBackPressed();
        return settle();
    }

    public void shot(String file) throws Exception {
        View root = roots().get(roots().size() - 1);
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity in front, the visible views of its window and of each dialog over it, and the last toast. */
    public String show() {
        StringBuilder s = new StringBuilder("== ").append(front().getClass().getSimpleName()).append('\n');
        for (View root : roots()) print(root, s, 1);
        if (ShadowToast.getTextOfLatestToast() != null) s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return s.toString();
    }

    public String text() { return show(); }

    private void print(View v, StringBuilder s, int depth) {
        if (!v.isShown()) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0))
            s.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName())
                    .append(text == null ? "" : " \"" + text + "\"")
                    .append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [x]" : "").append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), s, depth + 1);
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
