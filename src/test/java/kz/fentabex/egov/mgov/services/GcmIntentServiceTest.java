/*
 * Starts GcmIntentService with a push intent carrying title and message extras. It checks the
 * posted notification's channel, title, text, and a content intent that targets LaunchActivity.
 */
package kz.fentabex.egov.mgov.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    @Test
    public void aPushMessageShowsItsNotificationThatOpensTheApp() {
        Intent push = new Intent().putExtra("title", "eGov").putExtra("message", "Ваша заявка готова");
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("channel-01", n.getChannelId());
        assertEquals("eGov", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ваша заявка готова", n.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's wrapped intent is read through its Robolectric shadow, since
        // PendingIntent itself does not expose it.
        assertEquals(LaunchActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
