/*
 * Gathers a device's full configuration: scalar settings as boxed values that can stay null,
 * nested setting objects, and a four-int option array. Every field has a plain getter and setter
 * except the alarm switch. Its setter merges a new value into the one already held instead of
 * replacing it.
 */
package com.nordaren.core.model;

import java.util.List;

import logging.Logger2;

public class XmAllConfigInfo {
    private Integer languageType;  //	语言模式
    private Integer brightness;    //	亮度等级
    private Integer zoneType;
    private Boolean breathlightSwitch;//	呼吸灯开关
    private Integer installState;
    private Integer ledMode;
    private XmFwParams fwParams;//	固件信息
    private String version;     //	版本号
    private List<XmTFCard> tfCard;         //	sd卡信息
    private XmWifi wifi;
    private XmEncryption encryption;     //	码流加密设置
    private XmRecordStorageLocation location;        //	录像存储位置
    private XmMotionParam motionParam;        //	移动侦测参数
    private XmAlarmInfo alarmSwitch;
    private XmAlarmInfo switchAlarm;
    private XmVolume volume;             //    音量大小
    /**
     * Starts as four zeros. setSysCfgOption replaces the reference, after which the length is
     * whatever the caller passed.
     */
    private int[] sysCfgOption = new int[4];
    private XmTrackState mTrackState;

    public XmAllConfigInfo() {

    }

    public Integer getLanguageType() {
        return languageType;
    }

    public void setLanguageType(Integer languageType) {
        this.languageType = languageType;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public Boolean getBreathlightSwitch() {
        return breathlightSwitch;
    }

    public void setBreathlightSwitch(Boolean breathlightSwitch) {
        this.breathlightSwitch = breathlightSwitch;
    }

    public Integer getInstallState() {
        return installState;
    }

    public void setInstallState(Integer installState) {
        this.installState = installState;
    }

    public Integer getLedMode() { return ledMode; }

    public void setLedMode(Integer ledMode) { this.ledMode = ledMode; }

    public XmFwParams getFwParams() {
        return fwParams;
    }

    public void setFwParams(XmFwParams fwParams) {
        this.fwParams = fwParams;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<XmTFCard> getTfCard() {
        return tfCard;
    }

    public void setTfCard(List<XmTFCard> tfCard) {
        this.tfCard = tfCard;
    }

    public XmWifi getWifi() {
        return wifi;
    }

    public void setWifi(XmWifi wifi) {
        this.wifi = wifi;
    }

    public XmEncryption getEncryption() {
        return encryption;
    }

    public void setEncryption(XmEncryption encryption) {
        this.encryption = encryption;
    }

    public XmRecordStorageLocation getLocation() {
        return location;
    }

    public void setLocation(XmRecordStorageLocation location) {
        this.location = location;
    }

    public XmMotionParam getMotionParam() {
        return motionParam;
    }

    public void setMotionParam(XmMotionParam motionParam) {
        this.motionParam = motionParam;
    }

    /**
     * Returns the held object itself, which later setAlarmSwitch calls modify in place.
     */
    public XmAlarmInfo getAlarmSwitch() {
        return alarmSwitch;
    }

    public XmAlarmInfo getSwitchAlarm() {
        return switchAlarm;
    }

    public void setSwitchAlarm(XmAlarmInfo switchAlarm) {
        this.switchAlarm = switchAlarm;
    }

    public XmVolume getVolume() {
        return volume;
    }

    public void setVolume(XmVolume volume) {
        this.volume = volume;
    }

    public int[] getSysCfgOption() {
        // Returns the live array, so writes by the caller change this object's options.
        return sysCfgOption;
    }

    public void setSysCfgOption(int[] sysCfgOption) {
        this.sysCfgOption = sysCfgOption;
    }

    public XmTrackState getmTrackState() {
        return mTrackState;
    }

    public void setmTrackState(XmTrackState mTrackState) {
        this.mTrackState = mTrackState;
    }

    // Merges the incoming values into the existing alarm info; 100 in mode and -1 elsewhere mean "unchanged"
    public void setAlarmSwitch(XmAlarmInfo alarmSwitch) {
        // A null argument clears the held alarm info after logging, instead of being merged.
        if (alarmSwitch == null) {
            Logger2.log("AAAAA", "alarmSwitch is null ！");
            this.alarmSwitch = alarmSwitch;
            return;
        }

        // The first non-null value is stored by reference, so later merges also change the object
        // the caller passed in.
        if (this.alarmSwitch == null) {
            this.alarmSwitch = alarmSwitch;
        } else {
            if (alarmSwitch.getMode() != null) {
                // The mode array is replaced whole unless both of its first two entries are 100.
                // For example, {100, 5} replaces it and {100, 100} keeps the old one. An array
                // with fewer than two entries can throw ArrayIndexOutOfBoundsException.
                if (alarmSwitch.getMode()[0] != 100 || alarmSwitch.getMode()[1] != 100) {
                    this.alarmSwitch.setMode(alarmSwitch.getMode());
                }
            }
            if (alarmSwitch.getReserve() != null) {
                // Copies reserve entries one by one into the held array, skipping -1. For example,
                // incoming {-1, 3} over held {7, 0} gives {7, 3}. The held reserve array must
                // exist and be at least as long as the incoming one.
                for (int i = 0; i < alarmSwitch.getReserve().length; i++) {
                    if (alarmSwitch.getReserve()[i] != -1) {
                        this.alarmSwitch.getReserve()[i] = alarmSwitch.getReserve()[i];
                    }
                }
            }
            // A state of -1 keeps the held state; any other value overwrites it.
            if (alarmSwitch.getState() != -1) {
                this.alarmSwitch.setState(alarmSwitch.getState());
            }
        }
    }
}
