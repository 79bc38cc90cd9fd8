/*
 * Records where recordings are kept as an int mode that matches one of four constants, plus a
 * reserve int.
 */
package com.nordaren.core.model;

public class XmRecordStorageLocation {
    /**
     * 存储位置：TF卡
     */
    public static final int MODE_TF = 0;

    /**
     * 存储位置：云存储
     */
    public static final int MODE_CLOUD = 1;

    /**
     * 存储位置：本地存储
     */
    public static final int MODE_INSTABLE = 2;

    /**
     * 存储位置：TF卡 与云存储
     */
    public static final int MODE_TF_CLOUD = 3;

    /**
     * Not checked against the constants; the default of 0 equals MODE_TF.
     */
    private int mode;
    private int reserve1;

    public int getMode() {
        return mode;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    /**
     * True only when mode is 3; modes 0, 1 and 2 give false.
     */
    public boolean isTfCloudIndexBoth() {
        return this.mode == MODE_TF_CLOUD;
    }
}
