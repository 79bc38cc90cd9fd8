/*
 * Summarizes alarm data for one camera: its id, a path, the device name, the last alarm time as
 * text, whether that time falls on the current day, and a count of new alarms. Most fields are
 * public and also have getters and setters.
 */
package com.pelrelio.model;

public class MdDeviceAlarmInfo {

    public int cameraId;
    public String path;
    public String deviceName;
    /**
     * Kept as a String, so any ordering or date math is left to the caller.
     */
    public String lastAlarmTime;
    /**
     * Package-private, unlike the fields around it; code outside this package must use
     * getIsCurrentDay and setCurrentDay.
     */
    boolean isCurrentDay;
    public int newAlarmCount;

    public int getCameraId() {
        return cameraId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean getIsCurrentDay() {
        return isCurrentDay;
    }

    public String getLastAlarmTime() {
        return lastAlarmTime;
    }

    public int getNewAlarmCount() {
        return newAlarmCount;
    }

    public String getPath() {
        return path;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCurrentDay(boolean currentDay) {
        isCurrentDay = currentDay;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLastAlarmTime(String lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }

    public void setNewAlarmCount(int newAlarmCount) {
        this.newAlarmCount = newAlarmCount;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
