package com.nordaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The phone's network state: Wi-Fi and mobile connection, SSID, addresses.
 * Int addresses are as WifiManager gives them (first octet in the low byte).
 */
public class NetUtil {
    private final Context context;

    public NetUtil(Context context) {
        // Keeps the application context so that a passed activity isn't held.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String ipIntToString(int ip) {
        return intToIp(ip);
    }

    public static String toIpString(int ip) {
        return intToIp(ip);
    }

    /** A private 192.168.x.x network, small enough to ask each host in turn. */
    public static boolean isSupportForeach(int ip) {
        // Only the first two octets are checked, in the same low-byte-first order.
        return (ip & 0xFF) == 192 && ((ip >> 8) & 0xFF) == 168;
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private NetworkInfo info(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkInfo(type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // Any connected network counts, whether Wi-Fi or mobile.
        return active != null && active.isConnected();
    }

    public boolean isNetConnected() {
        return isNetworkAvailable();
    }

    public boolean isWifiConnected() {
        NetworkInfo i = info(ConnectivityManager.TYPE_WIFI);
        return i != null && i.isConnected();
    }

    public boolean isMobileConnected() {
        NetworkInfo i = info(ConnectivityManager.TYPE_MOBILE);
        return i != null && i.isConnected();
    }

    public boolean isWifiEnabled() {
        WifiManager w = wifi();
        return w != null && w.isWifiEnabled();
    }

    public int getWifiState() {
        WifiManager w = wifi();
        return w == null ? WifiManager.WIFI_STATE_UNKNOWN : w.getWifiState();
    }

    /** SSID of the connected Wi-Fi without quotes, or "" when none. */
    public String getSsid() {
        WifiManager w = wifi();
        WifiInfo i = w == null ? null : w.getConnectionInfo();
        String ssid = i == null ? null : i.getSSID();
        // Android returns "<unknown ssid>" when the name can't be read, e.g. without location
        // permission.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Quotes are stripped only as a pair; an unquoted name is kept as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiSsid() {
        return getSsid();
    }

    public String getCurrentSsid() {
        return getSsid();
    }

    /** BSSID (access point MAC) of the connected Wi-Fi, or null. */
    public String getWifiBSSID() {
        WifiManager w = wifi();
        WifiInfo i = w == null ? null : w.getConnectionInfo();
        return i == null ? null : i.getBSSID();
    }

    /** The phone's own address on the Wi-Fi, dotted ("192.168.1.20"); the bind broadcasts carry it. */
    public String getPhoneSsid() {
        return toIpString(getIpAddress());
    }

    /** Android gives apps no access to a saved Wi-Fi password, so this is always "". */
    public String getPsw() {
        return "";
    }

    /** Hash of the SSID bytes that the camera uses to recognise the network. */
    public long getNetworkCode(String ssid) {
        long code = 0;
        if (ssid != null) {
            // Unsigned 32-bit, times 31 plus each byte: "ab" gives 97*31+98 = 3105. The mask keeps
            // it in 0..4294967295.
            for (byte b : ssid.getBytes(StandardCharsets.UTF_8)) {
                code = (code * 31 + (b & 0xFF)) & 0xFFFFFFFFL;
            }
        }
        return code;
    }

    private DhcpInfo dhcp() {
        WifiManager w = wifi();
        return w == null ? null : w.getDhcpInfo();
    }

    public int getIpAddress() {
        DhcpInfo d = dhcp();
        return d == null ? 0 : d.ipAddress;
    }

    public int getNetmask() {
        DhcpInfo d = dhcp();
        return d == null ? 0 : d.netmask;
    }

    public String getGateway() {
        DhcpInfo d = dhcp();
        return intToIp(d == null ? 0 : d.gateway);
    }

    public String getSubMask() {
        return intToIp(getNetmask());
    }

    /** MAC of the Wi-Fi interface as bytes, or null when it can't be read. */
    public byte[] getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read; its hardware address may itself be null.
                if ("wlan0".equals(ni.getName())) {
                    return ni.getHardwareAddress();
                }
            }
            // no such interface to read: the address the Wi-Fi service gives ("02:00:00:00:00:00")
            WifiManager w = wifi();
            // A null Wi-Fi service or address throws here and ends as null.
            String[] parts = w.getConnectionInfo().getMacAddress().split(":");
            byte[] mac = new byte[parts.length];
            for (int k = 0; k < parts.length; k++) {
                // Each part is two hex digits, e.g. "1a" becomes 26.
                mac[k] = (byte) Integer.parseInt(parts[k], 16);
            }
            return mac;
        } catch (Exception e) {
            return null;
        }
    }

    /** MAC as "aa:bb:cc:dd:ee:ff", or null. */
    public String getMacAddress() {
        byte[] mac = getMac();
        if (mac == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // %02x on a byte gives two digits for negatives too: (byte)0xAB gives "ab".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String getLocalMac() {
        return getMacAddress();
    }
}
