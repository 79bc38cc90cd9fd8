/*
 * Runs the native camera lock on its own thread and stores the outcome in a shared flag, so a
 * caller can start it, join it and then read whether the lock succeeded.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

public class LockCameraThread extends Thread {
    public final PlayStartTask playTask;
    public final AtomicBoolean result;

    public LockCameraThread(PlayStartTask playTask, AtomicBoolean result) {
        this.playTask = playTask;
        this.result = result;
    }

    @Override
    public void run() {
        super.run();
        boolean lockCamera = playTask.owner.native_xmLockCamera(playTask.cameraId);

        result.set(lockCamera);


    }
}
