/*
 * Callback for the firmware parameter request made by FwParamsTask. Success does nothing here; an
 * error refreshes the device at the task's index while the fragment's retry count is below 3.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.sysInterface.OnXmListener;

public class FwParamsListener implements OnXmListener<XmFwParams> {

    public final FwParamsTask fwParamsTask;

    public FwParamsListener(FwParamsTask fwParamsTask) {
        this.fwParamsTask = fwParamsTask;
    }

    @Override
    public void onSuc(XmFwParams xmFwParams) {

    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        int retryCount = FragmentDeviceListV3.getFwParamsRetryCount(fwParamsTask.fragment);
        // At a count of 3 or more, the error is dropped without a refresh.
        if (retryCount < 3) {
            FragmentDeviceListV3.refreshDeviceAt(fwParamsTask.fragment,fwParamsTask.index);
        }
    }
}
