/*
 * Carries the device identity of a push that has no alarm data, read from the JSON keys device_id
 * and device_uuid.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 不带报警信息的 通用推送消息
 *
 */
public class CommonDeviceMsgInfo implements Serializable {
    /**
     * An int field left unset is 0, the same value AndroidPushMsg returns when this whole section
     * is absent.
     */
    @SerializedName("device_id")
    private int deviceId;
    @SerializedName("device_uuid")
    private String deviceUuid;

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @NonNull
    @Override
    public String toString() {
        return "CommonDeviceMsgInfo{" +
                "deviceId=" + deviceId +
                ", deviceUuid='" + deviceUuid + '\'' +
                '}';
    }
}
