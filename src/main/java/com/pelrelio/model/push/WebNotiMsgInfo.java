/*
 * Holds a web push's image link and the link to open, bound to the JSON keys image_url and
 * redirect_url.
 */
package com.pelrelio.model.push;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * web推送消息模型.
 *
 */
public class WebNotiMsgInfo implements Serializable {
    /**
     * Both fields stay null when unset, and AndroidPushMsg's web getters pass that null straight
     * through to callers.
     */
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("redirect_url")
    private String redirectUrl;

    public WebNotiMsgInfo() {
    }

    public WebNotiMsgInfo(String imageUrl, String redirectUrl) {
        this.imageUrl = imageUrl;
        this.redirectUrl = redirectUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "WebNotiMsgInfo{" +
                "imageUrl='" + imageUrl + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                '}';
    }
}
