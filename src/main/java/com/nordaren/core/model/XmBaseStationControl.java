/*
 * Specialises the common control record for item id 151 and adds constants for a Wi-Fi channel and
 * a connection state.
 */
package com.nordaren.core.model;

public class XmBaseStationControl extends XmCommonControl {

    public static final int XM_BASESTATION_WORK_WIFI_CHANNAL = 0;//wifi 频道
    public static final int XM_BASESTATION_CONNECT_DEVICE_STATE = 1;//连接设备的状态

    public static final int BS_CONNECT_STATE_INVAILAD = 0;//连接设备的状态
    public static final int BS_CONNECT_STATE_VAILAD = 1;//连接设备的状态


    // 设置id
    public static final int ITEMID_BASESTATION = 151;

    @Override
    public boolean isValid() {
        // True only once the item id is 151 and a values array exists, which reset provides.
        return itemId == ITEMID_BASESTATION && values != null;
    }

    @Override
    public void reset() {
        itemId = ITEMID_BASESTATION;
        reserve = 0;
        opts = 0;
        // Allocates a fresh zeroed array of 32 entries, dropping any earlier values.
        values = new int[32];
    }
}
