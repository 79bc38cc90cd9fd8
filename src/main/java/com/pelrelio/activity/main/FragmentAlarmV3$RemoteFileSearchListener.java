/*
 * Callback for a remote playback-file search tied to one alarm file. Both outcomes are moved onto
 * fragment handlers. Success posts a SearchResultRunnable carrying the returned list, and an error
 * posts a SearchFailedRunnable. Those runnables then dismiss the loading state and play the file,
 * search the cloud index or show a toast.
 */
package com.pelrelio.activity.main;

import com.pelrelio.model.XmIndexAlarmFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * 从远端搜索回放文件的Listener
 */
public class FragmentAlarmV3$RemoteFileSearchListener implements
        OnXmListener<List<XmRemoteFile>> {

    public final FragmentAlarmV3 fragment;


    /**
     * Alarm file whose camera id and playback the result step uses.
     */
    public final XmIndexAlarmFile file;

    public FragmentAlarmV3$RemoteFileSearchListener(FragmentAlarmV3 fragmentAlarmV3,
            XmIndexAlarmFile xmIndexAlarmFile) {
        this.fragment = fragmentAlarmV3;
        this.file = xmIndexAlarmFile;
    }

    @Override
    public void onSuc(List<XmRemoteFile> xmFileList) {
        FragmentAlarmV3.getHandler(this.fragment).post(new FragmentAlarmV3$RemoteFileSearchListener$SearchResultRunnable(
                this, xmFileList));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentAlarmV3.getErrorHandler(this.fragment).post(new FragmentAlarmV3$RemoteFileSearchListener$SearchFailedRunnable(
                this));
    }
}
