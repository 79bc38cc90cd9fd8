package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A camera's invite (it announces itself after connecting).
 */
public class XmInvite implements Serializable {
    private int mDeviceId;
    private String mSoftwareVersion;

    public XmInvite() {
    }

    /**
     * Device id and software version as announced; neither is checked, so the version may be null.
     */
    public XmInvite(int mDeviceId, String mSoftwareVersion) {
        this.mDeviceId = mDeviceId;
        this.mSoftwareVersion = mSoftwareVersion;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }
}
