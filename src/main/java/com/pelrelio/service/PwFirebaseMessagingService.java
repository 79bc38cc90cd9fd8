/*
 * Receives Firebase Cloud Messaging messages. Each message first appends a timestamp line to the
 * private file "data". Then, only if PushPrefs reports push as enabled, it shows a notification
 * and logs the sender, data payload and notification body. showNotification reads messageType,
 * title and message from the data map; messageType 1 marks a call and anything else an alarm. That
 * choice sets the "detail" extra on a broadcast to XgReceiver and selects the sound. Tapping the
 * notification sends that broadcast rather than opening an activity.
 */
package com.pelrelio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import logging.Logger2;
import ads.PushPrefs;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.utils.log.AppLogger;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PwFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger2.log("GCM MESSAGE RECEIEVE");
        // The timestamp is written before the enabled check, so it is recorded even when push is
        // turned off.
        writeLog();
        if (!PushPrefs.isPushEnabled(getApplicationContext()))
            return;
        showNotification(message);
        AppLogger.info("MyFirebaseMsgService", "From: " + message.getFrom());
        if (message.getData().size() > 0) {//Map<String, String>
            AppLogger.d("MyFirebaseMsgService", "Message data payload: " + message.getData());
        }

        if (message.getNotification() != null) {// notification  RemoteMessage.Notification
            AppLogger.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
        }


    }

    private void showNotification(RemoteMessage message) {
        AppLogger.d("AAAAAEEEEE", "PwFireBase===sendNotification===");
        // No notification is shown while the app is in the foreground, though onMessageReceived
        // still logs the message.
        if (BaseActivity.isAppInForeground()) {
            return;
        }
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        Intent it = new Intent(this, XgReceiver.class);
        // The action is built from the package name, for example a package p.q gives
        // p.q.xg.staticreceiver.
        it.setAction(getPackageName() + ".xg.staticreceiver");
        int msgType = 0;
        if (message.getData().get("messageType") != null) {
            // A missing key leaves 0, which is treated as an alarm; a non-numeric value such as
            // "call" makes Integer.valueOf throw NumberFormatException.
            msgType = Integer.valueOf((String) message.getData().get("messageType"));
        }
        if (msgType == 1) {
            it.putExtra("detail", "call");  // 来电
        } else {
            it.putExtra("detail", "alarm");  // 告警
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // When a channel with this ID already exists, the system keeps its stored importance,
            // light and vibration settings, so changes here affect only a newly created channel.
            NotificationChannel mChannel = new NotificationChannel("my_channal_2", name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            //   此处开启震动就行
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // and the latest message's "detail" extra replaces the earlier one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                it, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        int iconRid = R.mipmap.ic_launcher;
        // From Lollipop on, a dedicated small-icon drawable replaces the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconRid = R.drawable.notification_small_iron;
        }
        // When the title or message key is absent, get returns null and that text is left blank.
        String title = (String) message.getData().get("title");
        String content = (String) message.getData().get("message");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);

        Notification notification = new NotificationCompat.Builder(this, "my_channal_2")
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(title)
                .setSmallIcon(iconRid, 100)
                .setLargeIcon(largeIcon)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        // A call uses the raw call sound through an android.resource URI; an alarm ORs in
        // DEFAULT_SOUND, which DEFAULT_ALL above already includes.
        if (msgType == 1) {  // 来电
            notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + (R.raw.call));
        } else {  // 告警
            notification.defaults |= Notification.DEFAULT_SOUND;
        }


        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notification);
    }

    private void writeLog() {
        String streamName = "data";
        // Produces one line per received message, formatted with the device's default locale and
        // time zone.
        String timeLine = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss")
                .format(new Date(System.currentTimeMillis())) + "\n";
        FileOutputStream outputStream;
        BufferedWriter writer = null;
        try {
            // 以追加模式写入私有文件
            outputStream = this.openFileOutput(streamName, Context.MODE_APPEND);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(timeLine);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Closing the writer flushes its buffer and closes the underlying file stream.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
