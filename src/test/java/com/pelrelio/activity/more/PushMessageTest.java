package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.activity.push.ActivityPushHelper;
import com.pelrelio.service.PwFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ads.PushPrefs;

/** A pushed alarm shows a notification; tapping it opens the app through ActivityPushHelper. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushShowsNotificationThatOpensPushHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushPrefs.markPushLoggedIn(app);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Front door");
        data.put("message", "Motion detected");
        data.put("messageType", "1");
        // The service is called directly with a message built here, so no delivery through
        // Firebase takes part.
        Robolectric.setupService(PwFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", data, null));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // get(0) expects the push to have produced at least one notification.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Motion detected", shadowOf(n).getContentText());

        // Sending the content intent starts the activity. The idle lets the start be recorded
        // before it is read.
        n.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ActivityPushHelper.class.getName(), opened.getComponent().getClassName());
        // The push's messageType passes through to the opened activity unchanged.
        assertEquals("1", opened.getStringExtra("messageType"));
    }
}
