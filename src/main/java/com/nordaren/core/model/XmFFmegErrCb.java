package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Decoder buffer overflow report.
 */
public class XmFFmegErrCb implements Serializable {
    private int width;
    private int height;

    public XmFFmegErrCb() {
    }

    /**
     * Width then height, both ints, so keep this order.
     */
    public XmFFmegErrCb(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
