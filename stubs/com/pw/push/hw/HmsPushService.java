// Stand-in for the push module's Huawei HMS message service: hands each token and message it receives to the app's callback.
package com.pw.push.hw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.push.RemoteMessage;

import push.huawei.HwPushCallback;

public class HmsPushService extends Service {
    private static HwPushCallback callback;

    public static void setCallback(HwPushCallback cb) {
        callback = cb;
    }

    public void onNewToken(String token) {
        if (callback != null) {
            callback.onNewToken(this, token);
        }
    }

    public void onMessageReceived(RemoteMessage message) {
        if (callback != null) {
            callback.onMessageReceived(this, message);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
