/*
 * Watches Android network broadcasts and signs the shared XmSysManager out when connectivity
 * drops. The inner receiver tracks wifi connection, mobile connection and the wifi radio in three
 * int fields, where 0 means not yet seen, 1 up and 2 down. It calls xmIotMgrSignOut on a change
 * from up to down, and also when wifi comes up after being down while mobile is up. unregister
 * removes the receiver only while the registered flag is set, then clears the flag.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.handler.WeakHandler;
import app.calviza.util.log.LogUtil;

import com.nordaren.utils.NetUtil;

public class NetworkMonitor {
    public NetUtil netUtil;
    public Context context;
    public XmSysManager iotManager;
    public boolean registered = false;
    public NetChangeReceiver receiver = new NetChangeReceiver();
    public WeakHandler<NetworkMonitor> mainHandler;
    public long lastConnChangeTime = 0;
    public long lastRadioChangeTime = 0;
    public int wifiConnState = 0;
    public int mobileConnState = 0;
    public int wifiRadioState = 0;

    public NetworkMonitor(Context context) {
        this.context = context;
        this.netUtil = new NetUtil(this.context);
        this.iotManager = XmSysManager.getInstance();
        this.mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    public void unregister() {
        if (this.registered) {
            // The flag check matters because unregisterReceiver throws IllegalArgumentException
            // for a receiver that is not registered.
            this.context.unregisterReceiver(this.receiver);
        }
        this.registered = false;
    }

    public class NetChangeReceiver extends BroadcastReceiver {
        public NetChangeReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            boolean isWifiDisconnected;
            boolean isMobileDisconnected;
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                LogUtil.i("XmIotMgrMonitor OnNetWorkChangeReciever:" + NetworkMonitor.this.netUtil.isWifiConnected() + " " + NetworkMonitor.this.netUtil.isMobileConnected());
                if (NetworkMonitor.this.netUtil.isWifiConnected()) {
                    // Moving from mobile to wifi (wifi last seen down, mobile up) also signs out.
                    if (NetworkMonitor.this.wifiConnState == 2 && NetworkMonitor.this.mobileConnState == 1) {
                        NetworkMonitor.this.iotManager.xmIotMgrSignOut();
                    }
                    NetworkMonitor.this.wifiConnState = 1;
                } else {
                    // A drop from connected signs out, but a first report of disconnected (state
                    // 0) does not.
                    if (NetworkMonitor.this.wifiConnState == 1) {
                        NetworkMonitor.this.iotManager.xmIotMgrSignOut();
                    }
                    NetworkMonitor.this.wifiConnState = 2;
                }
                if (NetworkMonitor.this.netUtil.isMobileConnected()) {
                    NetworkMonitor.this.mobileConnState = 1;
                } else {
                    // Mobile follows the same rule: sign out only on a change from 1 to
                    // disconnected.
                    if (NetworkMonitor.this.mobileConnState == 1) {
                        NetworkMonitor.this.iotManager.xmIotMgrSignOut();
                    }
                    NetworkMonitor.this.mobileConnState = 2;
                }
            } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                LogUtil.i("XmIotMgrMonitor ==WIFI_STATE_CHANGED_ACTION=== " + NetworkMonitor.this.netUtil.isWifiEnabled() + " " + NetworkMonitor.this.netUtil.getWifiState());
                if (NetworkMonitor.this.netUtil.isWifiEnabled()) {
                    NetworkMonitor.this.wifiRadioState = 1;
                } else {
                    // Turning the wifi radio off signs out only if the radio was seen enabled
                    // before.
                    if (NetworkMonitor.this.wifiRadioState == 1) {
                        NetworkMonitor.this.iotManager.xmIotMgrSignOut();
                    }
                    NetworkMonitor.this.wifiRadioState = 2;
                }
            } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI.
                NetworkInfo mobInfo = cm.getNetworkInfo(0);
                NetworkInfo wifiInfo = cm.getNetworkInfo(1);
                // A missing info or a DISCONNECTED or UNKNOWN state counts as down; CONNECTING and
                // every other state count as up.
                if (wifiInfo == null || wifiInfo.getState() == NetworkInfo.State.DISCONNECTED || wifiInfo.getState() == NetworkInfo.State.UNKNOWN) {
                    isWifiDisconnected = true;
                } else {
                    isWifiDisconnected = false;
                }
                if (mobInfo == null || mobInfo.getState() == NetworkInfo.State.DISCONNECTED || mobInfo.getState() == NetworkInfo.State.UNKNOWN) {
                    isMobileDisconnected = true;
                } else {
                    isMobileDisconnected = false;
                }
                LogUtil.i("XmIotMgrMonitor ===xmMgrDisconnectOld isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                // This branch ignores the stored states and signs out whenever both are down, so
                // it repeats on each such broadcast.
                if (isWifiDisconnected && isMobileDisconnected) {
                    NetworkMonitor.this.iotManager.xmIotMgrSignOut();
                }
            }
        }
    }
}
