package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Request to parse one day's alarm index file of a device.
 */
public class XmAllNetTfIndexFile implements Serializable {
    private int user_id;
    private int device_id;
    /**
     * The long day value picks which day's index file is parsed.
     */
    private long dayTime;
    private String fileIndexPath;

    public XmAllNetTfIndexFile() {
    }

    /**
     * Arguments in field order: user, device, day, then the index file path; the two ints swap
     * silently.
     */
    public XmAllNetTfIndexFile(int user_id, int device_id, long dayTime, String fileIndexPath) {
        this.user_id = user_id;
        this.device_id = device_id;
        this.dayTime = dayTime;
        this.fileIndexPath = fileIndexPath;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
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

    /**
     * The path is stored as given; nothing here checks that it names a file.
     */
    public void setFileIndexPath(String fileIndexPath) {
        this.fileIndexPath = fileIndexPath;
    }
}
