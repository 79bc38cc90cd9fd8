/*
 * Callback contract for playback events, progress positions and event payloads.
 */
package com.milavex.sdk;

public interface AdPlaybackListener {


     void onEvent(AdEventTracker.TrackEvent event);

     void onProgress(AdEventTracker.TrackEvent event, long currentPosition, long duration);

     void onEventData(int event, Object data);
}
