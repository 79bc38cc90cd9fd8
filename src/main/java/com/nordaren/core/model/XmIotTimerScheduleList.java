package com.nordaren.core.model;

/**
 * Timer schedules an IoT device reports.
 */
public class XmIotTimerScheduleList {
    public XmIotTimerSchedule[] schedules;
    /**
     * valid starts false and schedules null until they are set.
     */
    public boolean valid;

    public XmIotTimerScheduleList() {
    }

    public boolean isValid() {
        return valid;
    }
}
