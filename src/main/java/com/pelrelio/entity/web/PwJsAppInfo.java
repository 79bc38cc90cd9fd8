/*
 * Carries app details as a Serializable object: language, region, app code and version as strings,
 * a market string and a zone as a long. The fields have no @SerializedName, so a reflection-based
 * mapper would use these Java names as JSON keys. No serialVersionUID is declared, so Java derives
 * one from the class shape, and adding or removing a field makes older serialized copies fail to
 * read.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class PwJsAppInfo implements Serializable {
    private String lang;
    private String region;
    private String appCode;
    private String appVersion;
    private String market;
    private long zone;

    public String getAppCode() {
        return appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLang() {
        return lang;
    }

    public String getMarket() {
        return market;
    }

    public String getRegion() {
        return region;
    }

    public long getZone() {
        return zone;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setZone(long zone) {
        this.zone = zone;
    }

    @NonNull
    @Override
    public String toString() {
        return "PwJsAppInfo{" +
                "lang='" + lang + '\'' +
                ", region='" + region + '\'' +
                ", appCode='" + appCode + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", market='" + market + '\'' +
                ", zone=" + zone +
                '}';
    }
}
