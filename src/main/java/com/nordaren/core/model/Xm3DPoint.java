package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A point in the panorama view.
 */
public class Xm3DPoint implements Serializable {
    private int x;
    private int y;
    private int z;

    /**
     * Leaves the point at 0, 0, 0.
     */
    public Xm3DPoint() {
    }

    /**
     * Coordinates are stored as given, with no range check.
     */
    public Xm3DPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
