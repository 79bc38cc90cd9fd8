/*
 * Pairs an XmDevice with its online state and whether its alarm switch is open. The getters use
 * the get prefix, as in getAlarmSwitchOpen and getOnline, rather than is.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

public class MdXmDeviceAlarmSwitch {

    private XmDevice devInfo;
    private boolean isOnline;
    /**
     * False until setAlarmSwitchOpen is called.
     */
    private boolean isAlarmSwitchOpen;

    public boolean getAlarmSwitchOpen() {
        return isAlarmSwitchOpen;
    }

    public XmDevice getDevInfo() {
        return devInfo;
    }

    public boolean getOnline() {
        return isOnline;
    }

    public void setAlarmSwitchOpen(boolean alarmSwitchOpen) {
        isAlarmSwitchOpen = alarmSwitchOpen;
    }

    public void setDevInfo(XmDevice devInfo) {
        this.devInfo = devInfo;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
