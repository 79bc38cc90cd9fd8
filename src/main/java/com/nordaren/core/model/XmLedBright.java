package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Light (infrared / white LED) setting of a camera: mode, brightness value and per-lamp values.
 * The app shows brightness as 0..100, the device takes 0..255.
 */
public class XmLedBright implements Serializable {
    private int mode;
    private int value;
    /**
     * Starts as four zeros; setValues may replace it with an array of any length, or null.
     */
    private int[] values = new int[4];

    public XmLedBright() {
    }

    /**
     * Clamps to 0..100, then scales to 0..255 with rounding: 50 gives 127.5, so 128; 100 gives
     * 255; -5 gives 0.
     */
    public static int tranBrightnessApp2Ipc(int app) {
        return Math.round(Math.max(0, Math.min(100, app)) * 255 / 100f);
    }

    /**
     * Clamps to 0..255, then scales to 0..100: 128 gives 50.2, so 50, and 300 gives 100; 50
     * survives the round trip.
     */
    public static int tranBrightnessIpc2App(int ipc) {
        return Math.round(Math.max(0, Math.min(255, ipc)) * 100 / 255f);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
