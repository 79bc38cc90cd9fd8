/*
 * Describes one cloud entry by alarm type, begin and end time, and file path, set either through
 * the four-argument constructor or through the setters. Nothing ties begintime to endtime, so an
 * end earlier than its begin is stored as given.
 */
package com.nordaren.core.model;

public class XmCloudInfo {
    /**
     * With the no-arg constructor the path stays null and the three ints stay 0 until set.
     */
    String cloudFilePath;
    int alarmType;
    int begintime;
    int endtime;

    public XmCloudInfo() {
    }

    /**
     * cloudFilePath is assigned here and can be changed later with setCloudFilePath.
     */
    public XmCloudInfo(int alarmType, int begintime, int endtime, String cloudFilePath) {
        this.alarmType = alarmType;
        this.begintime = begintime;
        this.endtime = endtime;
        this.cloudFilePath = cloudFilePath;
    }

    public int getAlarmType() {
        return this.alarmType;
    }

    public int getBegintime() {
        return this.begintime;
    }

    public String getCloudFilePath() {
        return this.cloudFilePath;
    }

    public int getEndtime() {
        return this.endtime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public void setCloudFilePath(String cloudFilePath) {
        this.cloudFilePath = cloudFilePath;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }
}
