/*
 * Holds the alarm details of a push: device, image, begin and end times, alarm type and a
 * recognition kind, each bound to a JSON key by SerializedName. Times are kept in seconds, and the
 * InMillis getters scale them for millisecond APIs.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 报警推送消息数据模型对象.
 *
 */
public class IpcNotiMsgInfo implements Serializable {
    /**
     * Marked Nullable, so callers of getImageUrl must handle a null image link.
     */
    @SerializedName("image_url")
    @Nullable
    private String imageUrl;
    @SerializedName("device_id")
    private int deviceId;
    @SerializedName("begin_time")
    private long beginTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("alarm_type")
    private int alarmType;
    /**
     * The key spells Kind with a capital K, and keys match by exact spelling, so a payload sending
     * ai_reco_kind would leave this field at 0.
     */
    @SerializedName("ai_reco_Kind")
    private int aiRecoKind;

    public int getAiRecoKind() {
        return aiRecoKind;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Seconds to milliseconds: a begin time of 1700 gives 1700000.
     */
    public long getBeginTimeInMillis(){
        return beginTime*1000;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getEndTimeInMillis(){
        return endTime * 1000;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    public void setAiRecoKind(int aiRecoKind) {
        this.aiRecoKind = aiRecoKind;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @NonNull
    @Override
    public String toString() {
        // Has a line break before beginTime, so the logged text spans two lines.
        return "IpcNotiMsgInfo{" +
                "imageUrl='" + imageUrl + '\'' +
                ", deviceId=" + deviceId +
                "\n, beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", alarmType=" + alarmType +
                ", aiRecoKind=" + aiRecoKind +
                '}';
    }
}
