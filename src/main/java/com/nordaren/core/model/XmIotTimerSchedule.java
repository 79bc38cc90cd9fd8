/*
 * Holds one timed on/off schedule for a camera, with separate enable flags, times and durations
 * for opening and closing, plus weekday, time-zone and type fields.
 */
package com.nordaren.core.model;

import java.io.Serializable;

public class XmIotTimerSchedule implements Serializable {
    public int scheduleId;
    public boolean openEnable;
    public int openTimeInterval;
    public int openDuration;
    public boolean closeEnable;
    public int closeTimeInterval;
    public int closeDuration;
    public int timezoneOffset;
    public int weekDayOpts;
    public int scheduleEnable;
    public int iotType;
    public int cameraId;

    public boolean isOpenCloseSame() {
        // Durations are not compared; only both flags set with equal intervals gives true.
        if (openEnable && closeEnable && openTimeInterval == closeTimeInterval) {
            return true;
        } else {
            return false;
        }
    }

    public void switchEnable() {
        // Any non-zero value turns into 0.
        if (scheduleEnable == 0) {
            scheduleEnable = 1;
        } else {
            scheduleEnable = 0;
        }
    }

}
