/*
 * Callback tied to an EncryptionClickListener that moves the result back to the UI thread: failure
 * posts a SetFailRunnable and success posts a RefreshDeviceRunnable. Each runnable gets this
 * callback so it can reach the fragment through clickListener and its confirmListener.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class EncryptionCallback implements OnXmSimpleListener {
    public final EncryptionClickListener clickListener;
    public EncryptionCallback(EncryptionClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getErrorActivity(clickListener.confirmListener.fragment).runOnUiThread(new SetFailRunnable(this));
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getSuccessActivity(clickListener.confirmListener.fragment).runOnUiThread(new RefreshDeviceRunnable(this));
    }
}
