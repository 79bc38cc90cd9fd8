package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

/**
 * judge returns whether the stream described by streamInfo must wait for a new key frame.
 */
public interface StreamControl {
    boolean judge(XmSysDataDef.XmPlayStreamInfo streamInfo);
}
