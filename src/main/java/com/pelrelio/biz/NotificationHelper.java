/*
 * Turns push payloads into either a posted notification or an immediate launch of
 * ActivityPushHelper. onNotificationReceived parses the JSON payload into an AppPushMessage. If
 * the notification was already tapped, it goes to onNotifyClicked, which starts the activity
 * directly. Otherwise it goes to dispatchReceivedMessage, which builds a notification on the call
 * or alarm channel and passes it to showNotification to attach a tap intent and post it. Both
 * routes put the same four extras on the activity intent, with messageType as a string and the
 * extra data re-serialized to JSON.
 */
package com.pelrelio.biz;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.R;
import com.pelrelio.activity.push.ActivityPushHelper;
import com.pelrelio.model.push.AndroidPushMsg;
import com.pelrelio.model.push.AppPushMessage;
import com.pelrelio.myutil.JsonUtils;

import debuglog.DebugLogger;

import logging.Logger2;

import notifications.NotificationFactory;
import notifications.NotificationSender;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @desc  通知栏消息处理类。
 */
public class NotificationHelper {

    @NonNull
    public final Context context;

    /**
     * Small icon for every notification built by dispatchReceivedMessage.
     */
    public final int iconResId = R.drawable.push;

    public NotificationHelper(@NonNull Context context) {
        this.context = context;
    }

    /** Whether the user lets the app post notifications. */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 构造启动ActivityPushHelper的Intent
     * @param context 上下文。
     * @param messageType 消息类型
     * @param message 消息内容json对象
     * @return 结果Intent
     */
    @Nullable
    public static Intent createClickIntent(Context context, int messageType, String message) {
        // A null context is logged and yields null instead of an intent.
        if (context == null) {
            DebugLogger.info("NotificationHelpersendClickIntent: context is null.");
            return null;
        }
        // 启动ActivityPushHelper
        final Intent i = new Intent(context,ActivityPushHelper.class);
        // NEW_TASK lets the intent be started from a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the other routes, this intent carries only the message and messageType extras,
        // with no title or android_msg.
        i.putExtra("message", message);
        i.putExtra("messageType", String.valueOf(messageType));
        return i;
    }

    /**
     * 展示通知栏消息。
     */
    public void showNotification(@NonNull final AppPushMessage msg,Notification notification) {
        // A null notification is only logged; nothing is posted.
        if (notification== null) {
            DebugLogger.warn("[Push][NotificationHelper]notify(). msg = [" + msg + "], notification is null. ");
            return;
        }
        int messageType= msg.getMessageType();
        String messageTitle=msg.getMessageTitle();
        String messageContent=msg.getMessageContent();

        String messageTypeStr=String.valueOf(messageType);
        String android_msgStr= GsonUtils.toJson(msg.getMessageData(), AndroidPushMsg.class);

        Context context=this.context;
        Intent contentIntent = new Intent(context, ActivityPushHelper.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra("title", messageTitle);
        contentIntent.putExtra("message", messageContent);
        contentIntent.putExtra("messageType", messageTypeStr);
        contentIntent.putExtra("android_msg", android_msgStr);
        // The request code is the message type and FLAG_UPDATE_CURRENT is set, so two
        // notifications of the same type share one PendingIntent whose extras are overwritten by
        // the later message; FLAG_IMMUTABLE stops the receiving side from altering it.
        PendingIntent pIntent = PendingIntent.getActivity(context, messageType, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent =pIntent;
        //发送通知
        NotificationSender.show(context, messageType,notification);
    }

    public void onNotifyClicked(@NonNull final AppPushMessage msg) {
        if (msg== null) {
            DebugLogger.warn("[Push][NotificationHelper]onNotifyClicked fail, appPushMessage is null. ");
            return;
        }
        int messageType= msg.getMessageType();
        String messageTitle=msg.getMessageTitle();
        String messageContent=msg.getMessageContent();

        String messageTypeStr=String.valueOf(messageType);
        String android_msgStr= GsonUtils.toJson(msg.getMessageData(), AndroidPushMsg.class);

        Intent contentIntent = new Intent(context, ActivityPushHelper.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra("title", messageTitle);
        contentIntent.putExtra("message", messageContent);
        contentIntent.putExtra("messageType", messageTypeStr);
        contentIntent.putExtra("android_msg", android_msgStr);
        // A failure to start the activity is logged, not thrown, so the push handler does not
        // crash.
        try {
            context.startActivity(contentIntent);
        } catch (Exception e) {
            Logger2.error("[NotificationHelper][Push]onNotifyClicked fail, startActivity err. context=["+context+"], intent=["+contentIntent+"], msg=[" +msg + "].",e);
        }
    }


    public void dispatchReceivedMessage(AppPushMessage msg) {
        DebugLogger.info("NotificationHelper:[Push]onNotificationReceiver AppPushMessage=[" + msg + "].");
        if (msg== null) {
            return;
        }
        int messageType= msg.getMessageType();
        String messageTitle=msg.getMessageTitle();
        String messageContent=msg.getMessageContent();
        msg.getIpcNotiMsgInfo();

        // Type 1 goes to the "call" channel; any other type, including the 0 used for a missing or
        // unparsable type, goes to "Alarms".
        String channelId = (messageType == 1) ?             //呼叫通知
                "call" :
                "Alarms";
        Notification notification = NotificationFactory.create(context, channelId, iconResId, messageTitle, messageContent, null, messageType);
        //展示
        showNotification(msg,notification);
    }

    public void onNotificationReceived(int pushType, String pushMessage,boolean clicked) {
        String LOG_TAG="NotificationHelper";
        String message = String.format(Locale.CHINA, "[Push]%s:onNotificationReceiver: pushType = %d, cmd = %s, clicked=%b", LOG_TAG,pushType, pushMessage,clicked);
        // A payload that does not parse as JSON is logged and dropped without building a message.
        JSONObject json = JsonUtils.parseJsonObject(pushMessage);
        if (json == null) {
            DebugLogger.infoFormat("%s data is null.", message);
            return;
        }
        DebugLogger.info(message);
        int messageType;
        //messageType
        String messageTypeStr=json.optString("messageType");
        // An empty or non-numeric messageType falls back to 0: "12" gives 12, while "abc" gives 0
        // with a logged warning.
        if (!TextUtils.isEmpty(messageTypeStr)) {
            try {
                messageType = Integer.parseInt(messageTypeStr);
            } catch (Exception e) {
                messageType = 0;
                DebugLogger.warnException(String.format(Locale.CHINA, "[Push]%s: messageType parse error. pushType = %d,messageType = %s.", message,pushType, messageTypeStr), e);
            }
        } else {
            messageType = 0;
        }
        //title
        String title=json.optString("title");
        //message
        String message2=json.optString("message");
        //android_msg
        AndroidPushMsg pushMsg=null;
        String pushMsgStr = json.optString("android_msg");
        // Malformed android_msg data is logged and left null, so the message is still delivered
        // without its extra data.
        if(!TextUtils.isEmpty(pushMsgStr)){
            //伴随数据
            try {
                pushMsg = GsonUtils.fromJson(pushMsgStr, AndroidPushMsg.class);
            } catch (Exception e) {
                DebugLogger.error("[NotificationHelper]onNotificationMapReceiver() parse fail. androidMsg=[" + pushMsgStr + "].", e);
            }
        }

        // Title and content are empty strings when absent, since optString returns "" for missing
        // keys.
        AppPushMessage pushMessage1=new AppPushMessage();
        pushMessage1.setPushType(pushType);
        pushMessage1.setMessageType(messageType);
        pushMessage1.setMessageTitle(title);
        pushMessage1.setMessageContent(message2);
        pushMessage1.setMessageData(pushMsg);

        // clicked selects the path: if the tap already happened, the activity opens at once;
        // otherwise a notification is built and posted.
        if (clicked) {
            onNotifyClicked(pushMessage1);
        } else {
            dispatchReceivedMessage(pushMessage1);
        }
    }
}
