package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;

/**
 * The stream quality (mode) of a live view changed.
 */
public interface OnStreamModeChangeListener {
    void onStreamModeChange(XmStreamMode mode);
}
