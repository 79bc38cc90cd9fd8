/*
 * Starts the cloud-status chain by checking whether the camera's software version supports the
 * cloud feature. A supported version moves on to the record-mode query through RecordModeListener.
 * An unsupported version, or a failure after the retry budget is spent, marks cloud loading done
 * and releases the fragment's lock.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

public class VersionCheckListener implements OnXmListener<String> {

    /**
     * Retry count at the time this listener was made. RecordModeListener reads it too, so both
     * steps share one budget.
     */
    public final int retryCount;
    public final XmTimeLineFragment timeline;

    public VersionCheckListener(XmTimeLineFragment timeline, int retryCount) {
        this.timeline = timeline;
        this.retryCount = retryCount;
    }

    @Override
    public void onSuc(String version) {
        boolean isCloudVersion = XmTimeLineFragment
                .getVersionManager(timeline)
                .xmGetInfoManager(XmTimeLineFragment.getCameraId(timeline))
                .xmIsValidVersionFeature(
                        XmVersionFeature.Version_MinCloudIPCVersion6, version);
        if (isCloudVersion) {
            XmTimeLineFragment
                    .getRecordModeManager(timeline)
                    .xmGetInfoManager(XmTimeLineFragment.getCameraId(timeline))
                    .xmGetRecordStorageLocationMode(
                            new RecordModeListener(this));
        } else {
            XmTimeLineFragment.setCloudLoaded(timeline, true);
            XmTimeLineFragment.setWaitingToday(timeline, false);
            timeline.lock.release();
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        long errCode = xmErrInfo.errCode;
        // 获取 设备软件版本 失败，间隔1秒重试
        if (retryCount < 2) {
            // Values 0 and 1 schedule another attempt in 1000 ms through CloudRetryRunnable, while
            // 2 or more gives up.
            XmTimeLineFragment.incrementCloudRetry(timeline);
            XmTimeLineFragment.getUiHandler(timeline).postDelayed(new CloudRetryRunnable(this), 1000L);
        } else {
            // Giving up resets the counter, so the next chain starts with a full budget.
            XmTimeLineFragment.setCloudRetryCount(timeline, 0);
            XmTimeLineFragment.setCloudLoaded(timeline, true);
            XmTimeLineFragment.setWaitingToday(timeline, false);
            timeline.lock.release();
        }
    }
}
