/*
 * Checks that the PIN screen of the sign-in flow still behaves after its activity is stopped and
 * restarted, as when the user reads the SMS in another app. pinScreen signs in a user who has no
 * citizen record and submits her phone. front reaches the top activity controller through Screen's
 * private stack, so the tests can drive its lifecycle directly.
 */
package kz.fentabex.egov.mgov.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.activation.SignInPages;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class PinVerificationFragmentTest {
    @After
    public void resetServer() throws Exception { Server.reset(); }

    /** A user with no citizen record signs in and gives her phone: the PIN screen counts down. */
    private static Screen pinScreen() {
        return SignInPages.open().type("username", "920721400454").type("pass", "Dana2024pass").click("user_agreement_checkbox").click("login")
                .type("mobile", "(702) 987-65-43").type("codeword", "steppe").click("sign");
    }

    private static ActivityController<?> front(Screen s) {
        // Reflection is needed because Screen keeps its controllers in a private field; the last
        // entry is the visible activity.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        return stack.get(stack.size() - 1);
    }

    @Test
    public void theCountdownGoesOnAfterTheUserReadTheSmsElsewhere() {
        Screen s = pinScreen();
        front(s).pause().stop();
        front(s).restart().resume();
        // Five minutes of main-looper time are run so that the countdown can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotNull(s.settle().show(), s.find("repeat"));   // time is up: a new PIN can be asked for
    }

    @Test
    public void aPinSentJustBeforeTheUserLeftCanBeSentAgainOnReturn() {
        Screen s = pinScreen().type("sms", "000000");
        // The inner button is clicked and the activity is stopped before the screen is settled, so
        // the answer arrives while the screen is stopped.
        s.find("ok_sms/button").performClick();
        front(s).pause().stop();
        s.settle();
        front(s).restart().resume();
        // On return, both the code field and the send button must accept input again.
        assertTrue(s.settle().show(), s.find("sms").isEnabled() && s.find("ok_sms/button").isEnabled());
    }
}
