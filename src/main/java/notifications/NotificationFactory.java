package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builds a push notification for a channel: icon, title and text, auto-cancelled on tap.
 */
public class NotificationFactory {
    public static Notification create(Context context, String channelId, int iconResId, String title, String content,
                                      PendingIntent contentIntent, int messageType) {
        // messageType 1 gets high priority and every other type gets default. On systems with
        // notification channels, the channel's importance decides instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(messageType == 1 ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        // Without an intent, a tap only dismisses the notification.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }
}
