package com.pelrelio.xgreceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrelio.biz.NotificationHelper;

/**
 * Receives the tap on a shown push notification and opens the app through ActivityPushHelper;
 * "detail" tells an incoming call (message type 1) from an alarm (0).
 */
public class XgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String detail = intent.getStringExtra("detail");
        // Any detail other than "call", including none, opens as an alarm (type 0).
        Intent open = NotificationHelper.createClickIntent(context, "call".equals(detail) ? 1 : 0, detail);
        // When no intent comes back, nothing is opened.
        if (open != null) {
            context.startActivity(open);
        }
    }
}
