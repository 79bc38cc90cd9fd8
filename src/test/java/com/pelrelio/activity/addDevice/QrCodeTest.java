package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordaren.core.sys.JoiningCamera;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.scan_bind.QRCodeCreateFragment;
import com.pelrelio.activity.addDevice.scan_bind.ScanFailedActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Add by QR code: the app draws the code from the Wi-Fi entered, the camera reads it and is bound; a device's code is read by the scanner. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    static FragmentActivity wizard(int deviceType, int bindWay) {
        Intent i = new Intent().putExtras(new RequestBindBase(deviceType, bindWay).toBundle());
        return Robolectric.buildActivity(BindProcessActivity.class, i).setup().get();
    }

    static Object step(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.vFragContainer);
    }

    static void enterWifi(FragmentActivity a, String ssid, String password) {
        ((TextView) a.findViewById(R.id.vWifiName)).setText(ssid);
        ((TextView) a.findViewById(R.id.vPassword)).setText(password);
        a.findViewById(R.id.vOk).performClick();
    }

    /** The camera preview shows a QR code with this text. */
    static void showCode(ScanningQRCodeActivity2 scan, String text) throws Exception {
        int size = 240;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        java.util.Arrays.fill(nv21, size * size, nv21.length, (byte) 128);
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(size, size);
        camera.setParameters(p);
        scan.captureFragment.onPreviewFrame(nv21, camera);
    }

    @Test
    public void codeMadeFromTheWifiBindsTheCameraThatReadsIt() throws Exception {
        Bind.login();
        JoiningCamera.putInReach("QRCAM0001", "Home-WiFi", "secret123");
        FragmentActivity a = wizard(0, 3);
        enterWifi(a, "Home-WiFi", "secret123");
        assertTrue(step(a) instanceof QRCodeCreateFragment);

        Bitmap code = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
        assertTrue(text, text.startsWith("V=1&S=SG9tZS1XaUZp&P=c2VjcmV0MTIz&PW="));
        JoiningCamera.readQrCode(text);

        a.findViewById(R.id.vNext).performClick();
        Bind.await(() -> Bind.devices().contains("QRCAM0001"), 90);
    }

    @Test
    public void scannedDeviceCodeOpensItsWay() throws Exception {
        Bind.login();
        ScanningQRCodeActivity2 scan = Robolectric.buildActivity(ScanningQRCodeActivity2.class).setup().get();
        showCode(scan, "p:#Tv#Aw#IPC100");

        Intent guide = shadowOf(scan).getNextStartedActivity();
        assertEquals(BindManualActivity.class.getName(), guide.getComponent().getClassName());
        RequestBindBase r = new RequestBindBase(guide.getExtras());
        assertEquals(0, r.deviceType);
        assertEquals(2, r.bindWay);
    }

    @Test
    public void scannedCodeWithNoDeviceFieldsShowsTheScanFailed() throws Exception {
        Bind.login();
        ScanningQRCodeActivity2 scan = Robolectric.buildActivity(ScanningQRCodeActivity2.class).setup().get();
        showCode(scan, "p:hello");

        assertEquals(ScanFailedActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
