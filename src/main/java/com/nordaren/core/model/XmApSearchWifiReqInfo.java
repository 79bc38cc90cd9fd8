/*
 * Carries the parameters of a Wi-Fi search request. These are a bind address held as an int with
 * its port, user and device ids, a request count and a starting index.
 */
package com.nordaren.core.model;

public class XmApSearchWifiReqInfo {
    private int bindIpInt;
    private int bindPort;
    private int userId;
    private int deviceId;
    private int ReqNum;
    private int FromIdx;

    public int getBindIpInt() {
        return bindIpInt;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public int getBindPort() {
        return bindPort;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getReqNum() {
        return ReqNum;
    }

    public void setReqNum(int reqNum) {
        ReqNum = reqNum;
    }

    public int getFromIdx() {
        return FromIdx;
    }

    public void setFromIdx(int fromIdx) {
        FromIdx = fromIdx;
    }

    /**
     * Leaves every field at 0, so each one needs its setter before use.
     */
    public XmApSearchWifiReqInfo() {
    }

    /**
     * Assigns the arguments to the fields in declaration order, one to one.
     */
    public XmApSearchWifiReqInfo(int bindIpInt, int bindPort, int userId, int deviceId, int reqNum, int fromIdx) {
        this.bindIpInt = bindIpInt;
        this.bindPort = bindPort;
        this.userId = userId;
        this.deviceId = deviceId;
        ReqNum = reqNum;
        FromIdx = fromIdx;
    }
}
