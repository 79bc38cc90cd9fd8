package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Result of binding a base station sub-device.
 */
public class XmBaseStationBindResult implements Serializable {
    private int result;
    private int channel;

    public XmBaseStationBindResult() {
    }

    /**
     * Stored as reported; a fresh object has result 0 and channel 0.
     */
    public XmBaseStationBindResult(int result, int channel) {
        this.result = result;
        this.channel = channel;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
