/*
 * Collects the values exchanged when binding a camera, grouped as network values (ssid, bssid,
 * gateway, bind and manager addresses), account values (user id, name, password, session) and
 * locale values (language, timezone). Fields are public and most also have getters and setters, so
 * callers may use either route. ap_adding_ver, padding, session, user_name and uuid have no
 * accessors and are reached only directly. toString returns Gson JSON keyed by the field names,
 * and the no-arg constructor presets version to 1.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

public class XmBindInfo {

    /**
     * The Ipc_bind_type_* constants share the prefix of the Ipc_bind_type field. setIpc_bind_type
     * stores any int without checking it against them.
     */
    public static final int Ipc_bind_type_scan = 3;
    public static final int Ipc_bind_type_wifi = 1;
    public static final int Ipc_bind_type_wired = 2;
    public int ap_adding_ver;
    public int app_ack;
    /**
     * Addresses appear in two forms, as text (bindIp, mgrIp) and as ints (bindIpInt, mgrIpInt).
     * The setters keep each form separate, so updating one form leaves the other unchanged.
     */
    public String bindIp;
    public int bindIpInt;
    public int bindPort;
    public String bssid;
    public String domain;
    public int gateWayIp;
    public int Ipc_bind_type;
    public String language;
    public String mgrIp;
    public int mgrIpInt;
    public String password;
    public String padding;
    public String session;
    public String ssid;
    public int timezone;
    public int userId;
    public int version;
    public String user_name;
    public String uuid;

    public int getApp_ack() {
        return this.app_ack;
    }

    public String getBindIp() {
        return this.bindIp;
    }

    public int getBindIpInt() {
        return this.bindIpInt;
    }

    public int getBindPort() {
        return this.bindPort;
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getGateWayIp() {
        return this.gateWayIp;
    }

    public int getIpc_bind_type() {
        return this.Ipc_bind_type;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getMgrIp() {
        return this.mgrIp;
    }

    public int getMgrIpInt() {
        return this.mgrIpInt;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSsid() {
        return this.ssid;
    }

    public int getTimezone() {
        return this.timezone;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getVersion() {
        return this.version;
    }

    public void setApp_ack(int app_ack) {
        this.app_ack = app_ack;
    }

    public void setBindIp(String bindIp) {
        this.bindIp = bindIp;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGateWayIp(int gateWayIp) {
        this.gateWayIp = gateWayIp;
    }

    public void setIpc_bind_type(int i) {
        this.Ipc_bind_type = i;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMgrIp(String mgrIp) {
        this.mgrIp = mgrIp;
    }

    public void setMgrIpInt(int mgrIpInt) {
        this.mgrIpInt = mgrIpInt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Gson skips static fields, so the three constants never appear in the output. Null strings
     * are omitted and every int is written, with version showing 1 unless it was changed.
     */
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * version starts at 1 rather than 0, so even a freshly built instance carries it.
     */
    public XmBindInfo() {
        this.version = 1;
    }
}
