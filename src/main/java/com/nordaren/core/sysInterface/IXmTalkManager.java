package com.nordaren.core.sysInterface;

/**
 * Two-way talk with one device.
 */
public interface IXmTalkManager {
    enum TalkState {
        NoOpen, Opening, Opened, Closing
    }

    TalkState getCurState();

    boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumeListener);

    /**
     * The listener tells a close already in progress apart from a talk already closed.
     */
    boolean xmEndTalk(OnXmEndTalkListener listener);
}
