/*
 * Reports back that a message, identified by its id, reached a given state such as received or
 * displayed.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 参数模型对象: 回复消息主体
 *
 */
public class ReplyMsgInfo implements Serializable {
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("state")
    private String state;

    /**
     * Source-retention marker for the state argument. It declares no allowed values and is dropped
     * at compile time, so nothing checks the string passed in.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageState {
    }

    public ReplyMsgInfo() {
    }

    public ReplyMsgInfo(String messageId, @MessageState String state) {
        this.messageId = messageId;
        this.state = state;
    }

    /**
     * The state strings defined here, one for a received message and one for a displayed one.
     */
    public static final String STATE_RECEIVE_MSG = "message_receive";
    public static final String STATE_DISPLAY_MSG = "message_display";


    public String getMessageId() {
        return messageId;
    }

    public String getState() {
        return state;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setState(String state) {
        this.state = state;
    }

    @NonNull
    @Override
    public String toString() {
        return "ReplyMsgInfo{" +
                "messageId='" + messageId + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
