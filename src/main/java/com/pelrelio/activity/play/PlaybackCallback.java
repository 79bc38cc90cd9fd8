/*
 * Callback with one method, invoked when a playback run is finished.
 */
package com.pelrelio.activity.play;

public interface PlaybackCallback {
    public void onFinished();
}
