package kz.fentabex.egov.mgov.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.KeyFiles;
import stubserver.Server;

import static org.robolectric.Shadows.shadowOf;

/** Opens services as the catalogue does and signs their requests as the user would. */
public class Services {
    public static final String IIN = "850314300122", KEY_PASSWORD = "Key12345";

    /** Signs in, keeps an EDS key file of the user, and starts the catalogue entry CODE with its intent and title. */
    public static Screen open(String code) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Screen.startServer();
        Server.reset();
        Screen.signIn(IIN, "Qwerty123");
        File key = KeyFiles.create(IIN, KEY_PASSWORD, new File(c.getFilesDir(), "eds.p12"));
        SharedPreferencesUtils.setCertificatePath(c, key.getPath());
        ServiceListManager m = ServiceListManager.getInstance(c);
        m.parseSubCategories(c, 1);
        m.parseServices(c, 1, 0);
        CatalogService s = m.getServiceById(code);
        Intent i = s.getServiceIntent(c).putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, s.getName());
        Screen screen = new Screen(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class), i);
        return screen.find("service_info_ok_button") != null ? screen.click("service_info_ok_button") : screen;
    }

    public static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Chooses EDS, enters the key's password and sends the signed request. */
    public static Screen signWithEds(Screen s) {
        s.click(str(R.string.signing_option_EDS));
        s.type("etPassword", KEY_PASSWORD).click("closeButton");
        return s.click("request_button");
    }

    /** Chooses the SMS code and enters the code the server sent to the user. */
    public static Screen signWithSms(Screen s) {
        s.click(str(R.string.signing_option_OTP));
        return s.type("etPassword", Server.lastOtp(IIN)).click("closeButton");
    }

    /** Picks a tax authority in a TaxEntityView: a region, then its office. */
    public static Screen pickTaxOffice(Screen s, String viewId) {
        ((android.view.ViewGroup) s.find(viewId)).getChildAt(0).performClick();
        return s.settle().click("Алматы қ. бойынша МКД").click("Бостандық ауданы бойынша МКБ");
    }

    /** The status shown by the request's detail screen. */
    public static String status(Screen s) { return ((android.widget.TextView) s.find("request_status_textview")).getText().toString(); }

    /** Confirms the payment on the billing page that the gateway's WebView shows. */
    public static Screen pay(Screen s) throws Exception {
        WebView web = (WebView) s.find("webview");
        HttpURLConnection con = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write("confirm=1".getBytes());
        if (con.getResponseCode() != 200) throw new AssertionError("payment page: " + con.getResponseCode());
        return s.settle();
    }
}
