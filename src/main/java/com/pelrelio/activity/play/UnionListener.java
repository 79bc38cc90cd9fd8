package com.pelrelio.activity.play;

/**
 * Told when the user asks for the panorama (union picture) of the camera.
 */
public interface UnionListener {
    /**
     * V2DevicePlayActivity stops all playback before it opens the panorama screen.
     */
    void onUnionRequested();
}
