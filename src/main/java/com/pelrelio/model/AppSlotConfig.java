/*
 * Settings for one ad kind: an on/off switch kept as text, the gap between two ads, the delay
 * before the first ad after launch, and a daily cap, all as plain ints whose units callers define.
 */
package com.pelrelio.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AppSlotConfig implements Serializable {
    /**
     * Raw switch text; read it through isEnabled rather than comparing it directly.
     */
    private String enable;
    private int interval;   //两次广告的间隔时间
    private int firstPlay;  //app启动后第一次播放的时间
    private int limit;  //当天的限制次数

    public String getEnable() {
        return enable;
    }

    public int getFirstPlay() {
        return firstPlay;
    }

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * True only for the exact, case-sensitive text "on"; null, "ON" or any other value gives
     * false.
     */
    public boolean isEnabled() {
        return TextUtils.equals("on", enable);
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFirstPlay(int firstPlay) {
        this.firstPlay = firstPlay;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppSlotConfig{" +
                "enable='" + enable + '\'' +
                ", interval=" + interval +
                ", firstPlay=" + firstPlay +
                ", limit=" + limit +
                '}';
    }
}
