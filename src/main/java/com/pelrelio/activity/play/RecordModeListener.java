/*
 * Handles the camera's record storage location mode, the step after VersionCheckListener. On
 * success it resets the cloud retry counter and sets the fragment's cloud-loaded and waiting-today
 * flags from the mode, posting a sign colour for modes 0 and 1. It then requests cloud order info
 * through CloudOrderListener, which releases the lock. On failure it retries from the version
 * check or, once the budget is spent, releases the lock itself.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import ads.PlayStorePrefs;

public class RecordModeListener implements OnXmListener<Integer> {

    public final VersionCheckListener versionListener;

    public RecordModeListener(VersionCheckListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void onSuc(Integer result) {
        // A successful reply clears the retry budget shared with the version check.
        XmTimeLineFragment.setCloudRetryCount(versionListener.timeline, 0);
        int recordMode = result;
        // Mode 3 is replaced by the stored last location for this camera unless a seek is in
        // progress, and a negative stored value keeps 3. Example: reply 3, stored 1, not seeking
        // gives mode 1 and the green branch.
        if (recordMode == 3 && !XmTimeLineFragment.isSeeking(versionListener.timeline)) {
            int lastMode = PlayStorePrefs.getPlayLastStoreLocation(
                    XmTimeLineFragment.getContext(versionListener.timeline),
                    XmTimeLineFragment.getCameraId(versionListener.timeline));
            if (lastMode >= 0) {
                recordMode = lastMode;
            }
        }
        if (recordMode == 0) {
            XmTimeLineFragment.setCloudLoaded(versionListener.timeline, true);
            XmTimeLineFragment.setWaitingToday(versionListener.timeline, false);
            XmTimeLineFragment.getHandler10(versionListener.timeline).post(
                    new SignColorBlueTask(this));
        } else if (recordMode == 1) {
            XmTimeLineFragment.setCloudLoaded(versionListener.timeline, false);
            XmTimeLineFragment.setWaitingToday(versionListener.timeline, true);
            XmTimeLineFragment.getHandler10(versionListener.timeline).post(
                    new SignColorGreenTask(this));
        } else {
            // Any other mode, including a 3 that was kept, only marks loading done with no colour
            // change.
            XmTimeLineFragment.setCloudLoaded(versionListener.timeline, true);
            XmTimeLineFragment.setWaitingToday(versionListener.timeline, false);
        }

        // 获取云存券订单信息
        XmTimeLineFragment.getCloudDeviceManager(versionListener.timeline)
                .xmGetInfoManager(XmTimeLineFragment.getCameraId(versionListener.timeline))
                .xmUpdateCloudInfoFromServer(new CloudOrderListener(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // 获取 云存储状态 失败，间隔1秒重试
        if (versionListener.retryCount < 2) {
            // The budget check reads the count captured by the VersionCheckListener, not a live
            // counter. The delayed RecordModeRetryTask restarts from the version check, not from
            // this query.
            XmTimeLineFragment.incrementCloudRetry(versionListener.timeline);
            XmTimeLineFragment.getUiHandler(versionListener.timeline)
                    .postDelayed(new RecordModeRetryTask(this), 1000L);
        } else {
            long errCode = xmErrInfo.errCode;
            // Out of retries, the code resets the counter, treats cloud state as loaded and
            // releases the lock here, because no CloudOrderListener will run.
            XmTimeLineFragment.setCloudRetryCount(versionListener.timeline, 0);
            XmTimeLineFragment.setCloudLoaded(versionListener.timeline, true);
            XmTimeLineFragment.setWaitingToday(versionListener.timeline, false);
            versionListener.timeline.lock.release();
        }
    }
}
