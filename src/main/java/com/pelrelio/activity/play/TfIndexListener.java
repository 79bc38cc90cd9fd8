/*
 * Receives the alarm files parsed from a TF index file and draws them as the current day's
 * timeline. On success it resets the parse retry count, settles the search flags and adds
 * recording and cloud rectangles. It then either queues message 103 to seek to the last file or
 * finishes a pending seek and loads a saved pending range. On failure it retries the parse once
 * after a second through TfIndexRetryTask.
 */
package com.pelrelio.activity.play;

import android.os.Message;
import android.text.format.Time;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import debuglog.DebugLogger;
import logging.Logger2;

public class TfIndexListener implements OnXmListener<List<XmAlarmFile>> {

    public final XmTimeLineFragment timeline;
    /**
     * Kept so TfIndexRetryTask can parse the same index file again.
     */
    public final XmAllNetTfIndexFile file;

    public TfIndexListener(XmTimeLineFragment timeline, XmAllNetTfIndexFile file) {
        this.timeline = timeline;
        this.file = file;
    }

    @Override
    public void onSuc(List<XmAlarmFile> xmAlarmFiles) {
        DebugLogger.log("TimeLineFragment parseTfIndexFile onSuc");
        // A success clears the retry counter, so a later failure gets its retry again.
        XmTimeLineFragment.setParseCount(timeline, 0);
        XmTimeLineFragment.getTfIndexDialog(timeline).dismissLoading();
        // Search-flag handling matches RemoteFileListListener, except that a queued message 100 is
        // not removed before the new one is sent.
        if (!XmTimeLineFragment.isSearchFlag(timeline)) {
            if (XmTimeLineFragment.isSearchPending(timeline)) {
                XmTimeLineFragment.setSearchPending(timeline, false);
                DebugLogger.log("TimeLineFragment parseTfIndexFile onSuc send Handler_on_search_time.");
                XmTimeLineFragment.getUiHandler(timeline).sendEmptyMessageDelayed(100, 1000L);
            }
        } else {
            DebugLogger.log("TimeLineFragment parseTfIndexFile onSuc searchFlag = true");
            XmTimeLineFragment.setSearchFlag(timeline, false);
        }
        Time startTime = new Time();
        Time endTime = new Time();
        // The range is always the whole current day, 00:00:00 to 23:59:59, taken from the
        // fragment's current time.
        startTime.set(0, 0, 0,
                XmTimeLineFragment.getCurrentTime(timeline).monthDay,
                XmTimeLineFragment.getCurrentTime(timeline).month,
                XmTimeLineFragment.getCurrentTime(timeline).year);
        endTime.set(59, 59, 23,
                XmTimeLineFragment.getCurrentTime(timeline).monthDay,
                XmTimeLineFragment.getCurrentTime(timeline).month,
                XmTimeLineFragment.getCurrentTime(timeline).year);
        if (xmAlarmFiles != null) {
            // Recording rectangles come from the spans built out of the files, while cloud
            // rectangles take the raw file list.
            List timeSpans = XmTimeLineFragment.buildTimeSpans(timeline, xmAlarmFiles);
            Logger2.log("parseTfIndexFile addTimeRect FROM ParseTfIndexFile");
            XmTimeLineFragment.addTimeRects(timeline, startTime, endTime, timeSpans);
            XmTimeLineFragment.addCloudTimeRects(timeline, startTime, endTime, xmAlarmFiles);
            // Message 103 carries the start of the last file, so the list must not be empty (the
            // merged spans never are).
            if (XmTimeLineFragment.hasPendingSeek(timeline)
                    && !xmAlarmFiles.isEmpty()
                    && !XmTimeLineFragment.hasCloudCredential(timeline)) {
                Message msg = XmTimeLineFragment.getUiHandler(timeline).obtainMessage();
                Time lastTime = new Time();
                // getStartTime is multiplied by 1000 for Time.set, which takes milliseconds, so
                // 3600 becomes 3,600,000.
                lastTime.set(xmAlarmFiles.get(xmAlarmFiles.size() - 1).getStartTime() * 1000L);
                msg.what = 103;
                msg.obj = lastTime;
                XmTimeLineFragment.getUiHandler(timeline).sendMessageDelayed(msg, 1000L);
            } else {
                // When no 103 is queued, an active seek ends here: the flag is cleared, the popup
                // centres on the saved seek time, and the file at that time is picked from the
                // spans.
                if (XmTimeLineFragment.isSeeking(timeline)) {
                    XmTimeLineFragment.setSeeking(timeline, false);
                    Time seekTime = new Time();
                    seekTime.set(XmTimeLineFragment.getSeekTime(timeline));
                    Logger2.write("PwLog", "ScrollToCenterTime: 2");
                    XmTimeLineFragment.getTimeSelectPopup(timeline).scrollToCenterTime(seekTime);
                    timeline.selectFileAtTime(timeSpans, seekTime);
                }
                // The pending range is loaded only on this path, not when message 103 is queued or
                // the list is null.
                if (XmTimeLineFragment.getPendingBeginTime(timeline) != null
                        && XmTimeLineFragment.getPendingEndTime(timeline) != null) {
                    XmTimeLineFragment.loadRemoteFiles(timeline,
                            XmTimeLineFragment.getPendingBeginTime(timeline),
                            XmTimeLineFragment.getPendingEndTime(timeline));
                    XmTimeLineFragment.setPendingBeginTime(timeline, null);
                    XmTimeLineFragment.setPendingEndTime(timeline, null);
                }
            }
        } else {
            // A null list still updates both rectangle sets over the day, passing null.
            XmTimeLineFragment.addTimeRects(timeline, startTime, endTime, null);
            XmTimeLineFragment.addCloudTimeRects(timeline, startTime, endTime, null);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        DebugLogger.i("PwLog", "TimeLineFragment parseTfIndexFile onErr="
                + xmErrInfo
                + ", parseCount="
                + XmTimeLineFragment.getParseCount(timeline));
        // Only one retry is scheduled; the counter is reset once that retry has also failed.
        if (XmTimeLineFragment.getParseCount(timeline) < 1) {
            XmTimeLineFragment.incrementParseCount(timeline);
            XmTimeLineFragment.getUiHandler(timeline).postDelayed(new TfIndexRetryTask(this), 1000L);
        } else {
            XmTimeLineFragment.setParseCount(timeline, 0);
        }
        // The error dialog is dismissed whether or not a retry was scheduled.
        XmTimeLineFragment.getTfIndexErrorDialog(timeline).dismissLoading();
    }
}
