package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcSmartConfigStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindWifiSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi password typed for the camera: too short is refused, empty is asked about. */
@RunWith(RobolectricTestRunner.class)
public class WifiPasswordTest {

    @Test
    public void shortPasswordIsRefusedAndEmptyOneNeedsConfirming() throws Exception {
        Bind.login();
        FragmentActivity a = QrCodeTest.wizard(0, 0);

        // A four-character password is refused with a toast, and the wizard stays on the Wi-Fi
        // step.
        QrCodeTest.enterWifi(a, "Home-WiFi", "1234");
        // The toast only shows after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.please_enter_the_correct_wifi_password), ShadowToast.getTextOfLatestToast());
        assertTrue(QrCodeTest.step(a) instanceof BindWifiSelectFragment);

        QrCodeTest.enterWifi(a, "Home-WiFi", "");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancelling the question about the empty password keeps the Wi-Fi step.
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(QrCodeTest.step(a) instanceof BindWifiSelectFragment);

        QrCodeTest.enterWifi(a, "Home-WiFi", "");
        // Confirming the empty password moves on to the smart config start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(QrCodeTest.step(a) instanceof BindIpcSmartConfigStartFragment);
    }
}
