package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of starting two-way talk.
 */
public interface OnXmBeginTalkListener {
    void onSuc();

    void onAlreadyTalking();

    void onNoRecordPermission();

    void onOpenTalkErr(XmErrInfo errObj);

    void onIPCIsTalking();
}
