/*
 * Holds the icons, title, text, detail and delay that BindModeUtil.getBindMode fills.
 */
package com.pelrelio.activity.addDevice.bind_manual;

public class BindModeInfo {
    public int[] iconRes;
    public int titleRes;
    public String text;
    public int detailRes;
    public int delayMillis;
}
