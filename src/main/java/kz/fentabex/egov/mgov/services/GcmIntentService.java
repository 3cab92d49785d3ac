/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification.
 * onMessageReceived reads the "message" and "title" entries of the data payload and passes them to
 * the two-argument sendNotification. That method creates the notification channel on Android 8 and
 * later and posts under a fixed id, so a newer message replaces the one already shown; tapping it
 * opens the launch screen. A second overload builds an expandable notification that opens the
 * inbox screen with the message, type and id as extras, and posts under a time-derived id. New
 * registration tokens are logged after the base class handles them.
 */
package kz.fentabex.egov.mgov.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Random;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.LaunchActivity;
import kz.fentabex.egov.mgov.activity.OneInboxActivityV2;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class GcmIntentService extends FirebaseMessagingService {

    /**
     * Fixed id for the two-argument path: notifying again with the same id replaces the
     * notification already shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A message with an empty data map posts nothing; a map lacking "message" or "title"
        // passes null for that field.
        if (message.getData().size()>0){

            sendNotification(message.getData().get("message"), message.getData().get("title"));

        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Constants.logMessage("onNewToken "+s);
    }

    private void sendNotification(String content, String title) {
        Constants.logMessage("show notification "+content+" "+title);
        // CLEAR_TOP means that if LaunchActivity is already in the task, the activities above it
        // are closed rather than a second copy being stacked.
        Intent intent1 = new Intent(this, LaunchActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent1 =
                PendingIntent.getActivity(this, 123, intent1, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Re-creating an existing channel id on every message
        // does not reset an importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel
                    = new NotificationChannel("channel-01", "Channel Name", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The builder must name the same channel id created above; older Android versions ignore
        // it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(intent1);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent for this tap
        // action and refreshes it on each call.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Variant that opens OneInboxActivityV2 and carries the message, its type (null becomes "")
     * and the caller's id as extras, so the activity can tell which notification was tapped.
     */
    private void sendNotification(String msg, String notificationType, int notificationId) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationType = notificationType == null ? "" : notificationType;
        Intent notificationIntent = new Intent(this, OneInboxActivityV2.class);
        notificationIntent.putExtra(ExtrasUtils.EXTRA_GCM_MESSAGE, msg);
        notificationIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, notificationType);
        notificationIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, notificationId);
        // A random request code makes each pending intent distinct, so a later notification does
        // not overwrite the extras of an earlier one that is still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(999999999), notificationIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.application_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);

        // Uses the device's default sound, vibration and light pattern; setAutoCancel above
        // dismisses the notification on tap.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        mBuilder.setContentIntent(contentIntent);
        // Current time in milliseconds cast to int keeps only its low 32 bits, so the id may be
        // negative. Notifications posted in different milliseconds get different ids and stack
        // rather than replace each other.
        int notiID = (int) java.util.Calendar.getInstance().getTimeInMillis();
        mNotificationManager.notify(notiID, mBuilder.build());
    }
}
