package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Address of a manager server (or a LAN camera acting as one) to connect to.
 */
public class XmMgrBaseConnect implements Serializable {
    private int type;
    private String ip;
    private int port;
    private int cameraId;

    public XmMgrBaseConnect() {
    }

    /**
     * login4GMgr builds one of these with type 1, the account's 4G manager address as dotted text,
     * port 8000 and camera id 0.
     */
    public XmMgrBaseConnect(int type, String ip, int port, int cameraId) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.cameraId = cameraId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
