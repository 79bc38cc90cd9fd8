package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Version listener for the password flow. On error it may retry once the cached wifi info is
 * restored.
 */
public class PasswordCallback implements OnXmListener<String> {
    final DeviceSettingActivity activity;
    final int step;
    // set while the single retry after a wifi info restore is in flight
    private static boolean sRetried;

    public PasswordCallback(DeviceSettingActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void onSuc(String version) {
        sRetried = false;
        activity.setCameraVersion(version);
        activity.invokeLoadInstallState();
        activity.dismissLoading();
        activity.getHandler4().post(new ApplyPswTask(this, version));
    }

    @Override
    public void onErr(XmErrInfo info) {
        activity.dismissLoading();
        activity.invokeLoadInstallState();
        // With no info manager there is no retry and no flag reset, only the dismissal and the
        // reload.
        if (activity.getInfoManager() != null) {
            // retry with the cached wifi info if it can be restored
            if (!sRetried && activity.getInfoManager().xmRecoverMemState(XmInfoCacheState.WifiInfo)) {
                // A restore that succeeds triggers one more fetch; a second failure shows the result.
                sRetried = true;
                this.activity.invokeFetchCameraVersion(step);
            } else {
                sRetried = false;
                activity.getHandler3().post(new ShowPswResultTask(this));
            }
        }
    }
}
