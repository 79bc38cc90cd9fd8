package com.nordaren.core.model;

/**
 * One received packet of a TF index file sent by a camera over the network.
 */
public class XmNetTfIndexFileInfo {
    private int device_id;
    private int user_id;
    /**
     * Day of the index file, kept as a long unlike the int ids. This class fixes no unit for it.
     */
    private long dayTime;
    private String fileIndexPath;
    /**
     * Position of this packet among totalPacketNum packets of the same file. A receiver compares
     * the two to know whether more packets of the file are still to come.
     */
    private int currentPacketNum;
    private int totalPacketNum;

    public XmNetTfIndexFileInfo() {
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public String getFileIndexPath() {
        return fileIndexPath;
    }

    public void setFileIndexPath(String fileIndexPath) {
        this.fileIndexPath = fileIndexPath;
    }

    public int getCurrentPacketNum() {
        return currentPacketNum;
    }

    public void setCurrentPacketNum(int currentPacketNum) {
        this.currentPacketNum = currentPacketNum;
    }

    public int getTotalPacketNum() {
        return totalPacketNum;
    }

    public void setTotalPacketNum(int totalPacketNum) {
        this.totalPacketNum = totalPacketNum;
    }
}
