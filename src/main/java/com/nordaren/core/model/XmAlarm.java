package com.nordaren.core.model;

import java.io.Serializable;

/**
 * An alarm event reported by a camera.
 */
public class XmAlarm implements Serializable {
    private int mAlarmCode;
    private int mAlarmMode;
    private int mAlarmType;
    private long mBeginTime;
    private long mEndTime;
    private int mCameraId;
    private int mCcid;
    private int mClientId;
    private int mDeviceId;
    private int mRecordId;
    private int mTfState;

    /**
     * Leaves every field 0.
     */
    public XmAlarm() {
    }

    /**
     * Eleven arguments in field order, all ints except the begin and end times, which are longs.
     * Neighbouring int arguments swap without a compile error, so keep this order exactly.
     */
    public XmAlarm(int mAlarmCode, int mAlarmMode, int mAlarmType, long mBeginTime, long mEndTime, int mCameraId, int mCcid, int mClientId, int mDeviceId, int mRecordId, int mTfState) {
        this.mAlarmCode = mAlarmCode;
        this.mAlarmMode = mAlarmMode;
        this.mAlarmType = mAlarmType;
        this.mBeginTime = mBeginTime;
        this.mEndTime = mEndTime;
        this.mCameraId = mCameraId;
        this.mCcid = mCcid;
        this.mClientId = mClientId;
        this.mDeviceId = mDeviceId;
        this.mRecordId = mRecordId;
        this.mTfState = mTfState;
    }

    /**
     * Accessors keep the m prefix of the fields, as getmAlarmCode, so code that looks them up by
     * name must use that form.
     */
    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public long getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(long mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmCcid() {
        return mCcid;
    }

    public void setmCcid(int mCcid) {
        this.mCcid = mCcid;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }
}
