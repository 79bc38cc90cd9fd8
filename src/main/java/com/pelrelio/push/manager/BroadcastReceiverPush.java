/*
 * A broadcast receiver whose onReceive is empty, so any intent delivered to it is ignored.
 */
package com.pelrelio.push.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverPush extends BroadcastReceiver {
    public BroadcastReceiverPush() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
