/*
 * Extends decoder control with an enabled flag that can be set and queried.
 */
package com.nordaren.core.view.decoderView;

import decoder.DecoderControl;

public interface DecoderOutput extends DecoderControl {
    void setEnabled(boolean enabled);
    boolean isEnabled();
}
