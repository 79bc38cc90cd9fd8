package com.nordaren.core.sysInterface;

/**
 * Decides whether a found device id is taken for binding.
 */
public interface IDeviceBindFilter {
    boolean filter(String deviceId);
}
