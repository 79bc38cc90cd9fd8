package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmFileReadEvent;

/**
 * Progress and end of reading a recorded file.
 */
public interface OnXmFileReadListener {
    void onFileReadEvent(XmFileReadEvent event);
}
