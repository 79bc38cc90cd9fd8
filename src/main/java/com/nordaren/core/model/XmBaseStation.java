/*
 * Pairs a camera id with an array of sub-device records; the class is deprecated.
 */
package com.nordaren.core.model;

@Deprecated
public class XmBaseStation {
    public int cameraId;
    public XmBaseStationSubDevice[] subDevices;
}
