package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Bind request for a base station sub-device (old API).
 */
public class XmBaseStationBindInfo implements Serializable {
    private int cameraId;
    private String uuid;

    public XmBaseStationBindInfo() {
    }

    /**
     * Both values are stored as given; the uuid is not checked for null or format.
     */
    public XmBaseStationBindInfo(int cameraId, String uuid) {
        this.cameraId = cameraId;
        this.uuid = uuid;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
