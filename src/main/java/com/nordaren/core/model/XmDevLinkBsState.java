/*
 * Int codes for a device link state, from NOLINK 0 to FULL_POWERDOWN_WAIT_WAKEUP 4, with NR 5 one
 * past the last public code. The private LINK constant has the same value, 1, as SLEEP.
 */
package com.nordaren.core.model;

public class XmDevLinkBsState {
    private static final int DEV_LINK_BS_STATE_LINK = 1;
    public static final int DEV_LINK_BS_STATE_NOLINK = 0;
    public static final int DEV_LINK_BS_STATE_SLEEP = 1;
    public static final int DEV_LINK_BS_STATE_WAKEUP = 2;
    public static final int DEV_LINK_BS_STATE_FULL_POWERDOWN = 3;
    public static final int DEV_LINK_BS_STATE_FULL_POWERDOWN_WAIT_WAKEUP = 4;
    public static final int DEV_LINK_BS_STATE_NR = 5;
}
