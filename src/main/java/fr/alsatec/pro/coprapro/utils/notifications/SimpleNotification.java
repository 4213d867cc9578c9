/*
 * Shows a text notification on the "updates" channel, and from Android 8 on it creates that
 * channel first.
 */
package fr.alsatec.pro.coprapro.utils.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the background workers' notifications.
 */
public class SimpleNotification {

    private static final String CHANNEL_ID = "updates";

    /**
     * Posts a notification under the given id, replacing any earlier one with that id.
     */
    public static void sendNotifV2(Context context, String title, String message, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26, a notification is not shown unless its channel exists. Creating a channel
        // that already exists adds no second one, so repeating this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Mises à jour", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // BigTextStyle lets a long message expand beyond one line, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
