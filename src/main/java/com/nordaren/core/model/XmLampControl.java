/*
 * Builds a lamp-control message: an item id, a bit mask opts marking which slots of a 32-entry
 * values array carry data, and a reserve field. addSingleLampPara sets a slot and its bit
 * together, and reset restores the empty IPC LED item. The two map methods return their input
 * unchanged.
 */
package com.nordaren.core.model;

public class XmLampControl {
    public final static int ITEMID_SYS_BASE = 0;
    public final static int ITEMID_NORMAL_LAMP_BYTE = 0x80;
    public final static int ITEMID_NORMAL_CAMERA_OPEN_STATE_BYTE = 0x81;
    public final static int ITEMID_NORMAL_IPC_LED_CTRL = 0x96;

    public final static int LED_MODE_0_Induction = 0;
    public final static int LED_MODE_1_Timer = 1;
    public final static int LED_MODE_2_AlwaysOpen = 2;
    public final static int LED_MODE_3_AlwaysClose = 3;

    public static int lightStateAuto = 2;
    public static int lightStateOn = 1;
    public static int lightStateOff = 0;

    public final static int IPC_LED_CTRL_LIGHT_ENABLE = 0;
    public final static int IPC_LED_CTRL_MODE = 1;
    public final static int IPC_LED_CTRL_THRESHOLD_LUX = 2;
    public final static int IPC_LED_CTRL_MOTION_BRIGHTNESS = 3;
    public final static int IPC_LED_CTRL_MOTION_DURATION = 4;
    public final static int IPC_LED_CTRL_NO_MOTION_BRIGHTNESS = 5;
    public final static int IPC_LED_CTRL_OPEN_TIME = 6;
    public final static int IPC_LED_CTRL_CLOSE_TIME = 7;

    // Identity mapping: the parameter is passed through unchanged
    public static int mapHundredProgressToPara(int itemId, int srcPara) {
        return srcPara;
    }

    // Identity mapping: the parameter is passed through unchanged
    public static int mapParaToHundredProgress(int itemId, int srcPara) {
        return srcPara;
    }

    private int values[];
    private int itemId;
    private int opts;
    private int reserve;

    public XmLampControl() {
        reset();
    }

    public void reset() {
        itemId = ITEMID_NORMAL_IPC_LED_CTRL;
        reserve = 0;
        opts = 0;
        // Each reset allocates a new zeroed array, so an array obtained earlier from getValues no
        // longer reflects this object.
        values = new int[32];
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int VideoId) {
        this.itemId = VideoId;
    }

    public int getOpts() {
        return opts;
    }

    public void setOpts(int opts) {
        this.opts = opts;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * No bounds check: index must lie within values, 0 to 31 after reset.
     */
    public void setValue(int index, int value) {
        this.values[index] = value;
    }

    public int getValue(int index) {
        return this.values[index];
    }

    public void addSingleLampPara(int optIndex, int para) {
        // Bit and slot share the index; e.g. optIndex IPC_LED_CTRL_MOTION_BRIGHTNESS (3) with para
        // 80 sets opts bit 8 and values[3] = 80.
        addOpt(optIndex);
        setValue(optIndex, para);
    }

    private void addOpt(int bit) {
        opts = opts | (1 << bit);
    }

    public boolean isValid() {
        // Requires the lamp item id 0x80, so a freshly reset object, whose id is 0x96, is not
        // valid until setItemId changes it.
        return (itemId == ITEMID_NORMAL_LAMP_BYTE
                && values != null);
    }
}
