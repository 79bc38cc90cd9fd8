/*
 * Told the new stream mode after a switch succeeds, or given the error info when it fails.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;

public interface StreamModeListener {
    void onStreamChanged(XmStreamMode mode);
    void onErr(XmErrInfo xmErrInfo);
}
