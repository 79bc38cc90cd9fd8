package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

import decoder.DecoderControl;

/**
 * inputFrame hands one stream frame to the decoder.
 */
public interface DecodeStateListener extends DecoderControl {
    boolean inputFrame(XmSysDataDef.XmPlayStreamInfo streamInfo);
}
