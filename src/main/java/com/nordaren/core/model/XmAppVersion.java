package com.nordaren.core.model;

import java.io.Serializable;

/**
 * App version that a camera asks for.
 */
public class XmAppVersion implements Serializable {
    private String version;
    private int versionCode;

    public XmAppVersion() {
    }

    /**
     * Holds both the version string and its int code; nothing here keeps the two in step.
     */
    public XmAppVersion(String version, int versionCode) {
        this.version = version;
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
