// Stand-in for the push module's Xiaomi push receiver: hands each id and message it receives to the app's callback.
package com.pw.push.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

import mipush.MiPushCallback;

public class MiPushReceiver extends BroadcastReceiver {
    private static MiPushCallback callback;

    public static void registerCallback(MiPushCallback cb) {
        callback = cb;
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (callback != null) {
            callback.onMessageReceived(context, message);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (callback != null) {
            callback.onMessageClicked(context, message);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
