package com.nordaren.core.sysInterface;

/**
 * Sound of a player.
 */
public interface IXmPlayerCtrl extends IXmSecurityPlayCtrl {
    /**
     * Extending IXmSecurityPlayCtrl means every player with sound also takes the stream password.
     */
    boolean openPlayAudio();

    boolean closePlayAudio();

    boolean isPlayAudioOpen();
}
