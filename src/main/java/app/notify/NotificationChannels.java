/*
 * Registers notification channels with ids "call", "Alarms" and, only when
 * SystemRomUtils.isMiuiAtLeast7() is true, "pre54". Each goes through
 * NotificationUtils.createNotificationChannel with default importance, Color.RED and the same two
 * true flags. Channels exist only on Android 8.0 (API 26) and later, so every method does nothing
 * below that level.
 */
package app.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.pelrelio.R;
import com.pelrelio.myutil.NotificationUtils;
import com.pelrelio.myutil.SystemRomUtils;

public class NotificationChannels {

    public static void createAlarmChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The display name comes from string resources, so it follows the device locale;
            // "Alarms" and "pre54" share R.string.alert and differ only in id.
            NotificationUtils.createNotificationChannel(
                    context,
                    "Alarms",
                    context.getResources().getString(R.string.alert),
                    NotificationManager.IMPORTANCE_DEFAULT,
                    true,
                    Color.RED,
                    true
            );
        }
    }

    public static void createCallChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(
                    context,
                    "call",
                    context.getResources().getString(R.string.alarm_type_call),
                    NotificationManager.IMPORTANCE_DEFAULT,
                    true,
                    Color.RED,
                    true
            );
        }
    }

    public static void createPre54Channel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(
                    context,
                    "pre54",
                    context.getResources().getString(R.string.alert),
                    NotificationManager.IMPORTANCE_DEFAULT,
                    true,
                    Color.RED,
                    true
            );
        }
    }

    public static void createChannels(Context context) {
        // This check repeats the one in each create method, so calling one of them directly on an
        // older version also does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createCallChannel(context);
            createAlarmChannel(context);
            if (SystemRomUtils.isMiuiAtLeast7()) {
                createPre54Channel(context);
            }
        }
    }

}
