/*
 * Holds one Wi-Fi network entry: SSID, BSSID, signal strength and channel.
 */
package com.nordaren.core.model;

public class XmApSearchWifiRecvInfo {
    private int CHN;
    private int RSSI;
    private String SSID;
    private String BSSID;

    public int getCHN() {
        return CHN;
    }

    public void setCHN(int CHN) {
        this.CHN = CHN;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public XmApSearchWifiRecvInfo() {
    }

    /**
     * Takes SSID, BSSID, RSSI, CHN, which is the reverse of the field declaration order. Callers
     * passing arguments by position must follow this parameter list.
     */
    public XmApSearchWifiRecvInfo(String SSID, String BSSID, int RSSI, int CHN) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.RSSI = RSSI;
        this.CHN = CHN;
    }
}
