package com.nordaren.core.model;

import java.io.Serializable;

/**
 * One alarm record of a TF index file; times in seconds.
 */
public class XmAlarmFile implements Serializable {
    /**
     * The only field with an underscore; its accessors are getAlarm_type and setAlarm_type.
     */
    private int alarm_type;
    private long startTime;
    private long endTime;

    public XmAlarmFile() {
    }

    /**
     * Arguments in field order: type, start, end, with both times in seconds.
     */
    public XmAlarmFile(int alarm_type, long startTime, long endTime) {
        this.alarm_type = alarm_type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(int alarm_type) {
        this.alarm_type = alarm_type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
