package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Low-power state of a battery camera.
 */
public class XmDeviceLowPowerState implements Serializable {
    private int psMode;
    private int expectWorkHours;
    private int battery;
    private boolean sleeping;

    public XmDeviceLowPowerState() {
    }

    /**
     * Arguments in field order: power-save mode, expected work hours, battery, sleeping. The three
     * ints swap silently, so keep this order.
     */
    public XmDeviceLowPowerState(int psMode, int expectWorkHours, int battery, boolean sleeping) {
        this.psMode = psMode;
        this.expectWorkHours = expectWorkHours;
        this.battery = battery;
        this.sleeping = sleeping;
    }

    public int getPsMode() {
        return psMode;
    }

    public void setPsMode(int psMode) {
        this.psMode = psMode;
    }

    public int getExpectWorkHours() {
        return expectWorkHours;
    }

    public void setExpectWorkHours(int expectWorkHours) {
        this.expectWorkHours = expectWorkHours;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * The boolean getter takes the is prefix rather than get.
     */
    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }
}
