/*
 * Process-wide holder for one NiceVideoPlayer, created lazily by getInstance. setPlayer releases
 * the previous player before storing a different one. The pause, resume and back-press helpers act
 * on the current player and do nothing when none is set. release() clears the reference.
 */
package com.renbezo.core;

import com.ptg.ptgapi.component.videoplayer.NiceVideoPlayer;

/**
 * Singleton manager that holds the currently active video player instance.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private NiceVideoPlayer player;

    private VideoPlayerManager() {
    }

    private NiceVideoPlayer getPlayer() {
        return this.player;
    }

    private void setPlayer(NiceVideoPlayer niceVideoPlayer) {
        // Passing the player already held does nothing, so it is not released by accident.
        if (this.player != niceVideoPlayer) {
            release();
            this.player = niceVideoPlayer;
        }
    }

    private void pauseIfPlaying() {
        NiceVideoPlayer niceVideoPlayer = this.player;
        if (niceVideoPlayer != null) {
            int state = niceVideoPlayer.currentState;
            // Pauses only when currentState is 3 or 5; the player is left alone in every other
            // state.
            if (state == 3 || state == 5) {
                niceVideoPlayer.pause();
            }
        }
    }

    private void resumeIfPaused() {
        NiceVideoPlayer niceVideoPlayer = this.player;
        // Restarts only from a paused or buffering-paused state.
        if (niceVideoPlayer != null && (niceVideoPlayer.isPaused() || this.player.isBufferingPaused())) {
            this.player.restart();
        }
    }

    private boolean handleBackPressed() {
        NiceVideoPlayer niceVideoPlayer = this.player;
        if (niceVideoPlayer != null) {
            // Full screen is checked before tiny window. The result of the matching exit call is
            // returned, or false when there is no player or it is in neither mode.
            if (niceVideoPlayer.isFullScreen()) {
                return this.player.exitFullScreen();
            }
            if (this.player.isTinyWindow()) {
                return this.player.exitTinyWindow();
            }
        }
        return false;
    }

    public static VideoPlayerManager getInstance() {
        // Double-checked creation: only the first caller to reach the locked block builds the
        // instance.
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public final void release() {
        NiceVideoPlayer niceVideoPlayer = this.player;
        if (niceVideoPlayer != null) {
            niceVideoPlayer.release();
            // Nulling the field makes a repeated release, and the later helpers, do nothing.
            this.player = null;
        }
    }

}
