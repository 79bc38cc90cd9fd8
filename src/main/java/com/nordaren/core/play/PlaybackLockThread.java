/*
 * Runs the controller's native_xmLockCamera for the task's camera on a separate thread, putting
 * the boolean result into the shared AtomicBoolean that PlaybackStartTask reads after join.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackLockThread extends Thread {
    public final PlaybackStartTask startTask;
    public final AtomicBoolean result;

    public PlaybackLockThread(PlaybackStartTask startTask, AtomicBoolean successLock) {
        this.startTask = startTask;
        this.result = successLock;
    }

    public void run() {
        super.run();
        boolean bLock = startTask.owner.native_xmLockCamera(startTask.cameraId);
        result.set(bLock);
    }
}
