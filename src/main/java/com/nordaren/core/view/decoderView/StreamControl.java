package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

/**
 * open returns whether the stream described by streamInfo was opened.
 */
public interface StreamControl {
    boolean open(XmSysDataDef.XmPlayStreamInfo streamInfo);
}
