/*
 * Records, for one ad placement id, when its ad was last shown and how many times it has been
 * shown that day, and implements Serializable. It is a plain holder, so any daily reset of the
 * count has to be done by callers through setDayShowCount.
 */
package com.pelrelio.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AppAdLog implements Serializable {

    private int slotId; //广告位id
    private long lastShowTimeMs;    //最后展示的时间
    private int dayShowCount;   //当天已展示的次数

    public AppAdLog() {
    }

    /**
     * Starts a log for a placement with lastShowTimeMs and dayShowCount both at 0.
     */
    public AppAdLog(int slotId) {
        this.slotId = slotId;
    }

    /**
     * Builds a complete log, with the time and count supplied by the caller.
     */
    public AppAdLog(int slotId, long lastShowTimeMs, int dayShowCount) {
        this.slotId = slotId;
        this.lastShowTimeMs = lastShowTimeMs;
        this.dayShowCount = dayShowCount;
    }

    public int getDayShowCount() {
        return dayShowCount;
    }

    public long getLastShowTimeMs() {
        return lastShowTimeMs;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setDayShowCount(int dayShowCount) {
        this.dayShowCount = dayShowCount;
    }

    public void setLastShowTimeMs(long lastShowTimeMs) {
        this.lastShowTimeMs = lastShowTimeMs;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppAdLog{" +
                "slotId=" + slotId +
                "lastShowTimeMs=" + lastShowTimeMs +
                ", dayShowCount=" + dayShowCount +
                '}';
    }
}
