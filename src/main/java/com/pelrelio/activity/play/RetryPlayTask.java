/*
 * Runnable posted by PlayListener.onErr that restarts playback of the listener's file and index on
 * the activity.
 */
package com.pelrelio.activity.play;

/**
 * 重试播放
 */
public class RetryPlayTask implements Runnable {
  private final PlayListener playListener;

  RetryPlayTask(PlayListener playListener) {
    this.playListener = playListener;
  }

  @Override
  public void run() {
    CloudPlayBackActivity.startPlaybackOf(playListener.activity, playListener.file, playListener.index);
  }
}
