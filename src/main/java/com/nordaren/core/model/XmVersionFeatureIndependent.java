package com.nordaren.core.model;

/**
 * Features that depend on the firmware version alone.
 */
public enum XmVersionFeatureIndependent {
    /**
     * Sole member. A switch over this enum has only this case to handle.
     */
    VFI_SUPPORT_ALARM_INDEX
}
