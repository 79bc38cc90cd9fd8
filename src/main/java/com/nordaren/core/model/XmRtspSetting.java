package com.nordaren.core.model;

import java.io.Serializable;

/**
 * ONVIF/RTSP switch of a camera.
 */
public class XmRtspSetting implements Serializable {
    /**
     * Both are also public fields, so they can be read or set without the accessors. The password
     * goes with the switch state.
     */
    public int state;
    public String password;

    public XmRtspSetting() {
    }

    public XmRtspSetting(int state, String password) {
        this.state = state;
        this.password = password;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
