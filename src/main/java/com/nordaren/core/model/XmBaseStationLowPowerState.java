/*
 * Binds the common control record to item id 127. After reset sets the id, zeroes reserve and
 * opts, and allocates 32 values, isValid returns true.
 */
package com.nordaren.core.model;

public class XmBaseStationLowPowerState extends XmCommonControl {
    // 设置id
    public static final int ITEMID_LOWPOWER = 127;
    public static final int LOWPOWER_BATTERY_VOL = 0;

    @Override
    public boolean isValid() {
        return itemId == ITEMID_LOWPOWER && values != null;
    }

    @Override
    public void reset() {
        itemId = ITEMID_LOWPOWER;
        reserve = 0;
        opts = 0;
        values = new int[32];
    }
}
