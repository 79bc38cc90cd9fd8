/*
 * Static helpers that read network and Wi-Fi state through the system services. They give the
 * active network kind as a code and the security type of a saved Wi-Fi configuration. They find
 * the current connection's security type by matching it against the saved configurations, and they
 * register one receiver for connectivity and Wi-Fi broadcasts.
 */
package com.pelrelio.myutil.net_device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

    /**
     * 加密方式
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    ;
    /*
     * 获取当前的网络连接类型，
     * 0：none
     * 1：wifi
     * 2：2g or 3g or 4g
     * */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so the result is 0.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            // Every active type other than Wi-Fi falls here.
            return 2;
        }
    }

    /*
     * 获取wifi热点加密类型，
     * 1：wep
     * 2：wpa
     * 3：wpa-eap / 802.1x
     * 0：other
     * */
    public static int getSecurityType(WifiConfiguration config) {
        // The order decides ties: a config allowing both WPA_PSK and WPA_EAP reports 2. WEP is
        // reported only when no WPA key management is set and the first WEP key is present.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return 2;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return 3;
        if (config.wepKeys[0] != null)
            return 1;
        return 0;
    }

    /*
     * 获取wifi当前网络连接的热点加密类型，
     * 1：wep
     * 2：wpa
     * 3：wpa-eap / 802.1x
     * 0：other
     * -1：bad
     * */
    public static int getCurrentSecurityType(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // This list can be null, which gives -1.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return -1;
        }
        // SSIDs may come wrapped in quotes, so quotes are stripped on both sides; for example,
        // "Home" and Home then match.
        String strSsid = wifiInfo.getSSID().replace("\"", "");
        for (WifiConfiguration config : configuredNetworks) {
            String strCfgSsid = config.SSID.replace("\"", "");
            // The network id must match as well, so a saved entry with the same name but a
            // different id is skipped.
            if (strSsid.equals(strCfgSsid) && wifiInfo.getNetworkId() == config.networkId) {
                return getSecurityType(config);
            }
        }
        // No saved configuration matched the current connection.
        return -1;
    }

    /**
     * One receiver gets all three actions; the caller keeps it in order to unregister it later.
     */
    public static final void registerWifiReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }
}
