/*
 * No-op OnXmSimpleListener: both callbacks ignore their input, for callers that must pass a
 * listener but need no result.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class EmptySimpleListener implements OnXmSimpleListener {
    public EmptySimpleListener() {
    }

    @Override // com.nordaren.core.sysInterface.OnXmSimpleListener
    public void onErr(XmErrInfo err) {
    }

    @Override // com.nordaren.core.sysInterface.OnXmSimpleListener
    public void onSuc() {
    }
}
