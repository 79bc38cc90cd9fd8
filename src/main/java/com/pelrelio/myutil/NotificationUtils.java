/*
 * Registers notification channels with the system, a step needed from API level 26 (O) and skipped
 * entirely below it. The short overload forwards to the full one with no custom sound, so the
 * channel keeps the default sound. A separate method uses the compat library to report whether the
 * user has notifications enabled for the app.
 */
package com.pelrelio.myutil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * @brief ：通知工具类
 */
public class NotificationUtils {

    /**
     * @brief：为创建通信通道
     * @param priority: 通知优先级，NotificationManager.IMPORTANCE_DEFAULT等
     * @param enableLights:是否启动闪光（是否启动LED灯）
     * @param lightColor：LED灯的颜色
     * @param enableVibration:是否启用震动
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName, int priority, boolean enableLights, int lightColor, boolean enableVibration) {
        createNotificationChannel(context, channelId, channelName, priority, enableLights, lightColor, enableVibration, null, null);
    }

    /**
     * @brief：为创建通信通道
     * @param priority: 通知优先级，NotificationManager.IMPORTANCE_DEFAULT等
     * @param enableLights:是否启动闪光（是否启动LED灯）
     * @param lightColor：LED灯的颜色
     * @param enableVibration:是否启用震动
     * @param alertSound: 通知声音
     * @param alertSoundAttrs: 自定义通知声音 通知铃声等声音属性
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName, int priority, boolean enableLights, int lightColor, boolean enableVibration, Uri alertSound, AudioAttributes alertSoundAttrs) {
        // Android O以上的版本需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知渠道
            NotificationChannel mNotificationChannel = new NotificationChannel(channelId, channelName, priority);
            // LED灯
            mNotificationChannel.enableLights(enableLights);
            // The light color is applied only when lights are enabled; otherwise lightColor is
            // ignored.
            if (enableLights) {
                mNotificationChannel.setLightColor(lightColor);
            }
            // 震动
            mNotificationChannel.enableVibration(enableVibration);
            // 自定义通知声音
            if(alertSound != null && alertSoundAttrs != null) {
                mNotificationChannel.setSound(alertSound, alertSoundAttrs);
            }
            if(mNotificationManager != null) {
                // Registering an id that already exists does not reset its lights, vibration or
                // sound; the system keeps the existing settings for it.
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
    }

    public static boolean areNotificationsEnabled2(Context ctx) {
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }
}
