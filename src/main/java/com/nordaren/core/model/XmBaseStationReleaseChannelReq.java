package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Request to release a base station channel.
 */
public class XmBaseStationReleaseChannelReq implements Serializable {
    private int cameraId;
    private int channel;

    public XmBaseStationReleaseChannelReq() {
    }

    /**
     * Camera first, then channel, both ints, so a swap compiles silently; keep this order.
     */
    public XmBaseStationReleaseChannelReq(int cameraId, int channel) {
        this.cameraId = cameraId;
        this.channel = channel;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
