/*
 * Holds one logged event: its type, OS, event and app versions, a timestamp as a long, and a
 * LogEventInfo whose map carries the event's details. The fields have no @SerializedName, so a
 * reflection-based mapper such as Gson would use the Java names as JSON keys, and renaming a field
 * would change the output.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

public class LogEventEntity {
    private String eventType;
    private String osType;
    /**
     * eventVersion and appCode are ints and read 0 until set, while appVersion is kept separately
     * as a string.
     */
    private int eventVersion;
    private int appCode;
    private String appVersion;
    private long eventDateTime;
    private LogEventInfo eventInfo;
    private String eventInfoString;

    public int getAppCode() {
        return appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getEventDateTime() {
        return eventDateTime;
    }

    public LogEventInfo getEventInfo() {
        return eventInfo;
    }

    public String getEventType() {
        return eventType;
    }

    public int getEventVersion() {
        return eventVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEventDateTime(long eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public void setEventInfo(LogEventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventVersion(int eventVersion) {
        this.eventVersion = eventVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints eventInfo through LogEventInfo.toString, so the whole tracking map appears in the
        // output.
        return "LogEventES{" +
                "eventType='" + eventType + '\'' +
                ", osType='" + osType + '\'' +
                ", eventVersion=" + eventVersion +
                ", appCode=" + appCode +
                ", appVersion='" + appVersion + '\'' +
                ", eventDateTime=" + eventDateTime +
                ", eventInfo=" + eventInfo +
                ", eventInfoString='" + eventInfoString + '\'' +
                '}';
    }
}
