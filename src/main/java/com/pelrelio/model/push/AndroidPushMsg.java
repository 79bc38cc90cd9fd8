/*
 * Holds the data part of a push message, split into three optional sections: alarm, web and plain
 * device. Their JSON keys are fixed by SerializedName. The shortcut getters reach into one section
 * and fall back to 0 or null when it is absent, so callers need not check the section first.
 */
package com.pelrelio.model.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推送消息对象 跟android 系统相关
 *
 */
public class AndroidPushMsg implements Serializable {
    /**
     * Renaming these fields leaves the JSON keys intact because the annotation pins them, but it
     * does change the Java serialization of this Serializable object.
     */
    @SerializedName("ipc_noti_msg_info")
    private IpcNotiMsgInfo ipcNotiMsgInfo;
    @SerializedName("web_noti_msg_info")
    private WebNotiMsgInfo webNotiMsgInfo;
    @SerializedName("common_device_msg_info")
    private CommonDeviceMsgInfo commonDeviceMsgInfo;

    /**
     * Returns 0 both when the section is missing and when it carries id 0, so a 0 result cannot
     * tell the two apart.
     */
    public int getCommonDeviceId() {
        if (commonDeviceMsgInfo != null) {
            return commonDeviceMsgInfo.getDeviceId();
        }
        return 0;
    }
    public CommonDeviceMsgInfo getCommonDeviceMsgInfo() {
        return commonDeviceMsgInfo;
    }

    public int getIpcMsgDeviceId() {
        if (ipcNotiMsgInfo != null) {
            return ipcNotiMsgInfo.getDeviceId();
        }
        return 0;
    }

    public String getIpcMsgImageUrl() {
        if (ipcNotiMsgInfo != null) {
            return ipcNotiMsgInfo.getImageUrl();
        }
        return null;
    }

    public IpcNotiMsgInfo getIpcNotiMsgInfo() {
        return ipcNotiMsgInfo;
    }

    public String getWebMsgImageUrl() {
        if (webNotiMsgInfo != null) {
            return webNotiMsgInfo.getImageUrl();
        }
        return null;
    }

    public String getWebMsgRedirectUrl() {
        if (webNotiMsgInfo != null) {
            return webNotiMsgInfo.getRedirectUrl();
        }
        return null;
    }

    public WebNotiMsgInfo getWebNotiMsgInfo() {
        return webNotiMsgInfo;
    }

    public void setCommonDeviceMsgInfo(CommonDeviceMsgInfo commonDeviceMsgInfo) {
        this.commonDeviceMsgInfo = commonDeviceMsgInfo;
    }

    public void setIpcNotiMsgInfo(IpcNotiMsgInfo ipcMsgData) {
        this.ipcNotiMsgInfo = ipcMsgData;
    }

    public void setWebNotiMsgInfo(WebNotiMsgInfo webMsgData) {
        this.webNotiMsgInfo = webMsgData;
    }

    @Override
    public String toString() {
        return "AndroidPushMsg{" +
                "ipcNotiMsgInfo=" + ipcNotiMsgInfo +
                ", webNotiMsgInfo=" + webNotiMsgInfo +
                ", commonDeviceMsgInfo=" + commonDeviceMsgInfo +
                '}';
    }
}
