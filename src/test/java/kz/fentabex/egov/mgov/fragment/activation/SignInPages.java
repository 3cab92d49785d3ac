package kz.fentabex.egov.mgov.fragment.activation;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.LaunchActivity;

/** The way a guest reaches the sign-in pages from the start: language, intro, settings, "Sign in". */
public class SignInPages {
    public static Screen open() {
        return new Screen(LaunchActivity.class, null).click("applylanguage").click("closeButton")
                .click("action_settings").click("Notifications").click("buttonSignIn");
    }

    /** Settles until a view with this id or text is shown (background tasks call the server synchronously). */
    public static Screen await(Screen s, String idOrText) {
        for (int i = 0; i < 40 && s.find(idOrText) == null; i++) s.settle();
        if (s.find(idOrText) == null) throw new AssertionError("no " + idOrText + "\n" + s.show());
        return s;
    }
}
