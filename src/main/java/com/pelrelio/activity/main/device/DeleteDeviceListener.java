/*
 * Receives the result of a device delete request for one list position. An error dismisses the
 * loading indicator and shows a generic failure toast unless the activity handles the error code.
 * Success dismisses the loading indicator and hands list cleanup to a DeleteDeviceUiTask run on
 * the top activity's UI thread.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class DeleteDeviceListener implements OnXmSimpleListener {
    public final FragmentDeviceListV3 fragment;
    public final int position;

    public DeleteDeviceListener(FragmentDeviceListV3 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getDeleteLoadingActivity(fragment).dismissLoading();
        if(!FragmentDeviceListV3.getDeleteActivity(fragment).handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)){
            ToastHelper.showShortResource(FragmentDeviceListV3.getDeleteContext(fragment), R.string.operate_err);
        }
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getDeleteSuccessActivity(fragment).dismissLoading();
        ActivityStack.getInstance().getTopActivity().runOnUiThread(new DeleteDeviceUiTask(this));
    }
}
