package com.nordaren.core.sysInterface;

/**
 * Callback for changes of the connection to the manager (cloud) server.
 */
public interface OnXmMgrConnectStateChangeListener {
    void onChange(boolean connected);
}
