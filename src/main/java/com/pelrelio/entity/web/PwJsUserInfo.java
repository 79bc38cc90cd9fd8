/*
 * Carries user details as a Serializable object, with Gson names that match the Java field names
 * exactly, so the annotations keep keys such as userId and nickName fixed even if a field is
 * renamed.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes copies serialized before the change fail to read.
 */
public class PwJsUserInfo implements Serializable {
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    /**
     * appCode is an int here, so it reads 0 when absent from the JSON.
     */
    @SerializedName("appCode")
    private int appCode;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("serverCode")
    private String serverCode;
    @SerializedName("countryCode")
    private String countryCode;

    public int getAppCode() {
        return appCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @NonNull
    @Override
    public String toString() {
        return "PwJsUserInfo{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", appCode=" + appCode +
                ", nickName='" + nickName + '\'' +
                ", serverCode='" + serverCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }
}
