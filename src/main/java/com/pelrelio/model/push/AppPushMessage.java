/*
 * Wraps one push message: its type codes, id, title and content, the nested data sections, and two
 * flags asking the app to upload logs or auto-reply. The section getters pass through to the
 * nested data object and return null when it is missing. A null can therefore mean either no data
 * or no such section.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 推送的数据格式.
 */
public class AppPushMessage implements Serializable{
   /**
    * Unlike the nested sections, no field here has a SerializedName. Any reflective mapping uses
    * the field names as they stand, so renaming one changes the expected key and the Java
    * serialized form.
    */
   private int pushType;
   private String messageId;
   private int messageType;
   private String messageTitle;
   private String messageContent;
   private AndroidPushMsg messageData;
   private boolean shouldUploadLog;//是否上传日志
   private boolean shouldAutoReply;//是否自动回复

    /**
     * Null when messageData is absent or when its device section is; the alarm and web getters
     * below follow the same rule.
     */
    public CommonDeviceMsgInfo getCommonDeviceMsgInfo(){
        if (messageData!=null) {
            return messageData.getCommonDeviceMsgInfo();
        }
        return null;
    }
    public IpcNotiMsgInfo getIpcNotiMsgInfo() {
        if (messageData!=null) {
            return messageData.getIpcNotiMsgInfo();
        }
        return null;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public AndroidPushMsg getMessageData() {
        return messageData;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getPushType() {
        return pushType;
    }

    public WebNotiMsgInfo getWebNotiMsgInfo() {
        if (messageData!=null) {
            return messageData.getWebNotiMsgInfo();
        }
        return null;
    }

    public boolean isShouldAutoReply() {
        return shouldAutoReply;
    }

    public boolean isShouldUploadLog() {
        return shouldUploadLog;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageData(AndroidPushMsg messageData) {
        this.messageData = messageData;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setShouldAutoReply(boolean shouldAutoReply) {
        this.shouldAutoReply = shouldAutoReply;
    }

    public void setShouldUploadLog(boolean shouldUploadLog) {
        this.shouldUploadLog = shouldUploadLog;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints messageData through AndroidPushMsg.toString, which in turn prints each section,
        // so the whole nested payload shows up in the log text.
        return "AppPushMessage{" +
                "pushType=" + pushType +
                ", messageId='" + messageId + '\'' +
                ", messageType=" + messageType +
                ", messageTitle='" + messageTitle + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", messageData='" + messageData + '\'' +
                ", shouldUploadLog=" + shouldUploadLog +
                ", shouldAutoReply=" + shouldAutoReply +
                '}';
    }
}
