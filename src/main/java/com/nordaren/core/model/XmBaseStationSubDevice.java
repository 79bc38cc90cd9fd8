/*
 * Describes one device attached to a base station: type, channel, MAC, two link states, and
 * reserved and padding ints. The fields are public and also have getters and setters, so both
 * paths read and write the same values.
 */
package com.nordaren.core.model;

public class XmBaseStationSubDevice {

    /**
     * The three values that bsLinkState is compared against.
     */
    public static final int STATE_BS_LINK_WAIT_BIND = 0;  //基站等待绑定
    public static final int STATE_BS_LINK_BINDED = 1;     //已经绑定
    public static final int STATE_BS_LINK_BINDING = 2;    //正在绑定

    public int deviceType;//设备类型
    public int channel;//通道号
    public String mac;
    public int bsLinkState;//具体参照 上面state
    public int mgrLinkState;
    /**
     * reservedData and padData are only stored and returned here; no code in this class reads
     * them.
     */
    public int reservedData;
    public int padData;

    public int getBsLinkState() {
        return bsLinkState;
    }

    public int getChannel() {
        return channel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public int getMgrLinkState() {
        return mgrLinkState;
    }

    public int getPadData() {
        return padData;
    }

    public int getReservedData() {
        return reservedData;
    }

    /**
     * Accepts any int and does not check it against the three STATE_BS_LINK constants.
     */
    public void setBsLinkState(int state) {
        this.bsLinkState = state;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMgrLinkState(int mgrLinkState) {
        this.mgrLinkState = mgrLinkState;
    }

    public void setPadData(int padData) {
        this.padData = padData;
    }

    public void setReservedData(int reservedData) {
        this.reservedData = reservedData;
    }

}
