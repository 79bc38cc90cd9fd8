// Stand-in for the push module's Getui intent service: hands each client id and message it receives to the app's callback.
package com.pw.push.getui;

import android.app.IntentService;
import android.content.Intent;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import push.listener.GeTuiCallback;

public class GeTuiIntentService extends IntentService {
    private static GeTuiCallback callback;

    public GeTuiIntentService() {
        super("GeTuiIntentService");
    }

    public static void setCallback(GeTuiCallback cb) {
        callback = cb;
    }

    public void onReceiveClientId(String clientId) {
        if (callback != null) {
            callback.onReceiveClientId(this, clientId);
        }
    }

    public void onReceiveMessageData(GTTransmitMessage message) {
        if (callback != null) {
            callback.onReceiveMessageData(this, message);
        }
    }

    public void onNotificationMessageClicked(GTNotificationMessage message) {
        if (callback != null) {
            callback.onNotificationClicked(this, message);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
