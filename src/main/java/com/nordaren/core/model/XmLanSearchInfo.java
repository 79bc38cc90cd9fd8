package com.nordaren.core.model;

import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;

/**
 * Parameters of a LAN device search; each device found is handed to the search callback.
 */
public class XmLanSearchInfo {
    private int mode;
    private String broadcastAddr;
    private String toAddr;
    private String toAddrMac;
    /**
     * The array and its size are set separately; nothing here keeps the size equal to the array
     * length.
     */
    private String[] toAddr_ex;
    private int toAddr_exSize;
    /**
     * Held by reference; each device the search finds is handed to this callback.
     */
    private IXmOnLanSearchDevListener lanSearchCb;

    public XmLanSearchInfo() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getBroadcastAddr() {
        return broadcastAddr;
    }

    public void setBroadcastAddr(String broadcastAddr) {
        this.broadcastAddr = broadcastAddr;
    }

    public String getToAddr() {
        return toAddr;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public String getToAddrMac() {
        return toAddrMac;
    }

    public void setToAddrMac(String toAddrMac) {
        this.toAddrMac = toAddrMac;
    }

    public String[] getToAddr_ex() {
        return toAddr_ex;
    }

    public void setToAddr_ex(String[] toAddr_ex) {
        this.toAddr_ex = toAddr_ex;
    }

    public int getToAddr_exSize() {
        return toAddr_exSize;
    }

    public void setToAddr_exSize(int toAddr_exSize) {
        this.toAddr_exSize = toAddr_exSize;
    }

    public IXmOnLanSearchDevListener getLanSearchCb() {
        return lanSearchCb;
    }

    public void setLanSearchCb(IXmOnLanSearchDevListener lanSearchCb) {
        this.lanSearchCb = lanSearchCb;
    }
}
