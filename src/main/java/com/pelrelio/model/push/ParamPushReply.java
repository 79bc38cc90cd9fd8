/*
 * Request body for replying to a push, naming the app code, message text, token, and the user's
 * account and id. Every annotated key equals its field name, so the annotations only keep the keys
 * stable if the fields are renamed.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 参数模型对象 : 推送回复的内容
 *
 */
public class ParamPushReply implements Serializable {
    @SerializedName("appCode")
    private int appCode;
    @SerializedName("messageInfo")
    private String messageInfo;
    /**
     * Has no SerializedName, so its key follows the field name token and changes if the field is
     * renamed.
     */
    private String token;
    @SerializedName("userAccount")
    private String userAccount;
    @SerializedName("userId")
    private int userId;

    public int getAppCode() {
        return appCode;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public String getToken() {
        return token;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public String toString() {
        return "ParamPushReply{" +
                "appCode=" + appCode +
                ", messageInfo='" + messageInfo + '\'' +
                ", token='" + token + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userId=" + userId +
                '}';
    }
}
