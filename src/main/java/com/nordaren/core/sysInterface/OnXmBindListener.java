package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of binding a new device to the account.
 */
public interface OnXmBindListener {
    void addedSuccess(XmDevice device);

    /**
     * Both already-bound cases are reported apart from addedSuccess and addErr.
     */
    void addedBySelf(String uuid, String desc);

    void addedByOther(String uuid, String desc);

    void onDevConnectMgrErr(String uuid);

    void addErr(String uuid, XmErrInfo errInfo);
}
