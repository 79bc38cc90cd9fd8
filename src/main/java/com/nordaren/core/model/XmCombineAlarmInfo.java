/*
 * Extends XmAlarmInfo to build and read a combined alarm setup held in the inherited fields. mode
 * holds alarm mode codes, reserve holds two sensitivity values, and combindMpMode and
 * mpCombindTime hold the level and the window time. Run initCombine, or give the copy constructor
 * a filled XmAlarmInfo, before reading. Until mode has at least 16 entries, isPush and isSound
 * return false. Until reserve has at least 4 entries, the sensitivity setters do nothing.
 */
package com.nordaren.core.model;

import java.util.Arrays;

public class XmCombineAlarmInfo extends XmAlarmInfo {
    public static final byte CONFIG_WINDOW_INTERVAL = 5;

    public XmCombineAlarmInfo() {
    }

    /**
     * Array fields are copied as references, not contents, so changes made through either object
     * show in the other. A null argument copies nothing.
     */
    public XmCombineAlarmInfo(XmAlarmInfo xmAlarmInfo) {
        if (xmAlarmInfo != null) {
            this.mode = xmAlarmInfo.mode;
            this.reserve = xmAlarmInfo.reserve;
            this.reserve2 = xmAlarmInfo.reserve2;
            this.deviceId = xmAlarmInfo.deviceId;
            this.userId = xmAlarmInfo.userId;
            this.combindMpMode = xmAlarmInfo.combindMpMode;
            this.mpCombindTime = xmAlarmInfo.mpCombindTime;
        }
    }

    /**
     * Maps the level to a PIR value in reserve[1] and a motion value in reserve[2]. For example,
     * level 2 gives 70 and 4, and level 4 gives 99 and -1. A level of 0 or below, or above 5,
     * leaves both slots as they were.
     */
    private void initSensitivity() {
        byte combineAlarmLevel = getCombineAlarmLevel();
        if (combineAlarmLevel > 0) {
            if (combineAlarmLevel == 1) {
                setPirSensitivity(60);
                setMotionSensitivity(3);
            } else if (combineAlarmLevel == 2) {
                setPirSensitivity(70);
                setMotionSensitivity(4);
            } else if (combineAlarmLevel == 3) {
                setPirSensitivity(99);
                setMotionSensitivity(4);
            } else if (combineAlarmLevel == 4) {
                setPirSensitivity(99);
                setMotionSensitivity(-1);
            } else if (combineAlarmLevel == 5) {
                setPirSensitivity(99);
                setMotionSensitivity(5);
            }
        }
    }

    public boolean checkDataMode() {
        return this.mode != null && this.mode.length >= 16;
    }

    public byte getCombineAlarmLevel() {
        return this.combindMpMode;
    }

    public void initCombine(int deviceId, int userId, byte alarmLevel, boolean pushEnabled, boolean soundEnabled) {
        // New arrays are allocated on every call, so earlier mode and reserve contents are
        // discarded. reserve starts as all -1, and only slots 1 and 2 are changed later, by
        // initSensitivity.
        this.mode = new int[16];
        this.reserve = new int[4];
        this.reserve2 = new byte[62];
        Arrays.fill(this.reserve, -1);
        Arrays.fill(this.reserve2, (byte) 0);
        this.deviceId = deviceId;
        this.userId = userId;
        // Both fields are reset to -1 here and then overwritten by the two setters just below.
        this.combindMpMode = -1;
        this.mpCombindTime = -1;
        setCombineAlarmLevel(alarmLevel);
        // Level 4 and above get a window of 0, and lower levels, negative ones included, get 5,
        // the value of CONFIG_WINDOW_INTERVAL. A level such as 6 gets window 0 but no sensitivity
        // change.
        if (alarmLevel >= 4) {
            setCombineWindowTime((byte) 0);
        } else {
            setCombineWindowTime((byte) 5);
        }
        // 1 = push and sound, 2 = push only, 3 = sound only, 0 = neither
        int alarmMode = 1;
        if (pushEnabled) {
            if (!soundEnabled) {
                alarmMode = 2;
            }
        } else if (soundEnabled) {
            alarmMode = 3;
        } else {
            alarmMode = 0;
        }
        // At level 4, mode[0] is forced to 0 while mode[1] keeps the chosen code. For example,
        // push on and sound off at level 4 stores mode[0]=0 and mode[1]=2.
        if (alarmLevel == 4) {
            this.mode[0] = 0;
            this.mode[1] = alarmMode;
        } else {
            this.mode[0] = alarmMode;
            this.mode[1] = alarmMode;
        }
        initSensitivity();
    }

    public boolean isPush() {
        // Reads only mode[1], where codes 1 and 2 mean push. A push-only setup stores 2, so this
        // returns true while isSound returns false.
        if (!checkDataMode()) {
            return false;
        }
        int i = this.mode[1];
        if (i == 1 || i == 2) {
            return true;
        }
        return false;
    }

    public boolean isSound() {
        if (!checkDataMode()) {
            return false;
        }
        int i = this.mode[1];
        return i == 1 || i == 3;
    }

    public void setCombineAlarmLevel(byte combindMpMode) {
        this.combindMpMode = combindMpMode;
    }

    public void setCombineWindowTime(byte mpCombindTime) {
        this.mpCombindTime = mpCombindTime;
    }

    public byte getCombineWindowTime() {
        return this.mpCombindTime;
    }

    /**
     * Writes reserve[2] only when reserve has at least four slots. Otherwise the call has no
     * effect.
     */
    public void setMotionSensitivity(int i) {
        if (this.reserve != null && this.reserve.length >= 4) {
            this.reserve[2] = i;
        }
    }

    public void setPirSensitivity(int i) {
        if (this.reserve != null && this.reserve.length >= 4) {
            this.reserve[1] = i;
        }
    }
}
