package com.nordaren.core.view.decoderView;

/**
 * Turns the sound of a media decoder on and off.
 */
public interface IXmGlCtrl {
    /**
     * True while the decoder's sound is switched on; set through setAudioDecodeSwitch.
     */
    boolean isAudioDecodeSwtiched();
    boolean setAudioDecodeSwitch(boolean switched);
}
