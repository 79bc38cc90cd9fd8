package com.nordaren.core.model;

import java.io.Serializable;

/**
 * One TF (SD) card partition of a camera, as the device reports it.
 */
public class XmTFCard implements Serializable {
    /**
     * partNum picks the partition. status is kept as the device reports it.
     */
    private int partNum;
    private int status;
    /**
     * In the device's units. Nothing here keeps remainSpace at or below totalSpace.
     */
    private long totalSpace;
    private long remainSpace;

    public XmTFCard() {
    }

    public XmTFCard(int partNum, int status, long totalSpace, long remainSpace) {
        this.partNum = partNum;
        this.status = status;
        this.totalSpace = totalSpace;
        this.remainSpace = remainSpace;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(long remainSpace) {
        this.remainSpace = remainSpace;
    }
}
