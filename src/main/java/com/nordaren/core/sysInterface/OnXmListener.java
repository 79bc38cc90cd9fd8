package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an SDK call that yields a value.
 */
public interface OnXmListener<T> {
    void onSuc(T t);

    void onErr(XmErrInfo info);
}
