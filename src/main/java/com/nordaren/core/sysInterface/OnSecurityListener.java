package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmSecurityEvent;

/**
 * Told when a stream or file needs a password (or the one given was wrong).
 */
public interface OnSecurityListener {
    void onSecurityNotify(XmSecurityEvent event);
}
