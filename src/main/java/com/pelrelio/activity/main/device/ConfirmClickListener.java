/*
 * Handles the OK press of a confirmation dialog for one list position: if the encryption tip flag
 * is set for that position, it opens a copy dialog wired to an EncryptionClickListener wrapping
 * this listener, otherwise it updates the device state directly.
 */
package com.pelrelio.activity.main.device;

import ads.EncryptionTipPrefs;

import com.pelrelio.widget.dialog.DialogOkListener;

public class ConfirmClickListener implements DialogOkListener {
    public final FragmentDeviceListV3 fragment;
    public final int position;

    public ConfirmClickListener(FragmentDeviceListV3 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick() {
        if(EncryptionTipPrefs.isEncryptionTipShown(FragmentDeviceListV3.getEncryptContext(fragment), position)) {
            EncryptionClickListener clickListener = new EncryptionClickListener(this);
            FragmentDeviceListV3.showCopyDialog(fragment, clickListener);
            return;
        }
        // The two true flags go straight to updateDeviceState; this branch runs only when no
        // encryption tip applies.
        FragmentDeviceListV3.updateDeviceState(fragment, position, true, true);
    }
}
