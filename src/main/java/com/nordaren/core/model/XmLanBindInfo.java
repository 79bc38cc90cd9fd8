package com.nordaren.core.model;

import java.io.Serializable;

/**
 * What a camera answers to a LAN bind.
 */
public class XmLanBindInfo implements Serializable {
    /**
     * Fields are public and also have accessors; both paths read and write the same values.
     */
    public String ssid;
    public String data;
    public String macAddr;
    public String mgrIp;
    public String phoneIp;
    public String serverAddr;
    /**
     * keytype, language and userid are int codes; a fresh object has all three at 0.
     */
    public int keytype;
    public int language;
    public int userid;

    public XmLanBindInfo() {
    }

    /**
     * Six strings then three ints, in field order; neighbouring strings such as mgrIp and phoneIp
     * swap without a compile error, so keep this order.
     */
    public XmLanBindInfo(String ssid, String data, String macAddr, String mgrIp, String phoneIp, String serverAddr, int keytype, int language, int userid) {
        this.ssid = ssid;
        this.data = data;
        this.macAddr = macAddr;
        this.mgrIp = mgrIp;
        this.phoneIp = phoneIp;
        this.serverAddr = serverAddr;
        this.keytype = keytype;
        this.language = language;
        this.userid = userid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getMgrIp() {
        return mgrIp;
    }

    public void setMgrIp(String mgrIp) {
        this.mgrIp = mgrIp;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    public void setPhoneIp(String phoneIp) {
        this.phoneIp = phoneIp;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public int getKeytype() {
        return keytype;
    }

    public void setKeytype(int keytype) {
        this.keytype = keytype;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
