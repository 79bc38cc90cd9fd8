/*
 * Result callback for the encryption request sent from the callback path of
 * EncryptionClickListener. Both outcomes are posted to the fragment's activity with runOnUiThread:
 * failure to EncryptionErrToastTask and success to EncryptionSucTask.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class EncryptionSetListener implements OnXmSimpleListener {

    public final EncryptionClickListener encryptionClickListener;

    public EncryptionSetListener(EncryptionClickListener encryptionClickListener) {
        this.encryptionClickListener = encryptionClickListener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The fragment is read through the click listener's deviceListCallback, which is set only
        // in that listener's callback form.
        FragmentDeviceListV3.getEncryptionErrActivity(encryptionClickListener.deviceListCallback.fragment).runOnUiThread(new EncryptionErrToastTask(this));
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getEncryptionSucActivity(encryptionClickListener.deviceListCallback.fragment).runOnUiThread(new EncryptionSucTask(this));
    }
}
