package kz.fentabex.egov.mgov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.utils.SSOUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

/** The app's host under Robolectric: follows started activities and drives the screen in front as a person would. */
public class Screen {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<LocationListener> located = Collections.newSetFromMap(new IdentityHashMap<>());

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
        SystemClock.setCurrentTimeMillis(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());   // the framework's clock reads today, as a phone's does (Robolectric's starts in 1970), and, though settle moves it faster than real time, not later than the app's new Date()
        stack.add(focus(Robolectric.buildActivity(first, intent).setup()));
        requestCodes.add(-1);
        settle();
    }

    /** The activity's window in front, shown and focused, as on a device (a SearchView opens its suggestions only then). */
    private static ActivityController<? extends Activity> focus(ActivityController<? extends Activity> c) {
        c.windowFocusChanged(true);
        return c;
    }

    public Activity front() { return stack.get(stack.size() - 1).get(); }

    /** Runs the main looper, the app's AsyncTasks and its requests in flight until nothing moves; follows started and finished activities, answers permission requests and fires due alarms. */
    public Screen settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.nanoTime() + 60_000_000_000L;   // a minute at most for requests in flight
        for (int i = 0; i < 300 && quiet < 6 && System.nanoTime() < end; ) {
            boolean loading = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || loading();
            if (!loading) i++;
            boolean idle = !loading && shadowOf(Looper.getMainLooper()).isIdle();
            if (loading) shadowOf(Looper.getMainLooper()).idle();   // the clock waits for the network, as timers on a phone do not run ahead of it
            else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : roots()) frame(root);
            quiet = !follow() && idle ? quiet + 1 : 0;
            try { Thread.sleep(idle ? 50 : loading ? 20 : 5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return this;
    }

    /** What a drawn frame does for views that scroll by a Scroller (a ViewPager turning to a page): moves them on to the clock. */
    private static void frame(View v) {
        if (!v.isShown()) return;
        v.computeScroll();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    /** Whether a Volley dispatcher or an OkHttp call is at work (waiting on the network shows as RUNNABLE). */
    private static boolean loading() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getState() == Thread.State.RUNNABLE && (t.getClass().getName().startsWith("com.android.volley.") || t.getName().startsWith("OkHttp http"))) return true;
        return false;
    }

    private boolean follow() {
        boolean moved = false;
        Intent intent;
        for (ActivityController<? extends Activity> c : stack) moved |= answerPermissions(c.get());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {   // each comes due on the looper's clock, as far ahead as it was set
            alarmsDue.putIfAbsent(a, SystemClock.uptimeMillis() + a.getTriggerAtMs() - (a.type > AlarmManager.RTC ? SystemClock.elapsedRealtime() : System.currentTimeMillis()));
            if (alarmsDue.get(a) > SystemClock.uptimeMillis()) continue;
            shadowOf(alarms).fireAlarm(a);
            moved = true;
        }
        while ((intent = shadowOf(front().getApplication()).getNextStartedService()) != null) {   // a service that the app starts runs, made once, as on a phone
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(serviceClass(name), intent).create());
            services.get(name).withIntent(intent).startCommand(0, 1);
            moved = true;
        }
        while ((intent = shadowOf(front().getApplication()).getNextStoppedService()) != null)
            if (services.containsKey(intent.getComponent().getClassName())) services.remove(intent.getComponent().getClassName()).destroy();
        moved |= locate();
        while ((intent = shadowOf(front().getApplication()).getNextStartedActivity()) != null) {
            int code = -1;
            for (ShadowActivity.IntentForResult r; (r = shadowOf(front()).getNextStartedActivityForResult()) != null; )
                if (r.intent == intent) { code = r.requestCode; break; }
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) { opened(intent, code); continue; }
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).pause();   // covered: paused and stopped, as on a device
            stack.add(focus(Robolectric.buildActivity(cls, intent).setup()));
            below.stop();
            requestCodes.add(code);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            int code = requestCodes.remove(i);
            boolean top = i == stack.size() - 1;
            (top ? stack.remove(i).pause().stop() : stack.remove(i)).destroy();
            if (top && code >= 0) {
                ShadowActivity finished = shadowOf(a);
                shadowOf(front()).receiveResult(a.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            if (top) focus(stack.get(i - 1).restart().resume());   // uncovered: restarted, started and resumed
            moved = true;
        }
        return moved;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's location device: one fix (-Dmgov.location=LATITUDE,LONGITUDE, by default on Abay avenue in Almaty) for each of the app's location listeners once it registers. */
    private boolean locate() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        boolean fixed = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (!located.containsAll(shadowOf(manager).getLocationUpdateListeners(provider))) {
                located.addAll(shadowOf(manager).getLocationUpdateListeners(provider));
                String[] point = System.getProperty("mgov.location", "43.2398,76.9165").split(",");
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(point[0].trim()));
                fix.setLongitude(Double.parseDouble(point[1].trim()));
                fix.setTime(System.currentTimeMillis());
                shadowOf(manager).simulateLocation(fix);
                fixed = true;
            }
        return fixed;
    }

    /** Grants what the activity (or one of its fragments) last asked for, as a user accepting the system dialog, and delivers the answer. */
    private boolean answerPermissions(Activity a) {
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        if (p == null || answered.contains(p)) return false;
        answered.add(p);
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);   // the system dialog is answered, so the app may ask again
        shadowOf(a.getApplication()).grantPermissions(p.requestedPermissions);
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);   // all PERMISSION_GRANTED
        return true;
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
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView());   // a dialog shown again is one window
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {   // popup windows (suggestions, spinner lists, menus) are sub-windows
            int type = v.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0;
            if (v.isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) roots.add(v);
        }
        return roots;
    }

    /** The view on screen with that id name, else with that text (a line break reads as a space); PARENT/ID looks inside PARENT. Of two, the one drawn over the other. */
    public View find(String idOrText) {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            View v = find(roots.get(r), idOrText);
            if (v != null) return v;
        }
        int slash = idOrText.indexOf('/');
        View parent = slash > 0 ? find(idOrText.substring(0, slash)) : null;
        return parent == null ? null : find(parent, idOrText.substring(slash + 1));
    }

    private View find(View root, String key) {
        List<View> byId = new ArrayList<>(), byText = new ArrayList<>();
        find(root, key, byId, byText);
        View top = null;
        for (View v : byId.isEmpty() ? byText : byId) if (top == null || over(v, top)) top = v;
        return top;
    }

    /** Whether V is drawn over UNDER: at the first parent that holds both, V's branch comes later and overlaps UNDER's (a screen laid over a form). */
    private static boolean over(View v, View under) {
        for (View branch = v; branch.getParent() instanceof ViewGroup; branch = (View) branch.getParent())
            for (View u = under; u.getParent() instanceof View; u = (View) u.getParent())
                if (u.getParent() == branch.getParent()) {
                    ViewGroup g = (ViewGroup) u.getParent();
                    return g.indexOfChild(branch) > g.indexOfChild(u) && Rect.intersects(new Rect(branch.getLeft(), branch.getTop(), branch.getRight(), branch.getBottom()), new Rect(u.getLeft(), u.getTop(), u.getRight(), u.getBottom()));
                }
        return false;
    }

    private void find(View v, String key, List<View> byId, List<View> byText) {
        if (!v.isShown()) return;
        if (key.equals(idName(v)) && onScreen(v)) byId.add(v);
        else if (matches(v, key) && onScreen(v)) byText.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, byId, byText);
    }

    /** Within its window's width, so not on a ViewPager's other pages (a view below a scroll view's fold still counts). */
    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] < v.getRootView().getWidth() && at[0] + Math.max(v.getWidth(), 1) > 0;
    }

    /** Clears the field and types TEXT into it; {sms} stands for the last SMS code that the stand-in server sent. */
    public Screen type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) throw new AssertionError("no text field " + id + "\n" + show());
        ((TextView) v).setText("");
        ((TextView) v).setText(text.replace("{sms}", String.valueOf(Server.lastOtp())));
        return settle();
    }

    /** Taps the view as a finger would: the nearest clickable view from it up, else its list row's item click; a disabled view is refused. */
    public Screen click(String idOrText) {
        if (idOrText.matches("#\\d+")) {   // the Nth row of the list in front, whatever it reads (a day that depends on today)
            List<View> lists = shown(AbsListView.class);
            if (lists.isEmpty()) throw new AssertionError("no list\n" + show());
            AbsListView list = (AbsListView) lists.get(0);
            int pos = Integer.parseInt(idOrText.substring(1)) - 1;
            list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
            return settle();
        }
        View v = find(idOrText);
        if (v == null) {
            if (notification(idOrText) || menuItem(idOrText)) return settle();
            int id = front().getResources().getIdentifier(idOrText, "id", front().getPackageName());
            if (id == 0 || !shadowOf(front()).clickMenuItem(id)) throw new AssertionError("nothing to click: " + idOrText + "\n" + show());
            return settle();
        }
        if (!v.hasOnClickListeners() && v instanceof ViewGroup) v = clickable((ViewGroup) v, v);
        View t = v;
        while (!taps(t) && t.getParent() instanceof View && !(t.getParent() instanceof AdapterView)) t = (View) t.getParent();
        if (!taps(t) && t.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) t.getParent();
            int pos = list.getPositionForView(t);
            list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
            return settle();
        }
        if (taps(t)) v = t;
        if (!v.isEnabled()) throw new AssertionError("not enabled, a finger can't press it: " + idOrText);
        v.performClick();
        return settle();
    }

    /** Takes a tap: has a click listener, or is clickable and not a list row (a row's tap is the list's item click). */
    private static boolean taps(View v) {
        return v.hasOnClickListeners() || v.isClickable() && !(v.getParent() instanceof AdapterView);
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
        phone(s);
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
                    .append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [x]" : "")
                    .append(v instanceof TextView && ((TextView) v).getError() != null ? " error: \"" + ((TextView) v).getError() + "\"" : "").append('\n');
        if (v instanceof WebView) s.append("  ".repeat(depth + 1)).append(web((WebView) v)).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), s, depth + 1);
    }

    // ---- what a phone does besides the screen's views: scrolling, pickers, web pages, menus, pushes and other apps

    private final List<String> opened = new ArrayList<>();
    private final Map<String, String> pages = new HashMap<>();
    private Intent asked;
    private Activity asker;

    {   // the phone's camera app, which answers a photo request (see pick)
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Scrolls the scroll view or list in front until the view or row with that id name or text is on screen. */
    public Screen scroll(String key) {
        for (View v : shown(View.class))
            if (matches(v, key)) {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                return settle();
            }
        for (View v : shown(AbsListView.class)) {
            AbsListView list = (AbsListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (has(list.getAdapter().getView(i, null, list), key)) {
                    list.setSelection(i);
                    return settle();
                }
        }
        throw new AssertionError("nothing to scroll to: " + key + "\n" + show());
    }

    /** Sets the date picker in front (in the dialog in front, if any) as a user turning its wheels. */
    public Screen date(String yyyyMmDd) {
        List<View> pickers = shown(DatePicker.class);
        if (pickers.isEmpty()) throw new AssertionError("no date picker\n" + show());
        LocalDate d = LocalDate.parse(yyyyMmDd);
        ((DatePicker) pickers.get(0)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        return settle();
    }

    /** Answers the last request for a result that no activity of the app takes (gallery, camera, file) with FILE, as the picking app would. */
    public Screen pick(String file) throws IOException {
        if (asked == null) throw new AssertionError("nothing asks for a file\n" + show());
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // a camera writes the photo where it is asked to
        if (out != null) try (OutputStream o = asker.getContentResolver().openOutputStream(out)) { Files.copy(Paths.get(file), o); }
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile())));
        asked = null;
        return settle();
    }

    /** Hands a push message to the app's push-receiving service, as the push service does. */
    public Screen push(String titleAndMessage) throws ClassNotFoundException {
        Context c = RuntimeEnvironment.getApplication();
        String[] tm = titleAndMessage.split("\\|", 2);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(c.getPackageName());
        ResolveInfo r = c.getPackageManager().resolveService(push, 0);
        if (r == null) throw new AssertionError("the app has no push service");
        push.putExtra("title", tm[0].trim()).putExtra("message", tm.length > 1 ? tm[1].trim() : "");
        Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), push).create().startCommand(0, 1).destroy();
        return settle();
    }

    /** Sends the form of the web page in front as its (first) button would, with FIELD=VALUE pairs typed into its fields. */
    public Screen submit(String fields) throws IOException {
        List<View> webs = shown(WebView.class);
        if (webs.isEmpty()) throw new AssertionError("no web page\n" + show());
        String url = address((WebView) webs.get(0));
        Matcher form = Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(page((WebView) webs.get(0)));
        if (!form.find()) throw new AssertionError("no form on the page\n" + show());
        Map<String, String> values = new LinkedHashMap<>();
        boolean pressed = false;
        for (Matcher f = Pattern.compile("(?is)<(input|button|select|textarea)([^>]*)>").matcher(form.group(2)); f.find(); ) {
            String tag = f.group(2), name = attr(tag, "name"), type = String.valueOf(attr(tag, "type")).toLowerCase();
            boolean button = f.group(1).equalsIgnoreCase("button") ? !type.equals("button") && !type.equals("reset") : type.equals("submit");
            if (name == null || button && pressed || type.matches("checkbox|radio") && !tag.matches("(?is).*\\bchecked\\b.*")) continue;
            pressed |= button;
            values.put(name, attr(tag, "value") == null ? "" : attr(tag, "value"));
        }
        for (String kv : fields.trim().split("\\s+")) if (kv.contains("=")) values.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet())
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        String action = new URL(new URL(url), attr(form.group(1), "action") == null ? "" : attr(form.group(1), "action")).toString();
        boolean post = "post".equalsIgnoreCase(attr(form.group(1), "method"));
        pages.put(url, http(post ? action : action.replaceAll("\\?.*", "") + "?" + body, post ? body.toString() : null));   // the page answered is shown now
        return settle();
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("(?is)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3);
    }

    /** A web page as read: its address and its text. */
    private String web(WebView web) {
        return address(web) + ": " + Html.fromHtml(page(web), 0).toString().replaceAll("\\s+", " ").trim();
    }

    private static String address(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data != null ? String.valueOf(data.baseUrl) : shadowOf(web).getLastLoadData() != null ? "data" : String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** The html of the page that the WebView shows: its data, or the page at its address as loaded once. */
    private String page(WebView web) {
        ShadowWebView w = shadowOf(web);
        if (w.getLastLoadDataWithBaseURL() != null) return w.getLastLoadDataWithBaseURL().data;
        if (w.getLastLoadData() != null) return w.getLastLoadData().data;
        return w.getLastLoadedUrl() == null ? "" : pages.computeIfAbsent(w.getLastLoadedUrl(), u -> http(u, null));
    }

    private static String http(String url, String form) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                con.setDoOutput(true);
                con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "<p>page not loaded: " + e + "</p>";
        }
    }

    /** An implicit intent that no activity of the app takes: kept for pick when it asks for a result, else shown as what it opens. */
    private void opened(Intent intent, int code) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;   // the system's permission dialog, not another app
        if (code >= 0) {
            asked = intent;
            asker = front();
        }
        Intent i = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        opened.add((code >= 0 ? "asks for a result (pick FILE answers): " : "opens: ") + i.getAction() + " " + (i.getData() != null ? i.getData() : i.getExtras()));
    }

    /** The options menu's visible items, the notifications posted and the other apps opened since the last show. */
    private void phone(StringBuilder s) {
        Menu menu = menu();
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) s.append("menu: ").append(resName(menu.getItem(i).getItemId())).append(" \"").append(menu.getItem(i).getTitle()).append("\"\n");
        for (StatusBarNotification n : notifications().getActiveNotifications())
            s.append("notification: ").append(title(n)).append(" | ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        for (String o : opened) s.append(o).append('\n');
        opened.clear();
    }

    private Menu menu() {
        View bar = front().getWindow().getDecorView().findViewById(R.id.action_bar);
        return bar instanceof Toolbar ? ((Toolbar) bar).getMenu() : shadowOf(front()).getOptionsMenu();
    }

    /** Taps the options-menu item with that id name or title; it counts as tapped whatever its handler returns. */
    private boolean menuItem(String key) {
        Menu menu = menu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && (key.equals(resName(item.getItemId())) || key.equalsIgnoreCase(String.valueOf(item.getTitle())))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        return false;
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String title(StatusBarNotification n) { return String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)); }

    /** Taps the notification with that title: sends its intent, and takes it away if it cancels itself. */
    private boolean notification(String key) {
        for (StatusBarNotification n : notifications().getActiveNotifications())
            if (key.equalsIgnoreCase(title(n)) && n.getNotification().contentIntent != null) {
                try {
                    n.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(n.getTag(), n.getId());
                return true;
            }
        return false;
    }

    /** The views of that class whose window and parents are visible, the window in front first. */
    private List<View> shown(Class<?> type) {
        List<View> out = new ArrayList<>(), roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) collect(roots.get(r), type, out);
        return out;
    }

    private void collect(View v, Class<?> type, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    private boolean matches(View v, String key) {
        return key.equals(idName(v)) || v instanceof TextView && key.replace('\n', ' ').equalsIgnoreCase(String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim());
    }

    private boolean has(View v, String key) {
        if (matches(v, key)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), key)) return true;
        return false;
    }

    private String resName(int id) {
        try {
            return front().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "-";
        }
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
