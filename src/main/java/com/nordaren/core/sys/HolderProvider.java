package com.nordaren.core.sys;

import config.ConfigListener;

/**
 * Supplies the ConfigListener to holders.
 */
public interface HolderProvider {
    ConfigListener getConfig();

    ConfigListener getLogger();
}
