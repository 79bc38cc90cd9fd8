/*
 * Wraps a string-keyed map of tracking values for LogEventEntity; the map-taking constructor keeps
 * the caller's map itself, so later changes to it show here, and toString prints null when no map
 * was set.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.util.Map;

public class LogEventInfo {
    private Map<String, Object> trackingInfo;

    public LogEventInfo() {
    }

    public LogEventInfo(Map<String, Object> trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public Map<String, Object> getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(Map<String, Object> trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    @NonNull
    @Override
    public String toString() {
        return "LogEventInfo{" +
                "trackingInfo=" + trackingInfo +
                '}';
    }
}
