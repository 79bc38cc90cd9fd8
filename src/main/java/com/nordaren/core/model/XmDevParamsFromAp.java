package com.nordaren.core.model;

import java.io.Serializable;

/**
 * MAC, type and AP-adding version a camera reports in AP mode.
 */
public class XmDevParamsFromAp implements Serializable {
    private String mac;
    /**
     * mac_id is kept apart from mac; nothing here derives one from the other.
     */
    private String mac_id;
    private int devType;
    private String version;
    private int ap_adding_ver;
    private int ap_adding_status;

    public XmDevParamsFromAp() {
    }

    /**
     * Six arguments in field order; mac and mac_id are both strings and the ints sit around
     * version, so swaps compile silently.
     */
    public XmDevParamsFromAp(String mac, String mac_id, int devType, String version, int ap_adding_ver, int ap_adding_status) {
        this.mac = mac;
        this.mac_id = mac_id;
        this.devType = devType;
        this.version = version;
        this.ap_adding_ver = ap_adding_ver;
        this.ap_adding_status = ap_adding_status;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac_id() {
        return mac_id;
    }

    public void setMac_id(String mac_id) {
        this.mac_id = mac_id;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getAp_adding_ver() {
        return ap_adding_ver;
    }

    public void setAp_adding_ver(int ap_adding_ver) {
        this.ap_adding_ver = ap_adding_ver;
    }

    public int getAp_adding_status() {
        return ap_adding_status;
    }

    public void setAp_adding_status(int ap_adding_status) {
        this.ap_adding_status = ap_adding_status;
    }
}
