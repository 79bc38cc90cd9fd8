/*
 * Runnable that asks the camera at index for its version, passing a RemoteFileListCallback built
 * from this task's fields, which then loads the remote file list.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadLog;

public class RemoteFileListTask implements Runnable {
    public final XmSystemImpl system;
    public final int index;
    public final Time startTime;
    public final Time endTime;
    public final OnXmListener listener;

    public RemoteFileListTask(XmSystemImpl system, int index, Time startTime, Time endTime, OnXmListener listener) {
        this.system = system;
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadLog.logThread("xmGetRemoteDeviceListFromNet thread");
        system.xmGetInfoManager(index)
                .xmGetCameraVersion(new RemoteFileListCallback(this));
        // Runs as soon as xmGetCameraVersion returns, whether or not the callback has fired yet.
        XmSystemImpl.clearRemoteFileTask(system, null);
    }
}
