package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Firmware parameters of a camera; value1 holds its IP address as an int.
 */
public class XmFwParams implements Serializable {
    /**
     * value1 packs the IP address into one int; value2 has no meaning given here.
     */
    private int value1;
    private int value2;

    public XmFwParams() {
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }
}
