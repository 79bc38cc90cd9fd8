package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an SDK call that yields no value.
 */
public interface OnXmSimpleListener {
    void onSuc();

    void onErr(XmErrInfo info);
}
