/*
 * Receives the result of a camera version request made for one feature code. On success it stores
 * the version, reloads install state, dismisses loading, clears the info manager's memory and
 * posts an ApplySettingTask. On error it dismisses loading and posts a ResetFlagsTask.
 */
package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

public class SettingCallback implements OnXmListener<String> {
    final int feature;
    final DeviceSettingActivity activity;

    public SettingCallback(DeviceSettingActivity activity, int feature) {
        this.activity = activity;
        this.feature = feature;
    }

    @Override
    public void onSuc(String version) {
        activity.setCameraVersion(version);
        activity.invokeLoadInstallState();
        activity.dismissLoading();
        // The info manager may be null, in which case the memory clear is skipped but the task is
        // still posted.
        if (activity.getInfoManager() != null)
            activity.getInfoManager().xmClearMem();
        activity.getHandler2().post(new ApplySettingTask(this, version));
    }

    @Override
    public void onErr(XmErrInfo info) {
        String disc = info.discribe;
        activity.dismissLoading();
        activity.getHandler().post(new ResetFlagsTask(this));
    }
}
