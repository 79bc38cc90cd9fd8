/*
 * Holds one device entry: the XmDevice details plus online state, version strings, upgrade flags,
 * an image path, a usage frequency, a screen flag, an alarm state and several timestamps. The
 * six-argument constructor marks the alarm state as unknown. initWithDev later overwrites this
 * instance from another one but copies only part of the fields. The class constants give the codes
 * for alarm state (-1, 0, 1) and for cloud order state (0, 1, 2).
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

import java.io.Serializable;

import debuglog.DebugLogger;

public class MdXmDevice implements Serializable {

    /**
     *报警信息为<b>"-1"</b>时，表示设备当前状态未获取或无报警信息，可进行手动刷新。
     */
    public static final int AlarmUnkown = -1;

    /**
     *报警信息为<b>"0"</b>时，表示设备当前处于开启状态。
     */
    public static final int AlarmOpen = 0;

    /**
     *报警信息为<b>"1"</b>时，表示设备当前处于关闭状态。
     */
    public static final int AlarmClose = 1;
    /**
     *当前未获取过订单状态
     */
    public  static final int CloudOrderNotGet = 0;
    /**
     *设备不支持云存储
     */
    public  static final int CloudOrderNotSupport = 1;
    /**
     *支持并且已经加载过订单状态
     */
    public  static final int CloudOrderSupport = 2;
    /**
     *设备详情
     */
    private XmDevice devInfo;
    private boolean isOnline;
    private boolean isUnRemindUpgrade;
    private String mVersion;
    private String mImgPath;
    private int mUseFreq;
    private String mHaveVersion;
    private boolean isScreenBand;
    private boolean isUpgrading;
    /**
     * Set only by callers through setUpgradeTimeOverThree; this class never derives it from any
     * time value.
     */
    private boolean isUpgradeTimeOverThree;
    /**
     * initWithDev copies neither this value nor the alarm query time and 4G traffic query time, so
     * each instance keeps its own.
     */
    private long mLastTfCardFormatTime;
    //用于实时记录设备报警信息
    private int mAlarmState;
    private long mLastAlarmstateQueryTime;
    private int CloudCertificertStatus;

    private long lastQuery4GTrafficTime;

    /**
     * Leaves devInfo null and mAlarmState at 0, which equals AlarmOpen rather than AlarmUnkown,
     * until the setters are called.
     */
    public MdXmDevice() {
    }

    public MdXmDevice(XmDevice devInfo, boolean isOnline, String version, String imgPath, int useFreq, boolean isScreenBand) {
        this.devInfo = devInfo;
        this.isOnline = isOnline;
        mVersion = version;
        mImgPath = imgPath;
        mUseFreq = useFreq;
        this.isScreenBand = isScreenBand;
        // Starts as AlarmUnkown (-1), so no open or closed alarm state is assumed before one is
        // set.
        mAlarmState = AlarmUnkown;
    }

    public XmDevice getDevInfo() {
        return devInfo;
    }

    public long getLastQuery4GTrafficTime() {
        return lastQuery4GTrafficTime;
    }

    public int getmAlarmState() {
        return mAlarmState;
    }

    public String getmHaveVersion() {
        return mHaveVersion;
    }

    public String getmImgPath() {
        return mImgPath;
    }

    public long getmLastAlarmstateQueryTime() {
        return mLastAlarmstateQueryTime;
    }

    public long getmLastTfCardFormatTime() {
        return mLastTfCardFormatTime;
    }

    public int getmUseFreq() {
        return mUseFreq;
    }

    public String getmVersion() {
        return mVersion;
    }

    /**
     * Copies devInfo, the online, upgrade and screen flags, both version strings, the image path,
     * the usage frequency and the alarm state from dev. devInfo becomes a shared reference, not a
     * copy. The TF card format time, alarm query time, 4G traffic query time and
     * CloudCertificertStatus keep this instance's values. A null dev throws NullPointerException.
     */
    public void initWithDev(MdXmDevice dev) {
        this.devInfo = dev.devInfo;
        this.isOnline = dev.isOnline;
        this.isUnRemindUpgrade = dev.isUnRemindUpgrade;
        this.mVersion = dev.mVersion;
        this.mImgPath = dev.mImgPath;
        this.mUseFreq = dev.mUseFreq;
        this.mHaveVersion = dev.mHaveVersion;
        this.isScreenBand = dev.isScreenBand;
        this.isUpgrading = dev.isUpgrading;
        this.isUpgradeTimeOverThree = dev.isUpgradeTimeOverThree;
        this.mAlarmState = dev.mAlarmState;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isScreenBand() {
        return isScreenBand;
    }

    /**
     * Reads the same field as isUnUpgradeRemind; both return the flag written by
     * setUnUpgradeRemind.
     */
    public boolean isUnRemindUpgrade() {
        return isUnRemindUpgrade;
    }

    public boolean isUnUpgradeRemind() {
        return isUnRemindUpgrade;
    }

    public boolean isUpgradeTimeOverThree() {
        return isUpgradeTimeOverThree;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setDevInfo(XmDevice devInfo) {
        this.devInfo = devInfo;
    }

    public void setLastQuery4GTrafficTime(long lastQuery4GTrafficTime) {
        this.lastQuery4GTrafficTime = lastQuery4GTrafficTime;
    }

    public void setOnline(boolean online) {
        // Logs every call, including calls that set the same value again, before storing it.
        DebugLogger.log("MdXmDevice setOnline: " + online);
        isOnline = online;
    }

    public void setScreenBand(boolean screenBand) {
        isScreenBand = screenBand;
    }

    public void setUnUpgradeRemind(boolean unUpgradeRemind) {
        isUnRemindUpgrade = unUpgradeRemind;
    }

    public void setUpgradeTimeOverThree(boolean upgradeTimeOverThree) {
        isUpgradeTimeOverThree = upgradeTimeOverThree;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public void setmAlarmState(int mAlarmState) {
        this.mAlarmState = mAlarmState;
    }

    public void setmHaveVersion(String mHaveVersion) {
        this.mHaveVersion = mHaveVersion;
    }

    public void setmImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public void setmLastAlarmstateQueryTime(long mLastAlarmstateQueryTime) {
        this.mLastAlarmstateQueryTime = mLastAlarmstateQueryTime;
    }

    public void setmLastTfCardFormatTime(long mLastTfCardFormatTime) {
        this.mLastTfCardFormatTime = mLastTfCardFormatTime;
    }

    public void setmUseFreq(int mUseFreq) {
        this.mUseFreq = mUseFreq;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

}
