package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.hiflying.smartlink.SmartLinkedModule;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sys.JoiningCamera;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredConnectActivity;
import com.pelrelio.activity.addDevice.addiot.AddIOTDeviceActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindApSelect2Fragment;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.device.DeviceInfoActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.netconfig.NetConfigManager;
import m3.SmartLinker;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Each way of adding ends with the new device in the account's list. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void smartConfigSendsTheWifiToTheCameraWhichReportsIt() throws Exception {
        Bind.login();
        Bind.onWifi("Attic-Net");
        JoiningCamera.putInReach("SMART0001", "Attic-Net", "secret123");
        JoiningCamera.putInReach("SMART0002", "Attic-Net", "another1"); // its Wi-Fi has another password
        FragmentActivity a = QrCodeTest.wizard(0, 0);
        QrCodeTest.enterWifi(a, "Attic-Net", "secret123");
        Bind.await(() -> Bind.devices().contains("SMART0001"), 90);
        assertFalse(Bind.devices().contains("SMART0002"));

        int id = Bind.devices().indexOf("SMART0001");
        Intent i = new Intent().putExtra("device_camera_id", XmSysApi.getInstance().native_xmGetDeviceListFromNet().get(id).getmCameraId());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, i).setup().get();
        Bind.await(() -> info.systemVersionView.getText().length() > 0, 10);
        assertEquals("Attic-Net", info.wifiConnectionView.getText().toString());
    }

    @Test
    public void smartConfigStartedAgainWhileAnEarlierOneIsPausedBindsTheCamera() throws Exception {
        Bind.login();
        JoiningCamera.putInReach("SMART0004", "Home-WiFi", "secret123");
        // an earlier Wi-Fi setup with a wrong password, paused as its screen stopped
        IXmBinderManager binder = XmSysManager.getInstance().xmGetBinderManager();
        binder.beginWork(RuntimeEnvironment.getApplication(), "Home-WiFi", "wrongpass1", XmLinkType.MixLink);
        binder.pauseWork();
        QrCodeTest.enterWifi(QrCodeTest.wizard(0, 0), "Home-WiFi", "secret123");
        Bind.await(() -> Bind.devices().contains("SMART0004"), 90);
    }

    @Test
    public void boundCameraIsReportedWithItsSearchResultAndWifi() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            Context app = RuntimeEnvironment.getApplication();
            NetConfigManager.getInstance().init(app);
            NetConfigManager.getSdkPrefs(app).edit().putString(NetConfigManager.KEY_BIG_DATA_URL, server.url("/event/").toString()).commit();
            Bind.login();
            Bind.onWifi("Loft-5G");
            JoiningCamera.putInReach("SMART0003", "Loft-5G", "loftpass1");
            QrCodeTest.enterWifi(QrCodeTest.wizard(0, 0), "Loft-5G", "loftpass1");
            Bind.await(() -> Bind.devices().contains("SMART0003"), 90);
            String body = "";
            for (RecordedRequest r; !body.contains("AddDev") && (r = server.takeRequest(30, TimeUnit.SECONDS)) != null; ) {
                body = r.getBody().readUtf8();
            }
            assertTrue(body, body.contains("{\\\"uuid\\\":\\\"SMART0003\\\",\\\"otherBound\\\":false,\\\"bindSuccess\\\":true")
                    && body.contains("\\\"ssid\\\":\\\"Loft-5G\\\""));
        }
    }

    @Test
    public void wiredCameraFoundOnTheLanIsBound() throws Exception {
        Bind.login();
        Intent i = new Intent().putExtras(new RequestBindBase(0, 2).toBundle());
        AddDeviceByWiredTipActivity tip = Robolectric.buildActivity(AddDeviceByWiredTipActivity.class, i).setup().get();
        ListView list = tip.findViewById(R.id.list_devices);
        Bind.await(() -> tip.devices.size() > 0, 10);
        int lan = -1;
        for (int p = 0; p < tip.devices.size(); p++) {
            if (tip.devices.get(p).getDevice().getmUuid().equals("LANCAM-0000001")) lan = p;
        }
        list.performItemClick(null, lan, lan);
        Activity connect = ChooseTypeAndWayTest.next(tip, AddDeviceByWiredConnectActivity.class);
        connect.findViewById(R.id.btn_connect).performClick();
        Bind.await(() -> Bind.devices().contains("LANCAM-0000001"), 90);
    }

    @Test
    public void fourGCameraIsReadFromItsCodeAndBound() throws Exception {
        Bind.login();
        JoiningCamera.putInReach("0A1B2C3D4E5F", null, null);
        ScanningQRCodeActivity2 scan = Robolectric.buildActivity(ScanningQRCodeActivity2.class).setup().get();
        QrCodeTest.showCode(scan, "p:#T4#N0a1b2c3d4e5f");
        ChooseTypeAndWayTest.next(scan, IPC4GBindStartActivity.class);
        Bind.await(() -> Bind.devices().contains("0A1B2C3D4E5F"), 90);
    }

    @Test
    public void subDeviceJoinsTheBaseStation() throws Exception {
        Bind.login();
        XmDevice station = XmSysApi.getInstance().native_xmGetDeviceListFromNet().get(0);
        JoiningCamera.putInReach("BATCAM0001", null, null);
        Intent i = new Intent().putExtras(new RequestBindBase(4, 5, station.getmCameraId()).toBundle());
        BindManualActivity guide = Robolectric.buildActivity(BindManualActivity.class, i).setup().get();
        guide.findViewById(R.id.vNext).performClick();
        Bind.await(() -> guide.isFinishing(), 90);
        assertEquals(10, shadowOf(guide).getResultCode());
        assertTrue(Bind.devices().contains("BATCAM0001"));
    }

    @Test
    public void iotModuleJoinsBySmartLinkAndIsBound() throws Exception {
        Bind.login();
        SmartLinker.inReach.add(new SmartLinkedModule("A0B1C2D3E4F5", "192.168.1.77", "IOT-A0B1C2"));
        Intent i = new Intent().putExtra("ssid", "Home-WiFi").putExtra("psw", "secret123");
        Robolectric.buildActivity(AddIOTDeviceActivity.class, i).setup();
        Bind.await(() -> XmSysApi.getInstance().native_xmIotGetCameraList().size() == 1, 20);
        assertEquals("IOT-A0B1C2", XmSysApi.getInstance().native_xmIotGetCameraList().get(0).getmUuid());
    }

    @Test
    public void hotSpotCameraGetsTheWifiAndIsBound() throws Exception {
        Bind.login();
        JoiningCamera cam = JoiningCamera.putInReach("APCAM0001", "Home-WiFi", "secret123");
        Intent i = new Intent().putExtras(new RequestBindBase(0, 1).toBundle());
        ActivityController<BindProcessActivity> c = Robolectric.buildActivity(BindProcessActivity.class, i).setup();
        QrCodeTest.enterWifi(c.get(), "Home-WiFi", "secret123");
        assertTrue(QrCodeTest.step(c.get()) instanceof BindApSelect2Fragment);
        // the user joins the camera's hot spot in the system settings and comes back
        Bind.onWifi(cam.hotSpot());
        c.pause().resume();
        Bind.await(() -> Bind.devices().contains("APCAM0001"), 90);
    }
}
