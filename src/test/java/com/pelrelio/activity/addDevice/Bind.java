package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.JoiningCamera;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.netconfig.NetConfigManager;
import app.util.AppTypeUtil;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;

/** Test support: an account logged into the SDK stand-in, the phone on Wi-Fi; waiting while the bind threads run. */
final class Bind {

    @SuppressWarnings("unchecked")
    static XmAccount login() throws Exception {
        IXmSystem sys = XmSysManager.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        JoiningCamera.clear();
        onHomeWifi();
        // the bind check's config server is a setting: this machine, where nothing answers
        NetConfigManager.getSdkPrefs(app).edit().putString("__XM_SDK_IP_SP", "{\"webcn\":\"localhost:9\",\"weben\":\"localhost:9\"}").commit();
        if (sys.xmGetCurAccount() == null) {
            boolean[] done = new boolean[2];
            // onErr also ends the wait, so a failed init shows up at login rather than as a
            // timeout here.
            sys.xmInitWithCountryCode(app, new OnXmSimpleListener() {
                @Override public void onSuc() { done[0] = true; }
                @Override public void onErr(XmErrInfo info) { done[0] = true; }
            });
            await(() -> done[0], 5);
            // nanoTime makes a new address per registration, so registering never hits an existing
            // user.
            String user = "add" + System.nanoTime() + "@mail.test";
            String name = AppTypeUtil.toPlatformUsername(user);
            XmSysApi api = XmSysApi.getInstance();
            api.native_xmGetVerifyCode(name, 0, 0);
            // The verify code the registration needs is read back for the requested name, so no
            // mail is involved.
            api.native_xmRegisterAccount(name, "secret1", String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 0);
            sys.xmLogin(user, "secret1", new OnXmListener<XmAccount>() {
                @Override public void onSuc(XmAccount a) { done[1] = true; }
                @Override public void onErr(XmErrInfo info) { done[1] = true; }
            });
            await(() -> done[1], 5);
        }
        sys.xmGetBinderManager().exitAllWork(); // a search an earlier test left running
        // as the main screen does: the account's devices are loaded and watched
        Object[] list = new Object[1];
        sys.xmGetDeviceListFromServer(sys.xmGetCurAccount().getmUsername(), new OnXmListener<List<XmDevice>>() {
            @Override public void onSuc(List<XmDevice> l) { list[0] = l; }
            @Override public void onErr(XmErrInfo info) { list[0] = info; }
        });
        await(() -> list[0] != null, 5);
        // If the list request failed, list[0] holds the XmErrInfo and this cast throws, failing
        // the test here.
        MonitorRegistry.register("TAG_DEV_MONITOR", new DeviceMonitor(DeviceMonitor.buildDeviceList(app, (List<XmDevice>) list[0]), app));
        return sys.xmGetCurAccount();
    }

    static void onHomeWifi() {
        onWifi("Home-WiFi");
    }

    /** The phone is on this Wi-Fi as 192.168.1.20, its router at 192.168.1.1. */
    static void onWifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the low byte: 192 | 168<<8 | 1<<16 | 20<<24 reads as
        // 192.168.1.20.
        dhcp.ipAddress = 20 << 24 | 1 << 16 | 168 << 8 | 192;
        dhcp.gateway = 1 << 24 | 1 << 16 | 168 << 8 | 192;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A fixed BSSID, so every Wi-Fi set here looks like a single access point.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The uuids in the account's device list as the cloud keeps it. */
    static List<String> devices() {
        List<String> uuids = new ArrayList<>();
        try {
            for (XmDevice d : XmSysApi.getInstance().native_xmGetDeviceListFromNet()) {
                uuids.add(d.getmUuid());
            }
        } catch (java.util.ConcurrentModificationException bindingRightNow) {
            // asked again on the next poll
        }
        return uuids;
    }

    /**
     * Polls up to the given number of seconds. Each round runs the main looper, because the SDK
     * callbacks arrive there. The 20 ms sleep leaves time for the bind threads. The final assert
     * gives one last check after the deadline.
     */
    static void await(Callable<Boolean> done, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
