/*
 * Works out a packed network-type integer for the camera at a given index, either synchronously
 * through getDeviceNetType or on a TaskExecutor thread through getSwtNetType, which reports
 * through the listener. Both methods follow one decision path. Outside the "CN" login country, the
 * value is built from the country code's first two ASCII bytes. Inside it, a device whose owner
 * type is 3 yields 0, and otherwise the camera's value is combined with the phone's net type by
 * NetTypeUtil.packIpSegments. The camera's value comes from its IP, read from VersionSpUtil or the
 * firmware parameters, or, when no IP is known, from a firmware version comparison.
 */
package com.nordaren.core.sys;

import logging.Logger2;
import app.calviza.util.log.LogUtil;
import task.TaskExecutor;
import app.util.NetTypeUtil;
import app.util.VersionCheckUtil;
import app.util.VersionSpUtil;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.nio.charset.Charset;

public class NetTypeQuery {
    /**
     * Returns 0 at once unless isNeedPlayBySanWangTong is true, and also returns 0 on every
     * failure path below.
     */
    public static int getDeviceNetType(final int index) {
        if (!XmSystemImpl.getInstance().isNeedPlayBySanWangTong()) {
            return 0;
        }
        // A null country also lands in this branch, since "CN".equals(null) is false; getBytes
        // then throws and the catch returns 0. A one-letter code fails the same way at
        // asciiStr[1]. For "US" the bytes are 85 and 83, giving packIpSegments(85, 83).
        if (!"CN".equals(XmSystemImpl.getInstance().xmGetUserLoginCountry())) {
            try {
                byte[] asciiStr = XmSystemImpl.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                int swtType = NetTypeUtil.packIpSegments(asciiStr[0], asciiStr[1]);
                return swtType;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            if (XmSystemImpl.getInstance().xmFindDevice(index).getmOwnerType() == 3) {
                return 0x00000000;
            } else {
                int netType = 0x00000000;

                // Without the phone's own net type there is nothing to pair the camera value with,
                // so the method returns 0 rather than packing a partial result.
                XmNetTypeInfo phoneNet = NetTypeUtil.getNetTypeInfo();
                if (phoneNet != null) {
                    netType = phoneNet.getNet_type();
                } else {
                    return 0x00000000;
                }

                int deviceIp = 0x00000000;
                int ipcNetType264 = 0x00000000;
                // The cached IP under "camera_ipc_ip_" plus the index is tried first; only when it
                // is 0 does the code fall back to the native firmware parameters, whose value1 is
                // taken as the IP.
                deviceIp = VersionSpUtil.getInt("camera_ipc_ip_" + index);
                if (deviceIp == 0) {

                    XmFwParams params = XmSysApi.getInstance().native_xmGetFwParams(index);
                    if (params != null)
                        deviceIp = params.getValue1();
                }

                // With no IP from either source, the camera value is 11 when the local camera
                // version passes compareFirmwareVersion against versionNetTfIndexFile, and 10
                // otherwise; with an IP, getNetTypeByIp looks the value up from the IP's dotted
                // string.
                ipcNetType264 = deviceIp == 0 ? (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionNetTfIndexFile, XmSystemImpl.getInstance().xmGetInfoManager(index).xmGetLocalCameraVersion()))
                            ? 11 : 10 : XmSystemImpl.getInstance().getNetTypeByIp(NetTypeUtil.ipIntToString(deviceIp));
                netType = NetTypeUtil.packIpSegments(ipcNetType264, netType);
                return netType;
            }
        }
    }


    /**
     * Unlike getDeviceNetType, this method skips the isNeedPlayBySanWangTong check, always returns
     * true straight away, and delivers the result later on the executor thread. It also maps a
     * known IP to 17 for cameras with the 4G feature, in place of the IP lookup.
     */
    public static boolean getSwtNetType(final int index, final OnXmListener<Integer> listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int swtType = 0;
                if (!"CN".equals(XmSystemImpl.getInstance().xmGetUserLoginCountry())) {
                    try {
                        byte[] asciiStr = XmSystemImpl.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                        LogUtil.i(XmSystemImpl.getInstance().xmGetUserLoginCountry() + " xmGetSwtNetType asciiStr :" + asciiStr[0] + "," + asciiStr[1]);
                        swtType = NetTypeUtil.packIpSegments(asciiStr[0], asciiStr[1]);
                        LogUtil.i("xmGetSwtNetType swtType:" + swtType);
                    } catch (Exception e) {
                        listener.onErr(new XmErrInfo());
                    }
                } else {
                    if (XmSystemImpl.getInstance().xmFindDevice(index).getmOwnerType() == 3) {
                        swtType = 0x00000000;
                    } else {
                        int netType = 0x00000000;

                        XmNetTypeInfo phoneNet = NetTypeUtil.getNetTypeInfo();
                        if (phoneNet != null) {
                            netType = phoneNet.getNet_type();

                            int deviceIp = 0x00000000;
                            int ipcNetType264 = 0x00000000;
                            deviceIp = VersionSpUtil.getInt("camera_ipc_ip_" + index);
                            if (deviceIp == 0) {

                                XmFwParams params = XmSysApi.getInstance().native_xmGetFwParams(index);
                                if (params != null) {
                                    deviceIp = params.getValue1();
                                    Logger2.info("XmRealPlayController", "ipcIp:" + NetTypeUtil.ipIntToString(deviceIp));
                                }

                            }
                            ipcNetType264 = deviceIp == 0 ? (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionNetTfIndexFile, XmSystemImpl.getInstance().xmGetInfoManager(index).xmGetLocalCameraVersion()))
                                    ? 11 : 10 : (XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, index) ? 17 : XmSystemImpl.getInstance().getNetTypeByIp(NetTypeUtil.ipIntToString(deviceIp)));
                            netType = NetTypeUtil.packIpSegments(ipcNetType264, netType);
                            swtType = netType;
                        } else {
                            LogUtil.i("Phone getLocalNetType Failed!");
                        }
                    }
                }
                // A null listener just discards the result; the work above still runs.
                if (listener != null)
                    listener.onSuc(swtType);
            }
        });
        return true;
    }
}
