/*
 * Delayed retry posted by RecordModeListener.onErr. It calls checkCloudVersion with the current
 * cloud retry counter, so a failed record-mode query restarts the whole chain from the version
 * check.
 */
package com.pelrelio.activity.play;

public class RecordModeRetryTask implements Runnable {

    public final RecordModeListener recordModeListener;

    public RecordModeRetryTask(RecordModeListener recordModeListener) {
        this.recordModeListener = recordModeListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.checkCloudVersion(recordModeListener.versionListener.timeline,
                XmTimeLineFragment.getCloudRetryCount(recordModeListener.versionListener.timeline));
    }
}
