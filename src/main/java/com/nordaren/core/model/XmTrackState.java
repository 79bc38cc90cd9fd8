package com.nordaren.core.model;

import java.io.Serializable;

/**
 * PTZ motion tracking switch of a camera.
 */
public class XmTrackState implements Serializable {
    /**
     * Switch value as the device reports it. This class gives its numbers no meaning.
     */
    private int state;

    public XmTrackState() {
    }

    public XmTrackState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
