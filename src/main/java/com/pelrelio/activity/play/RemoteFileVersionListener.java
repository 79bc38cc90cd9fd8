/*
 * First step of loading recordings for a time range: it asks whether the camera's software version
 * supports the network TF index file. If it does, it searches the index file for the current time
 * into a per-camera path and hands the result to RemoteIndexSearchListener. If not, it requests
 * the file list for the range through RemoteFileListListener, widening it to a whole day when the
 * fragment's flag asks for that. A failed version query dismisses the loading dialog and posts
 * RemoteFileRetryTask to clear the updating flag.
 */
package com.pelrelio.activity.play;

import android.text.format.Time;

import com.google.gson.Gson;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger2;
import app.storage.StoragePaths;

public class RemoteFileVersionListener implements OnXmListener<String> {

    /**
     * The requested range. RemoteFileListListener also reads it for the cloud rectangles.
     */
    public final Time endTime;
    public final Time beginTime;
    public final XmTimeLineFragment timeline;

    public RemoteFileVersionListener(XmTimeLineFragment timeline, Time beginTime, Time endTime) {
        this.timeline = timeline;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    @Override
    public void onSuc(String version) {
        Logger2.print("PwLog", "getRemoteDeviceFileListTask xmGetCameraVersion onSuc version:"
                + version);
        boolean isValidVersion = XmTimeLineFragment.getFileVersionManager(timeline)
                .xmGetInfoManager(XmTimeLineFragment.getCameraId(timeline))
                .xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version);
        if (isValidVersion) {
            XmShmTime xmShmTime = new XmShmTime();
            // The popup's centre time is stored on the fragment before the index search starts.
            XmTimeLineFragment.setSearchCenterTime(timeline,
                    XmTimeLineFragment.getTimeSelectPopup(timeline).getCenterTime());
            int nYear = XmTimeLineFragment.getCurrentTime(timeline).year;
            int nMonth = XmTimeLineFragment.getCurrentTime(timeline).month;
            int nDay = XmTimeLineFragment.getCurrentTime(timeline).monthDay;
            int nHour = XmTimeLineFragment.getCurrentTime(timeline).hour;
            int nMinute = XmTimeLineFragment.getCurrentTime(timeline).minute;
            int nSecond = XmTimeLineFragment.getCurrentTime(timeline).second;
            xmShmTime.setnYear(XmTimeLineFragment.getCurrentTime(timeline).year);
            // android.text.format.Time counts months from 0, and the index query gets them from 1,
            // so March is 2 in Time and 3 here.
            xmShmTime.setnMonth(XmTimeLineFragment.getCurrentTime(timeline).month + 1);
            xmShmTime.setnDay(XmTimeLineFragment.getCurrentTime(timeline).monthDay);
            xmShmTime.setNHour(XmTimeLineFragment.getCurrentTime(timeline).hour);
            xmShmTime.setNMinute(XmTimeLineFragment.getCurrentTime(timeline).minute);
            xmShmTime.setNSecond(XmTimeLineFragment.getCurrentTime(timeline).second);
            String filePath = StoragePaths.getTfCardIndexFile(XmTimeLineFragment.getCameraId(timeline));
            XmTimeLineFragment.getRemoteFileManager(timeline)
                    .xmSearchRemoteIndexFile(XmTimeLineFragment.getCameraId(timeline),
                            xmShmTime, filePath, new RemoteIndexSearchListener(this));
        } else {
            Time start = new Time();
            Time end = new Time();
            boolean isWholeDay = XmTimeLineFragment.isWholeDayQuery(timeline);
            // The whole-day flag is consumed here, so it applies to one query only. Time.set takes
            // second, minute, hour, day, month and year, so the range runs from 00:00:00 to
            // 23:59:59 on beginTime's day.
            if (isWholeDay) {
                XmTimeLineFragment.setWholeDayQuery(timeline, false);
                start.set(0, 0, 0, beginTime.monthDay, beginTime.month, beginTime.year);
                end.set(59, 59, 23, beginTime.monthDay, beginTime.month, beginTime.year);
            } else {
                // Otherwise new Time objects copy the range through milliseconds, so the request
                // never holds the fields themselves.
                start.set(beginTime.toMillis(false));
                end.set(endTime.toMillis(false));
            }
            Logger2.print("AAAAATF", "mStart:" + start + ",   mEnd:" + end);
            XmTimeLineFragment.getRemoteFileManager(timeline)
                    .xmGetRemoteDeviceListFromNet(
                            XmTimeLineFragment.getCameraId(timeline),
                            start, end, new RemoteFileListListener(this, start, end));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Gson gson = new Gson();
        String errInfo = gson.toJson(xmErrInfo);
        XmTimeLineFragment.getLoadingDialog(timeline).dismissLoading();
        // Only the updating flag is cleared, and the range is not requested again.
        XmTimeLineFragment.getUiHandler(timeline).post(new RemoteFileRetryTask(this));
    }
}
