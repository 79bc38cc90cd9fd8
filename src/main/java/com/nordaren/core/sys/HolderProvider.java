package com.nordaren.core.sys;

import config.SdkLogger;

/**
 * Supplies the SDK logger to holders.
 */
public interface HolderProvider {
    SdkLogger getConfig();

    SdkLogger getLogger();
}
