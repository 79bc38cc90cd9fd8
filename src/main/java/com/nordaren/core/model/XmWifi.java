package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Wi-Fi link of a camera: network, signal level (1..5, 0 when unknown), address and firmware.
 */
public class XmWifi implements Serializable {
    private String currentssid;
    private int wifiDb;
    private String mac;
    /**
     * IPv4 address held in an int. The byte order is as the device sends it.
     */
    private int localIp;
    private String version;

    public XmWifi() {
    }

    public String getCurrentssid() {
        return currentssid;
    }

    public void setCurrentssid(String currentssid) {
        this.currentssid = currentssid;
    }

    public int getWifiDb() {
        return wifiDb;
    }

    public void setWifiDb(int wifiDb) {
        this.wifiDb = wifiDb;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
