/*
 * Handles the result of the camera version request made by RemoteFileListTask. Whichever way that
 * request ends, it fetches the remote file list for the task's index and time range from the
 * native layer and passes the list to the task's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

public class RemoteFileListCallback implements OnXmListener<String> {

    public final RemoteFileListTask task;

    public RemoteFileListCallback(RemoteFileListTask task) {
        this.task = task;
    }

    /**
     * The version string is ignored, and onSuc and onErr run the same steps. A null list from the
     * native call is reported as the system's current error info. The native fetch happens even
     * when no listener is set.
     */
    @Override
    public void onSuc(String s) {
        List<XmRemoteFile> resultList = XmSystemImpl.getSysApi(task.system)
                .native_xmGetRemoteFiles(task.index, task.startTime, task.endTime, false);
        if (task.listener == null) {
            return;
        }
        if (resultList == null) {
            task.listener.onErr(task.system.xmGetErrInfo());
        } else {
            task.listener.onSuc(resultList);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        List<XmRemoteFile> resultList = XmSystemImpl.getSysApi(task.system)
                .native_xmGetRemoteFiles(task.index, task.startTime, task.endTime, false);
        if (task.listener == null) {
            return;
        }
        if (resultList == null) {
            task.listener.onErr(task.system.xmGetErrInfo());
        } else {
            task.listener.onSuc(resultList);
        }
    }
}
