package com.pelrelio.activity.device;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.AppTypeUtil;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;
import java.util.concurrent.Callable;

/** Logs the demo account into the SDK stand-in and waits on its callbacks. */
public class Sdk {

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Logs in the demo account (two cameras) and returns its first camera. */
    public static XmDevice loginDemo() throws Exception {
        return login(null);
    }

    /** As loginDemo, with a new account of that name instead, whose two cameras are made now. */
    public static XmDevice login(String user) throws Exception {
        final XmSysManager sys = XmSysManager.getInstance();
        XmSysManager.init(RuntimeEnvironment.getApplication());
        await(sys::isInited);
        final Object[] box = new Object[2];
        OnXmListener<XmAccount> logged = new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount a) {
                sys.xmGetDeviceListFromServer(a.getmUsername(), new OnXmListener<List<XmDevice>>() {
                    public void onSuc(List<XmDevice> list) { box[1] = list; box[0] = list.get(0); }
                    public void onErr(XmErrInfo e) { box[0] = e; }
                });
            }
            public void onErr(XmErrInfo e) { box[0] = e; }
        };
        if (user == null) {
            sys.xmLoginDemo(logged);
        } else {
            String name = AppTypeUtil.toPlatformUsername(user);
            XmSysApi.getInstance().native_xmGetVerifyCode(name, 0, 0);
            XmSysApi.getInstance().native_xmRegisterAccount(name, "secret1", String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 0);
            sys.xmLogout();
            sys.xmLogin(user, "secret1", logged);
        }
        await(() -> box[0] != null);
        // as the main screen does once the list has come
        Context ctx = RuntimeEnvironment.getApplication();
        MonitorRegistry.register("TAG_DEV_MONITOR", new DeviceMonitor(DeviceMonitor.buildDeviceList(ctx, (List<XmDevice>) box[1]), ctx));
        return (XmDevice) box[0];
    }

    /** The camera as the service lists it now. */
    public static XmDevice fromServer(int cameraId) throws Exception {
        final XmDevice[] box = new XmDevice[1];
        XmSysManager sys = XmSysManager.getInstance();
        sys.xmGetDeviceListFromServer(sys.xmGetCurAccount().getmUsername(), new OnXmListener<List<XmDevice>>() {
            public void onSuc(List<XmDevice> list) {
                for (XmDevice d : list) if (d.getmCameraId() == cameraId) box[0] = d;
            }
            public void onErr(XmErrInfo e) { }
        });
        await(() -> box[0] != null);
        return box[0];
    }

    /** Front door's camera id, from the device list. */
    public static int frontDoor() {
        int front = 0;
        for (com.pelrelio.model.MdXmDevice m : ((DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR")).getDeviceList()) {
            if (m.getDevInfo().getmName().equals("Front door")) front = m.getDevInfo().getmCameraId();
        }
        return front;
    }
}
