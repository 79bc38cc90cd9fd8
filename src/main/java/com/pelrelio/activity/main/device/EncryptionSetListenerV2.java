/*
 * Result callback for the request sent by EncryptionClickListenerV2. Both outcomes are posted to
 * the fragment's activity with runOnUiThread: failure to EncryptionErrToastTaskV2 and success to
 * EncryptionSucTaskV2, each holding this listener to reach the fragment.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class EncryptionSetListenerV2 implements OnXmSimpleListener {

    public final EncryptionClickListenerV2 encryptionClickListenerV2;

    public EncryptionSetListenerV2(EncryptionClickListenerV2 encryptionClickListenerV2) {
        this.encryptionClickListenerV2 = encryptionClickListenerV2;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getEncryptionErrActivityV2(encryptionClickListenerV2.deviceListCallback.fragment).runOnUiThread(new EncryptionErrToastTaskV2(this));
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getEncryptionSucActivityV2(encryptionClickListenerV2.deviceListCallback.fragment).runOnUiThread(new EncryptionSucTaskV2(this));
    }
}
