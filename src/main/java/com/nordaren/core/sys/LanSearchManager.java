/*
 * Runs local-network device searches through native calls on background tasks and passes each
 * found device to the registered listeners. The two start methods each refuse to run while their
 * own previous task is unfinished. They choose the search target and set the shared searching flag
 * when the native start returns 0. xmEndSearchDev stops the native search and clears that flag.
 * Found devices arrive through searchListener, which drops some uuids, fills in the device type
 * and then calls every registered listener. Adding, removing and notifying listeners all lock on
 * this instance.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;

import task.TaskExecutor;
import logging.Logger2;
import app.netconfig.NetConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LanSearchManager extends SysBase implements IXmExtraBinderManager {
    public String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    /**
     * Listeners that receive each found device; guarded by the instance lock.
     */
    public List<IXmOnLanSearchDevListener> listeners = new ArrayList();
    public IXmOnLanSearchDevListener searchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice dev) {
            // devices whose uuid ends with "ff00" are ignored
            if (dev.getmUuid().toLowerCase().endsWith("ff00"))
                return;
            // The device type is worked out from its DevPara through the net config before any
            // listener sees the device.
            dev.setmDevType(NetConfigManager.getDevType(NetConfigManager.getInstance().getConfig(), dev.getmDevPara()));
            Logger2.debug("Searched", "=====onSearchedLanDev Name:" + dev.getmName() + " DevPara:" + dev.getmDevPara() + " " +
                    "IpcGateWay:" + dev.getmIpcGateWay() + " IpcSubMask:" + dev.getmIpcSubMask() + " IpcTcpPort:" + dev.getmIpcTcpPort());
            synchronized (LanSearchManager.this) {
                // Iterating over a copy lets a listener add or remove listeners during its
                // callback without breaking the loop.
                for (IXmOnLanSearchDevListener listener : new ArrayList<>(listeners)) {
                    listener.onSearchedLanDev(dev);
                }
            }
        }
    };
    /**
     * Pending start task. While it is non-null and not done, a start is in progress; the task sets
     * it back to null when it finishes.
     */
    public TaskExecutor.TaskFuture searchTask = null;
    public TaskExecutor.TaskFuture ipSearchTask = null;
    public TaskExecutor.TaskFuture endSearchTask = null;
    /**
     * Set when a native search start returns 0 and cleared when the native end succeeds. The IP
     * search and the end request read it to skip redundant native calls.
     */
    public boolean searching = false;

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmAddLanSearchListener(IXmOnLanSearchDevListener searchLanDevListener) {
        synchronized (this) {
            this.listeners.add(searchLanDevListener);
        }
        return true;
    }

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmBeginSearchDevInLan(final Context context, final OnXmSimpleListener onErr) {
        Objects.toString(this.searchTask);
        TaskExecutor.TaskFuture taskFuture = this.searchTask;
        // Only one start may run at a time. Otherwise the listener gets error 500001 "already
        // running" at once on the caller's thread, and the method returns false.
        if (taskFuture == null || taskFuture.isDone()) {
            this.searchTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    int beginSearchTCP;
                    NetUtil netUtil = new NetUtil(context);
                    String gateway = netUtil.getGateway();
                    String subMask = netUtil.getSubMask();
                    int ipAddress = netUtil.getIpAddress();
                    int netmask = netUtil.getNetmask();
                    boolean supportForeach = NetUtil.isSupportForeach(ipAddress);
                    int mode = 2;
                    if (supportForeach) {
                        mode = 3;
                        subMask = "255.255.255.0";
                    }
                    // broadcast address: network part of the ip with all host bits set
                    String broadcastAddr = NetUtil.ipIntToString(ipAddress & netmask | (netmask ^ (-1)));
                    mLogger.log("@xmBeginSearchDevInLan ==== gateway:" + gateway + " submask:" + subMask + " " + broadcastAddr + " isSupportForeach:" + supportForeach);
                    String ssid = netUtil.getSsid();
                    // On a network whose SSID starts with "IPC365_AP-", the search targets the
                    // DHCP gateway directly. It tries the AP TCP search with mode 8 first. Only if
                    // that returns nonzero does it fall back to the LAN search with mode 4 and the
                    // gateway as the only address.
                    if (!TextUtils.isEmpty(ssid) && ssid.startsWith("IPC365_AP-")) {
                        LogUtil.i("xmBeginSearchDevInLan ssidcur:" + ssid);
                        DhcpInfo dhcpInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
                        LogUtil.i("xmBeginSearchDevInLan intToIpReverse(dhcpInfo.gateway):" + intToIp(dhcpInfo.gateway));
                        XmLanSearchInfo xmLanSearchInfo = new XmLanSearchInfo();
                        xmLanSearchInfo.setMode(8);
                        xmLanSearchInfo.setToAddr(intToIp(dhcpInfo.gateway));
                        xmLanSearchInfo.setLanSearchCb(LanSearchManager.this.searchListener);
                        int apTcpResult = LanSearchManager.this.mApi.native_xmBeginSearchDevInApTCP(xmLanSearchInfo);
                        mLogger.log("@xmBeginSearchDevInLan ap tcp:" + apTcpResult);
                        if (apTcpResult != 0) {
                            String[] strArr = {intToIp(dhcpInfo.gateway)};
                            xmLanSearchInfo.setMode(4);
                            xmLanSearchInfo.setToAddr_ex(strArr);
                            xmLanSearchInfo.setToAddr_exSize(strArr.length);
                            beginSearchTCP = LanSearchManager.this.mApi.native_xmBeginSearchDevInLan(xmLanSearchInfo);
                            mLogger.log("@xmBeginSearchDevInLan BeginSearch:" + beginSearchTCP);
                        } else {
                            // The AP TCP search returned 0, so its result stands as the start
                            // result.
                            beginSearchTCP = apTcpResult;
                        }
                    } else {
                        LogUtil.i("xmBeginSearchDevInLan ssidcur:null ");
                        // On any other network it runs a broadcast search with the gateway, the
                        // submask and the computed broadcast address.
                        XmLanSearchInfo xmLanSearchInfo2 = new XmLanSearchInfo();
                        xmLanSearchInfo2.setMode(mode);
                        xmLanSearchInfo2.setLanSearchCb(LanSearchManager.this.searchListener);
                        xmLanSearchInfo2.setBroadcastAddr(broadcastAddr);
                        xmLanSearchInfo2.setToAddr(gateway);
                        xmLanSearchInfo2.setToAddrMac(subMask);
                        beginSearchTCP = LanSearchManager.this.mApi.native_xmBeginSearchDevInLan(xmLanSearchInfo2);
                    }
                    // Only a zero result counts as started, and the listener is called on the
                    // executor thread rather than the caller's.
                    if (beginSearchTCP == 0) {
                        LanSearchManager.this.searching = true;
                        onErr.onSuc();
                    } else {
                        onErr.onErr(new XmErrInfo(0, 1L, "begin search error!!"));
                    }
                    // Clearing the field lets the next call start a new search even before the
                    // future itself reports done.
                    LanSearchManager.this.searchTask = null;
                }
            });
            return true;
        }
        onErr.onErr(new XmErrInfo(0, 500001L, "already running"));
        return false;
    }

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmBeginSearchDevInLan_withIP(final Context context, final String[] ips, final OnXmSimpleListener listener) {
        // Unlike the plain start, a search already marked as running counts as success here, with
        // no second native call.
        boolean z = false;
        TaskExecutor.TaskFuture taskFuture = this.ipSearchTask;
        // This task never clears ipSearchTask, so only the isDone check decides whether the next
        // call may start.
        if (taskFuture == null || taskFuture.isDone()) {
            z = true;
            this.ipSearchTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (LanSearchManager.this.searching) {
                        listener.onSuc();
                        return;
                    }
                    XmLanSearchInfo xmLanSearchInfo = new XmLanSearchInfo();
                    xmLanSearchInfo.setMode(4);
                    xmLanSearchInfo.setToAddr_ex(ips);
                    xmLanSearchInfo.setToAddr_exSize(ips.length);
                    xmLanSearchInfo.setLanSearchCb(LanSearchManager.this.searchListener);
                    if (LanSearchManager.this.mApi.native_xmBeginSearchDevInLan(xmLanSearchInfo) == 0) {
                        LanSearchManager.this.searching = true;
                        listener.onSuc();
                        return;
                    }
                    listener.onErr(new XmErrInfo(0, 1L, "begin search error!!"));
                }
            });
        } else {
            listener.onErr(new XmErrInfo(0, 500001L, "already running"));
        }
        return z;
    }

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmEndSearchDev(final OnXmSimpleListener listener) {
        // No running check guards this: each call submits a new task and returns true, and the
        // outcome reaches the listener later.
        this.endSearchTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!LanSearchManager.this.searching) {
                    listener.onSuc();
                    return;
                }
                mLogger.log("@xmEndSearchDev ==== " + System.currentTimeMillis());
                // The flag stays set when the native end fails, so a later end request tries
                // again.
                if (LanSearchManager.this.mApi.native_xmEndSearchDevInLan()) {
                    LanSearchManager.this.searching = false;
                    listener.onSuc();
                    return;
                }
                listener.onErr(new XmErrInfo(0, -1, "native_xmEndSearchDevInLan error!"));
            }
        });
        return true;
    }

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmIsLanSearching() {
        // Reports the flag kept by the start and end tasks, not a live query of the native search.
        return this.searching;
    }

    @Override // com.nordaren.core.sysInterface.IXmExtraBinderManager
    public boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener searchLanDevListener) {
        synchronized (this) {
            this.listeners.remove(searchLanDevListener);
        }
        return true;
    }
}
