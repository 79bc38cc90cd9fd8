/*
 * Two int codes for a device power-save mode: NORMAL is 0 and DEEP_SLEEP is 1.
 */
package com.nordaren.core.model;

public class XmDevLowPowerPsMode {
    public static final int DEEP_SLEEP = 1;
    public static final int NORMAL = 0;
}
