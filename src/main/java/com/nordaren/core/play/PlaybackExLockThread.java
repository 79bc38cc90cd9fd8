/*
 * Calls the owning controller's native_xmLockCamera for the task's camera on this thread and
 * stores the returned flag in the shared AtomicBoolean, which PlaybackExStartTask reads after
 * joining.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackExLockThread extends Thread {
    public final PlaybackExStartTask startTask;
    public final AtomicBoolean result;

    public PlaybackExLockThread(PlaybackExStartTask startTask, AtomicBoolean successLock) {
        this.startTask = startTask;
        this.result = successLock;
    }

    public void run() {
        super.run();
        boolean bLock = startTask.owner.native_xmLockCamera(startTask.cameraId);
        result.set(bLock);
    }
}
