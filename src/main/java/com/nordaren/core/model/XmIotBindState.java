package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Bind state of an IoT device: 0 or 1 free, 2 bound by another account.
 */
public class XmIotBindState implements Serializable {
    private int bindState;

    public XmIotBindState() {
    }

    public XmIotBindState(int bindState) {
        this.bindState = bindState;
    }

    /**
     * 0 and 1 both mean free; only 2 means bound by another account.
     */
    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }
}
