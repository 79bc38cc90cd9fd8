/*
 * Posted one second after a failed version query, it re-runs checkCloudVersion with the fragment's
 * cloud retry counter, which VersionCheckListener.onErr passed through incrementCloudRetry before
 * posting.
 */
package com.pelrelio.activity.play;

public class CloudRetryRunnable implements Runnable {

    public final VersionCheckListener versionListener;

    public CloudRetryRunnable(VersionCheckListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.checkCloudVersion(versionListener.timeline, XmTimeLineFragment.getCloudRetryCount(versionListener.timeline));
    }
}
