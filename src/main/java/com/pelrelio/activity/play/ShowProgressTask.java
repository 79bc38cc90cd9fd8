/*
 * Runnable posted by PlayListener.onSuc to the activity's UI handler, making the stream-rate
 * layout visible after playback starts.
 */
package com.pelrelio.activity.play;

import android.view.View;

class ShowProgressTask implements Runnable {
  private final PlayListener playListener;

  ShowProgressTask(PlayListener playListener) {
    this.playListener = playListener;
  }

  @Override
  public void run() {
    CloudPlayBackActivity.getStreamRateLayout(playListener.activity).setVisibility(View.VISIBLE);
  }
}
