package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;

/**
 * Called for each camera that a LAN search finds.
 */
public interface IXmOnLanSearchDevListener {
    void onSearchedLanDev(XmDevice dev);
}
