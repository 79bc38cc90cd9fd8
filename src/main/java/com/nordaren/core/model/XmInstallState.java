package com.nordaren.core.model;

import java.io.Serializable;

/**
 * How a camera is mounted (angle code).
 */
public class XmInstallState implements Serializable {
    private int mAngle;

    /**
     * The only constructor; the angle is fixed here, as no setter exists.
     */
    public XmInstallState(int angle) {
        this.mAngle = angle;
    }

    public int getmAngle() {
        return mAngle;
    }
}
