/*
 * Holds motion-detection settings: a time window, a detection region, sensitivity, trigger flags,
 * buzzer delay and flag, and a four-value panoranic array. Both constructors allocate region with
 * 6 entries and panoranic with 4, which setPanoranic depends on. deepCopy gives an independent
 * copy through Java serialization.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class XmMotionParam implements Serializable {
    //侦测的时间
    private int beginTime;
    private int endTime;
    //侦测区域
    private int region[];
    //		侦测灵敏度 1-100
    private int detectionSense;
    //触发动作
    private int triggerRecord;
    private int triggerAlarm;
    //		鸣笛持续时间 ,单位秒
    private int delay;
    //		鸣笛标志 1：开启；0:关闭
    private int flagBuzz;

    private int[] panoranic;

    public XmMotionParam() {
        region = new int[6];
        panoranic = new int[4];
    }

    /**
     * Fills only region[0..3] in x0, x1, y0, y1 order; region[4] and region[5] stay 0.
     */
    public XmMotionParam(int beginTime, int delay, int endTime, int x0, int x1, int y0, int y1) {
        region = new int[6];
        panoranic = new int[4];
        this.beginTime = beginTime;
        this.endTime = endTime;
        region[0] = x0;
        region[1] = x1;
        region[2] = y0;
        region[3] = y1;
    }

    /**
     * Writing and reading back the whole object yields new region and panoranic arrays, so
     * changing the copy leaves this object unchanged. Any failure prints the stack trace and
     * returns null, so callers must check for null.
     */
    public XmMotionParam deepCopy() {
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (XmMotionParam) (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int[] getPanoranic() {
        return panoranic;
    }

    public void setPanoranic(int x0, int x1, int y0, int y1) {
        // Writes into the existing array, which holds four entries from either constructor since
        // no method replaces it.
        panoranic[0] = x0;
        panoranic[1] = x1;
        panoranic[2] = y0;
        panoranic[3] = y1;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int[] getRegion() {
        return region;
    }

    public void setRegion(int[] region) {
        // Stores the caller's array by reference; its length is not checked.
        this.region = region;
    }

    public int getDetectionSense() {
        return detectionSense;
    }

    public void setDetectionSense(int detectionSense) {
        this.detectionSense = detectionSense;
    }

    public int getTriggerRecord() {
        return triggerRecord;
    }

    public void setTriggerRecord(int triggerRecord) {
        this.triggerRecord = triggerRecord;
    }

    public int getTriggerAlarm() {
        return triggerAlarm;
    }

    public void setTriggerAlarm(int triggerAlarm) {
        this.triggerAlarm = triggerAlarm;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getFlagBuzz() {
        return flagBuzz;
    }

    public void setFlagBuzz(int flagBuzz) {
        this.flagBuzz = flagBuzz;
    }

}
