/*
 * Posted to the UI handler when the version query for a remote file list fails. It only clears the
 * timeline's updating flag.
 */
package com.pelrelio.activity.play;

public class RemoteFileRetryTask implements Runnable {

    public final RemoteFileVersionListener remoteVersionListener;

    public RemoteFileRetryTask(RemoteFileVersionListener remoteVersionListener) {
        this.remoteVersionListener = remoteVersionListener;
    }

    @Override
    public void run() {
        remoteVersionListener.timeline.setTimelineUpdating(false);
    }
}
