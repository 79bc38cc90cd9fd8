/*
 * Failure step posted by RemoteFileSearchListener.onErr. It first dismisses the search loading
 * indicator and then shows a short toast with the record_searching_fail string.
 */
package com.pelrelio.activity.main;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class FragmentAlarmV3$RemoteFileSearchListener$SearchFailedRunnable implements
        Runnable {

    public final FragmentAlarmV3$RemoteFileSearchListener
            remoteFileSearchListener;

    public FragmentAlarmV3$RemoteFileSearchListener$SearchFailedRunnable(
            FragmentAlarmV3$RemoteFileSearchListener remoteFileSearchListener) {
        this.remoteFileSearchListener = remoteFileSearchListener;
    }

    @Override
    public void run() {
        FragmentAlarmV3.getSearchProgress(this.remoteFileSearchListener.fragment).dismissLoading();
        ToastHelper.showShortResource(FragmentAlarmV3.getToastContext(this.remoteFileSearchListener.fragment),
                R.string.record_searching_fail);
    }
}
