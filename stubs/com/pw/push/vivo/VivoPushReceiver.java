// Stand-in for the push module's vivo push receiver: hands each registration id it receives to the app's callback.
package com.pw.push.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push2.RegIdListener;

public class VivoPushReceiver extends BroadcastReceiver {
    private static RegIdListener callback;

    public static void registerCallback(RegIdListener cb) {
        callback = cb;
    }

    public void onReceiveRegId(Context context, String regId) {
        if (callback != null) {
            callback.onReceiveRegId(context, regId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
