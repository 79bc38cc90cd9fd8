package com.nordaren.core.model;

/**
 * App brands the SDK serves, by their SDK identifier code (SdkConfigHolder.identifierCode).
 */
public enum XmAppType {
    PELRELIO(0),
    PELRELIO_COMPAT(1),
    IPC360(2),
    IPC360_COMPAT(3),
    BoYun(4);

    /**
     * value is the identifier code; the ordinal matches it only while the order stays 0 to 4.
     */
    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
