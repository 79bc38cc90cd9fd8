package com.nordaren.core.sysInterface;

/**
 * Callback for 4G manager connection changes. It is the 4G counterpart of the manager listener.
 */
public interface OnXm4gMgrConnectStateChangeListener {

    /**
     * 4G管理服务连接状态发生变化。
     *
     * @param isConnected 是否连接。
     */
    void onChange(boolean isConnected);
}
