package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.Screen;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void versionCheckLeadsToActivationWhichAsksForTheLanguageFirst() {
        Screen screen = new Screen(LaunchActivity.class, null);
        assertEquals(LanguageActivity.class, screen.front().getClass());
    }
}
