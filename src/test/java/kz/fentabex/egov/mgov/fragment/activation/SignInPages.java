package kz.fentabex.egov.mgov.fragment.activation;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.LaunchActivity;

/** The way a guest reaches the sign-in pages from the start: language, intro, settings, "Sign in". */
public class SignInPages {
    public static Screen open() {
        return new Screen(LaunchActivity.class, null).click("applylanguage").click("closeButton")
                .click("action_settings").click("Notifications").click("buttonSignIn");
    }
}
