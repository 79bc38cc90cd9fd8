package com.nordaren.core.model;

/**
 * Size of a PTZ panorama sweep.
 */
public enum XmPtzMode {
    SmallPtz(0),
    MidPtz(1),
    LargePtz(2);

    /**
     * Number sent for the sweep size, from 0 for small to 2 for large.
     */
    public final int value;

    XmPtzMode(int value) {
        this.value = value;
    }
}
