package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

import decoder.DecoderControl;

/**
 * accept decides whether this listener handles the given stream.
 */
public interface DecodeStateListener extends DecoderControl {
    boolean accept(XmSysDataDef.XmPlayStreamInfo streamInfo);
}
