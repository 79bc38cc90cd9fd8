package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Hardware and software version of a camera.
 */
public class XmDeviceVersion implements Serializable {
    private String hardVersion;
    private String softVersion;

    public XmDeviceVersion() {
    }

    /**
     * Hardware version first, then software; both are strings, so a swap compiles without warning.
     */
    public XmDeviceVersion(String hardVersion, String softVersion) {
        this.hardVersion = hardVersion;
        this.softVersion = softVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }
}
