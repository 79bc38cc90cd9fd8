/*
 * Receives the list of recordings on the camera's storage for one time range and draws it on the
 * timeline. On success it fills each file's millisecond start and end, adds the rectangles,
 * settles the search flags and loads a pending range if one was saved. On failure it dismisses a
 * dialog and, by error code, retries once, stores the range as pending for a later success, or
 * shows an empty timeline. The pending range lives on the fragment and is shared with
 * TfIndexListener.
 */
package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class RemoteFileListListener implements OnXmListener<List<XmRemoteFile>> {

    public final RemoteFileVersionListener remoteVersionListener;
    /**
     * The range actually requested, which may be the whole day built by RemoteFileVersionListener
     * rather than its original range.
     */
    public final Time beginTime;
    public final Time endTime;

    public RemoteFileListListener(RemoteFileVersionListener remoteVersionListener,
            Time beginTime, Time endTime) {
        this.remoteVersionListener = remoteVersionListener;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    @Override
    public void onSuc(List<XmRemoteFile> xmRemoteFiles) {
        Logger2.print("AAAAATF", "xmGetRemoteDeviceListFromNet onSuc:" + xmRemoteFiles.size());
        XmTimeLineFragment.getListLoadingDialog(remoteVersionListener.timeline).dismissLoading();
        Logger2.print("TFandCloudDebugA", "addTimeRect FROM getRemoteDeviceFileListTask");
        // Each file's Time fields are converted with toMillis(false) into its long fields before
        // the list is handed to addTimeRects.
        for (int i = 0; i < xmRemoteFiles.size(); i++) {
            xmRemoteFiles.get(i).setStartTimeLong(xmRemoteFiles.get(i).getStartTime().toMillis(false));
            xmRemoteFiles.get(i).setEndTimeLong(xmRemoteFiles.get(i).getEndTime().toMillis(false));
        }
        XmTimeLineFragment.addTimeRects(remoteVersionListener.timeline, beginTime, endTime, xmRemoteFiles);
        // Cloud rectangles are set with a null list over the version listener's original range,
        // which differs from beginTime and endTime when a whole-day query was made.
        XmTimeLineFragment.addCloudTimeRects(remoteVersionListener.timeline,
                remoteVersionListener.beginTime,
                remoteVersionListener.endTime, null);
        // searchFlag is one-shot, so if set it is only cleared. Otherwise a pending search
        // reschedules message 100 one second out, first removing any queued copy so only one is
        // waiting.
        if (!XmTimeLineFragment.isSearchFlag(remoteVersionListener.timeline)) {
            if (XmTimeLineFragment.isSearchPending(remoteVersionListener.timeline)) {
                XmTimeLineFragment.setSearchPending(remoteVersionListener.timeline, false);
                XmTimeLineFragment.getUiHandler(remoteVersionListener.timeline)
                        .removeMessages(100);
                XmTimeLineFragment.getUiHandler(remoteVersionListener.timeline)
                        .sendEmptyMessageDelayed(100, 1000L);
            }
        } else {
            XmTimeLineFragment.setSearchFlag(remoteVersionListener.timeline, false);
        }
        // A range saved by an earlier failure is loaded now and then cleared, and both ends must
        // be set for this to happen.
        if (XmTimeLineFragment.getPendingBeginTime(remoteVersionListener.timeline) != null
                && XmTimeLineFragment.getPendingEndTime(remoteVersionListener.timeline) != null) {
            XmTimeLineFragment.loadRemoteFiles(remoteVersionListener.timeline,
                    XmTimeLineFragment.getPendingBeginTime(remoteVersionListener.timeline),
                    XmTimeLineFragment.getPendingEndTime(remoteVersionListener.timeline));
            XmTimeLineFragment.setPendingBeginTime(remoteVersionListener.timeline, null);
            XmTimeLineFragment.setPendingEndTime(remoteVersionListener.timeline, null);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger2.print("AAAAATF", "xmGetRemoteDeviceListFromNet onErr:" + xmErrInfo.errCode +
                ",beginTime =" + TimeFormatUtil.format(beginTime) + ",endTime = " + TimeFormatUtil.format(endTime));
        long errCode = xmErrInfo.errCode;
        // For 500001, one retry goes through retryRemoteQuery with 6000L. Once the retry flag is
        // spent, the range waits as pending instead.
        if (errCode == 500001L) {
            XmTimeLineFragment.getRetryLoadingDialog(remoteVersionListener.timeline).dismissLoading();
            if (XmTimeLineFragment.canRetryRemoteQuery(remoteVersionListener.timeline)) {
                XmTimeLineFragment.setCanRetryRemoteQuery(remoteVersionListener.timeline, false);
                XmTimeLineFragment.retryRemoteQuery(remoteVersionListener.timeline,
                        beginTime, endTime, 6000L);
            } else {
                XmTimeLineFragment.setPendingBeginTime(remoteVersionListener.timeline, beginTime);
                XmTimeLineFragment.setPendingEndTime(remoteVersionListener.timeline, endTime);
            }
        } else if (errCode == 40002L) {
            XmTimeLineFragment.getNoRecordDialog(remoteVersionListener.timeline).dismissLoading();
            Time now = new Time();
            now.setToNow();
            Logger2.print("TFandCloudDebugA", "addTimeRect3:null");
            XmTimeLineFragment.getTimeSelectPopup(remoteVersionListener.timeline)
                    .addTimeRects(new ArrayList<>(), null, now);
            remoteVersionListener.timeline.setTimelineUpdating(false);
        } else {
            // Every other code dismisses the failure dialog before deciding between a reload and a
            // pending range.
            XmTimeLineFragment.getFailDialog(remoteVersionListener.timeline).dismissLoading();
            // For any other error the same range is requested again once; after that, the range is
            // stored as pending and loaded after the next success.
            if (XmTimeLineFragment.canRetryRemoteQuery(remoteVersionListener.timeline)) {
                XmTimeLineFragment.setCanRetryRemoteQuery(remoteVersionListener.timeline, false);
                XmTimeLineFragment.loadRemoteFiles(remoteVersionListener.timeline, beginTime, endTime);
            } else {
                XmTimeLineFragment.setPendingBeginTime(remoteVersionListener.timeline, beginTime);
                XmTimeLineFragment.setPendingEndTime(remoteVersionListener.timeline, endTime);
            }
        }
    }
}
