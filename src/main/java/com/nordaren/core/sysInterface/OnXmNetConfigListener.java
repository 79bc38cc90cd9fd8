package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;

/**
 * Result of reading or writing a camera's network configuration.
 */
public interface OnXmNetConfigListener {
    void onSuc(XmDeviceNetworkConfig value);

    void onErr(XmErrInfo errInfo);
}
