/*
 * Reconnects to the mgr after the connection drops. onMgrConnectStateChanged(false) stamps
 * connectStartTime and sets isConnecting; for a non-local account it then calls connectMgr2, which
 * signs in and, after each failure, posts itself again one second later on a main-looper handler.
 * The chain ends when sign-in succeeds, which zeroes connectStartTime, or when ten seconds pass
 * from the stamp without a connection, which posts a timeout event and clears isConnecting. A
 * registered receiver drops the mgr and 4G mgr connections when both Wi-Fi and mobile report no
 * connection.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import app.handler.WeakHandler;
import logging.Logger2;
import app.calviza.util.log.LogUtil;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;

public class XmMgrMonitor {
    /**
     * Event id posted by sendMgrOutTimeEvent when a reconnect cycle runs past its deadline.
     */
    private static final int TRY_OUT_CALLBACK = 1022;
    public Context context;
    /**
     * Set while a reconnect chain runs, so further disconnect notices don't start a second chain.
     * It is cleared on timeout, when the connection comes back, or through setConnecting.
     */
    public boolean isConnecting = false;
    public boolean isReceiverRegistered = false;
    /**
     * Start of the current reconnect cycle in epoch milliseconds; 0 means no deadline applies, so
     * connectMgr2 keeps retrying without timing out.
     */
    public long connectStartTime = 0;
    public XmSystemImpl sysManager;
    public WeakHandler<XmMgrMonitor> handler;

    public int mgrRetryCount = 0;
    public int mgrErrorCount = 0;
    public int mgrLastErrCode = 0;
    public NetUtil netUtil;
    public NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    public XmMgrMonitor(Context context) {
        this.context = context;
        netUtil = new NetUtil(context);
        sysManager = XmSystemImpl.getInstance();
        handler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    public final void connectMgr2() {
        // Example: a cycle stamped at 1,000,000 ms that is still failing at 1,010,000 ms stops
        // here. Each retry waits one second after a failure, so no more than about ten attempts
        // fit in the window. Because the check needs a non-zero connectStartTime, a zeroed stamp
        // disables the timeout.
        if (connectStartTime != 0 && !sysManager.isXmMgrConnected() && System.currentTimeMillis() - connectStartTime >= 10 * 1000) {
            LogUtil.i("XmMgrMonitor exceed 10s sendBroadcast: com.pelrelio.mgr.connect.outtime");
            sendMgrOutTimeEvent();
            isConnecting = false;
            return;
        }
        LogUtil.i("begin connectMgr in XmMgrMonitor");
        sysManager.xmMgrSigninOld(new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtil.i("XmMgrMonitor connectMgr xmMgrSigninOld onErr errCode:" + xmErrInfo.errCode);
                // Retries go through the handler rather than calling connectMgr2 directly, so each
                // attempt starts from a fresh main-looper message after a 1000 ms gap.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.i("XmMgrMonitor -> retry connectMgr after 1s");
                        retryConnectMgr(XmMgrMonitor.this);
                    }
                }, 1000L);
            }

            @Override
            public void onSuc() {
                LogUtil.i("XmMgrMonitor connectMgr xmMgrSigninOld onSuc");
                // Zeroing the stamp removes the deadline; isConnecting stays set until
                // onMgrConnectStateChanged(true) clears it.
                setConnectStartTime(XmMgrMonitor.this, 0);
            }
        });
    }

    /**
     * Only CONNECTIVITY_ACTION is handled; the Wi-Fi state broadcasts the receiver is also
     * registered for are ignored here.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger2.debug("NetWorkChange", "==CONNECTIVITY_ACTION=== " + getNetUtil(XmMgrMonitor.this).isNetConnected() + " " + getNetUtil(XmMgrMonitor.this).isWifiConnected());
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isWifiDisconnected = false;
                boolean isMobileDisconnected = false;
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A missing NetworkInfo counts as disconnected, as do the DISCONNECTED and UNKNOWN
                // states; CONNECTING or SUSPENDED count as still up.
                if (wifiNetworkInfo == null || wifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED || wifiNetworkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                    isWifiDisconnected = true;
                }
                if (mobileNetworkInfo == null || mobileNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED || mobileNetworkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                    isMobileDisconnected = true;
                }
                Logger2.debug("NetWorkChange", "===xmMgrDisconnectOld isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                // The mgr and 4G mgr connections are torn down only when both transports are down;
                // losing just one leaves them alone.
                if (isWifiDisconnected && isMobileDisconnected) {
                    getSysManager(XmMgrMonitor.this).xmMgrDisconnectInternal();
                    getSysManager(XmMgrMonitor.this).xmSet4GMgrDisConnect(null);
                }
            }
        }
    }

    public void onMgrConnectStateChanged(boolean isConnected) {
        if (!isConnected) {
            // A disconnect reported mid-cycle is ignored, so the running chain's deadline is not
            // reset.
            if (isConnecting) {
                Logger2.warn("XmMgrMonitor, OnXmMgrConnectStateChangeListener isConnectingMgr: true");
                return;
            }
            // The stamp is set before the account check, so a local account still leaves a
            // non-zero connectStartTime without starting a chain.
            connectStartTime = System.currentTimeMillis();
            if (sysManager.xmGetCurAccount() != null && !sysManager.xmGetCurAccount().isLocal()) {
                LogUtil.i("XmMgrMonitor->OnXmMgrConnectStateChangeListener-> begin connect mgr");
                // The cycle is marked as connecting at once and runs a single attempt chain; every
                // attempt shares the same ten-second deadline.
                isConnecting = true;
                connectMgr2();
            }
        } else {
            // Reconnection ends the cycle and clears the deadline, so a later drop starts a fresh
            // ten-second window.
            isConnecting = false;
            connectStartTime = 0;
        }
    }

    /**
     * These static helpers take the monitor explicitly; the receiver and the sign-in listener
     * reach the monitor's fields through them.
     */
    public static boolean setConnecting(XmMgrMonitor xmMgrMonitor, boolean isConnecting) {
        return xmMgrMonitor.isConnecting = isConnecting;
    }

    public static void retryConnectMgr(XmMgrMonitor xmMgrMonitor) {
        xmMgrMonitor.connectMgr2();
    }

    public static long setConnectStartTime(XmMgrMonitor xmMgrMonitor, long connectStartTime) {
        return xmMgrMonitor.connectStartTime = connectStartTime;
    }

    public static WeakHandler<XmMgrMonitor> getHandler(XmMgrMonitor xmMgrMonitor) {
        return xmMgrMonitor.handler;
    }

    public static NetUtil getNetUtil(XmMgrMonitor xmMgrMonitor) {
        return xmMgrMonitor.netUtil;
    }

    public static XmSystemImpl getSysManager(XmMgrMonitor xmMgrMonitor) {
        return xmMgrMonitor.sysManager;
    }

    /**
     * Sets isReceiverRegistered so that unregisterNetReceiver knows a receiver is live.
     */
    public void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 26) {   // android 8 new function
            context.registerReceiver(networkReceiver, filter, 2);
        } else {
            context.registerReceiver(networkReceiver, filter);
        }
        isReceiverRegistered = true;
    }

    public void unregisterNetReceiver() {
        // The flag prevents unregistering a receiver that was never registered, which would make
        // Android throw IllegalArgumentException.
        if (isReceiverRegistered) {
            context.unregisterReceiver(networkReceiver);
        }
        isReceiverRegistered = false;
    }

    /**
     * Posts a timeout event whose data is the current time in milliseconds. The distributor
     * returned by xmGetSysEventDistributor must be an XmSysEventDistributor, or the cast fails.
     */
    public final void sendMgrOutTimeEvent() {
        XmSysEventDistributor xmSysEventDistributor = (XmSysEventDistributor) XmSystemImpl.getInstance()
                .xmGetSysEventDistributor();
        XmSysEventDistributor.EventInfo eventInfo = new XmSysEventDistributor.EventInfo();
        eventInfo.eventId = TRY_OUT_CALLBACK;
        eventInfo.eventData = System.currentTimeMillis();
        xmSysEventDistributor.postEvent(eventInfo);
    }
}
