/*
 * Handles the result of one cloud playback start attempt for CloudPlayBackActivity. On success it
 * stops the stream again if playback was cancelled or the activity is finishing. Otherwise it
 * opens the timeline for use, stores the play id and posts ShowProgressTask to show the
 * stream-rate layout. On failure it ends playback for a stop request, a lost connection, the
 * already-running code and repeated device-offline errors. Any other failure schedules
 * RetryPlayTask, which calls startPlaybackOf again with the same file and index. Every ending path
 * releases the activity's playLock, but the retry path returns without releasing it.
 */
package com.pelrelio.activity.play;

import com.pelrelio.R;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import report.KeyValue;
import report.LogReporter;

class PlayListener implements OnXmListener<Integer> {
  final CloudPlayBackActivity activity;
  final XmRemoteFile file;
  /**
   * Handed unchanged to startPlaybackOf when a retry runs.
   */
  final int index;
  /**
   * Must come from System.currentTimeMillis, because onErr subtracts it from that clock to pace
   * retries.
   */
  final long startTime;

  PlayListener(CloudPlayBackActivity activity, XmRemoteFile file, int index, long startTime) {
    this.activity = activity;
    this.file = file;
    this.index = index;
    this.startTime = startTime;
  }

  @Override
  public void onSuc(Integer playId) {
    // A success that arrives after a cancel or finish still owns a stream, so the stream is
    // stopped by its id and the lock freed without touching the UI.
    if (CloudPlayBackActivity.isPlayCancelled(activity) || CloudPlayBackActivity.isFinishing(activity)) {
      //结束回放
      CloudPlayBackActivity.getPlaybackCtrl(activity).xmStop(playId);
      activity.playLock.release();
      return;
    }
    LogReporter.e(LogAction.Playback, new KeyValue("playsuc", ""));
    activity.resetStreamRates();

    activity.closeLoadingDialog(CloudPlayBackActivity.getBackKeyListener(activity));

    CloudPlayBackActivity.getTimeLineFragment(activity).setTimelineUpdating(true);
    CloudPlayBackActivity.getTimeLineFragment(activity).setTouchable(true);
    CloudPlayBackActivity.getTimeLineFragment(activity).showTip(R.string.playback);
    CloudPlayBackActivity.getUiHandler(activity).sendEmptyMessage(102);
    CloudPlayBackActivity.setPlayId(activity, playId);
    //展示速率信息
    CloudPlayBackActivity.getUiHandler(activity).post(new ShowProgressTask(this));
    // Released only after the play id is stored and the rate display is queued.
    activity.playLock.release();
  }

  @Override
  public void onErr(XmErrInfo xmErrInfo) {
    LogReporter.e(LogAction.Playback, new KeyValue("errcode", "" + xmErrInfo.errCode));
    //已取消播放或连接已断开时结束播放，不再重试
    if (CloudPlayBackActivity.isStopRequested(activity) || !CloudPlayBackActivity.getXmSystem5(activity).isXmMgrConnected()) {
      if (!CloudPlayBackActivity.getXmSystem6(activity).isXmMgrConnected()) {
        ToastHelper.showShortResource(CloudPlayBackActivity.getHostContext5(activity), R.string.communication_failed);
      }
      activity.closeLoadingDialog(CloudPlayBackActivity.getBackKeyListener(activity));
      CloudPlayBackActivity.finishPlayback(activity);
      LogReporter.d(LogAction.Playback, true, new KeyValue("log", "#mbCalcelStartCamera\uff1a" + CloudPlayBackActivity.isStopRequested(activity) +
          "isMgrConnected:" + CloudPlayBackActivity.getXmSystem7(activity).isXmMgrConnected() + " end play"));
      activity.playLock.release();
      return;
    } else if (xmErrInfo.errCode == 500001L) {
      activity.closeLoadingDialog(CloudPlayBackActivity.getBackKeyListener(activity));
      LogReporter.d(LogAction.Playback, true, new KeyValue("log", "XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING!! end play"));
      activity.playLock.release();
      return;
    } else if (xmErrInfo.errCode == 12005L) {
      // A device-offline error retries while the retry count is at most 3, incrementing the count
      // and falling through to the retry below; once the count exceeds 3, playback ends with the
      // camera-offline toast.
      if (CloudPlayBackActivity.getRetryCount(activity) > 3) {
        ToastHelper.showShortResource(CloudPlayBackActivity.getHostContext6(activity), R.string.camera_is_not_online);
        activity.closeLoadingDialog(CloudPlayBackActivity.getBackKeyListener(activity));
        CloudPlayBackActivity.finishPlayback(activity);
        LogReporter.d(LogAction.Playback, true, new KeyValue("log", "XmErrInfo.ERR_NO_DEVICE_OFFLINE!! end play"));
        activity.playLock.release();
        return;
      } else {
        CloudPlayBackActivity.nextRetryCount(activity);
      }
    }

    // Any error code not handled above, and an offline error still under the limit, reaches this
    // retry.
    RetryPlayTask task = new RetryPlayTask(this);
    //重试播放
    long curTime = System.currentTimeMillis();
    // Keeps at least one second between this attempt's start and its retry. For example, a failure
    // 300 ms after startTime waits 700 ms, while a failure 1000 ms or more after it waits a fixed
    // 100 ms.
    if (curTime - startTime < 1000) {
      long leftTime = 1000 - (curTime - startTime);
      CloudPlayBackActivity.getQueueHandler(activity).postDelayed(task, leftTime);
    } else {
      CloudPlayBackActivity.getQueueHandler2(activity).postDelayed(task, 100);
    }
  }
}
