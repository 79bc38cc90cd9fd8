package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmVedioStream;

/**
 * Takes the raw stream data of a player instead of its decoder.
 */
public interface OnInterceptStream {
    boolean isAudioReady();

    void onInterceptAudioStream(XmAudioStream stream);

    void onInterceptVedioStream(XmVedioStream stream);

    void onInterceptJpgStream(XmJpgStream stream);
}
