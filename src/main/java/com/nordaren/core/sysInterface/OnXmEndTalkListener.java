package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of ending two-way talk.
 */
public interface OnXmEndTalkListener {
    void onSuc();

    void onTalkClosing();

    void onAlreadyClosed();

    void onCloseTalkErr(XmErrInfo errInfo);
}
