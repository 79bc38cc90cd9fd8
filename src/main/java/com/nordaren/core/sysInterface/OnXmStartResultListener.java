package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of starting a live or recorded stream.
 */
public interface OnXmStartResultListener {
    void onStartSuc(boolean onlySound, int streamQty, int startHandle);

    void onStartErr(XmErrInfo errInfo);
}
