// Stand-in for Firebase Cloud Messaging's service: the app's subclass gets each message delivered to it through onMessageReceived.
// A message comes as the push service's MESSAGING_EVENT intent: "from" and the data as its extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : extras.keySet()) {
            if (!key.equals("from")) data.put(key, String.valueOf(extras.get(key)));
        }
        // The notification is always null here, unlike FCM for notification messages.
        onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data, null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
