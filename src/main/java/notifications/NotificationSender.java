package notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Posts a notification; one id per message type, so a newer message of a type replaces the older.
 */
public class NotificationSender {
    public static void show(Context context, int id, Notification notification) {
        // Posting with an id already shown replaces that notification instead of adding another.
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
