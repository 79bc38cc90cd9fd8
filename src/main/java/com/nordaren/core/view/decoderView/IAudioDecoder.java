/*
 * Defines an audio decoder that takes frame input, can be enabled or disabled, and can be asked
 * whether it is active.
 */
package com.nordaren.core.view.decoderView;

public interface IAudioDecoder extends DecodeStateListener, DecoderOutput {
    boolean isActive();
}
