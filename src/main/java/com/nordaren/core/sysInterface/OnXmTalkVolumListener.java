package com.nordaren.core.sysInterface;

/**
 * Microphone level while talking to a camera.
 */
public interface OnXmTalkVolumListener {
    /**
     * Called with the new microphone level whenever it changes during talk.
     */
    void onVolumeChange(int volume);
}
