package com.nordaren.core.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Alarm switch settings of a camera: mode flags, sensitivities in reserve, and the on/off state.
 */
public class XmAlarmInfo implements Serializable {
    /**
     * Arrays are held by reference; getters and setters neither copy nor check them, so they may
     * be null.
     */
    public int[] mode;
    public int[] reserve;
    public byte[] reserve2;
    /**
     * Starts at -1 rather than 0, so a state that was never set stays apart from a reported 0.
     */
    public int state = -1;
    public int deviceId;
    public int userId;
    public byte combindMpMode;
    public byte mpCombindTime;

    public XmAlarmInfo() {
    }

    public XmAlarmInfo(int state) {
        this.state = state;
    }

    public int[] getMode() {
        return mode;
    }

    public void setMode(int[] mode) {
        this.mode = mode;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints state, mode and reserve only; Arrays.toString shows a null array as null.
        return "XmAlarmInfo{state=" + state + ", mode=" + Arrays.toString(mode) + ", reserve=" + Arrays.toString(reserve) + "}";
    }
}
