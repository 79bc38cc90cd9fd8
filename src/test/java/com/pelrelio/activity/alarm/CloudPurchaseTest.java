package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordaren.core.model.XmDevice;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchase screen loads the plans page of the service; with no Play Store a purchase stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        XmDevice d = Sdk.loginDemo();
        Intent i = new Intent().putExtra("device_camera_id", d.getmCameraId()).putExtra("needGuide", true);
        ActivityCloudStoragePurchase a = Robolectric.buildActivity(ActivityCloudStoragePurchase.class, i).setup().get();
        // Waits for any loaded URL; with needGuide set, it must be the guide page.
        Sdk.await(() -> shadowOf(a.titleBarHolder.webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(a.titleBarHolder.webView).getLastLoadedUrl().contains("/cloud/guide"));

        a.initGoogleBilling();
        // A local pay link with product, currency, price and param in its query.
        a.launchGooglePay("http://127.0.0.1/pay?product=cloud_30d&currency=USD&price=2.99&param=p1");
        // A condition that is already true: one pass of the main looper, so posted billing
        // callbacks are run.
        Sdk.await(() -> true);
        // With no Play Store the billing client never becomes ready, no purchase is recorded and
        // the screen stays open.
        assertFalse(a.billingClient.isReady());
        assertEquals(0, a.purchaseList.size());
        assertFalse(a.isFinishing());
    }
}
