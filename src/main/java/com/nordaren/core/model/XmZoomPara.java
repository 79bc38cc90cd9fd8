package com.nordaren.core.model;

/**
 * Pan, tilt and zoom of a preset point.
 */
public class XmZoomPara {
    /**
     * Plain public fields without accessors. Nothing bounds the values.
     */
    public float x;
    public float y;
    public float zoom;
}
