/*
 * Captures an AdRequest's code id, size, bid floor and extension map once at construction and
 * pairs them with a separate ad type, so later code reads these fields rather than asking the
 * request again. Only the token and extension map can be replaced afterwards through setters; the
 * code id, size and ad type stay as captured.
 */
package com.milavex.sdk;

import com.milavex.sdk.api.AdRequest;

import java.io.Serializable;
import java.util.Map;

public class AdRequestHolder implements Serializable {

    public AdRequest adRequest;
    public String label;
    public long timestamp;
    private final String codeId;
    private int width, height;
    /**
     * Stays null until setToken is called; the constructor never sets it.
     */
    private String token;
    private final int adType;
    private int bidFloor;
    private Map<String, Object> extOption;

    /**
     * Every captured value is read from adRequest here, so a null request throws
     * NullPointerException. The extension map is kept as the same reference that getExtOption
     * returned.
     */
    public AdRequestHolder(AdRequest adRequest, int adType) {
        this.adRequest = adRequest;
        this.adType = adType;
        this.codeId = adRequest.getCodeId();
        this.width = adRequest.getWidth();
        this.height = adRequest.getHeight();
        bidFloor = adRequest.getBidFloor();
        extOption = adRequest.getExtOption();
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdType() {
        return adType;
    }

    public int getBidFloor() {
        return bidFloor;
    }

    public int getHeight() {
        return height;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getExtOption() {
        return extOption;
    }

    public int getWidth() {
        return width;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtOption(Map<String, Object> extOption) {
        this.extOption = extOption;
    }
}
