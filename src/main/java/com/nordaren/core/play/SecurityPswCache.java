package com.nordaren.core.play;

import android.util.SparseArray;

/**
 * Security passwords per camera id for this run: the one a device last accepted, and one that the
 * user typed for playback.
 */
public class SecurityPswCache {
    /**
     * Static, so entries last for the process and are shared by every caller. get returns null for
     * a camera never put.
     */
    private static final SparseArray<String> accepted = new SparseArray<>();
    /**
     * Kept apart from accepted, so a password typed for playback never replaces the one a device
     * accepted.
     */
    private static final SparseArray<String> custom = new SparseArray<>();

    public static synchronized String get(int cameraId) {
        return accepted.get(cameraId);
    }

    public static synchronized void put(int cameraId, String psw) {
        accepted.put(cameraId, psw);
    }

    public static synchronized String getCustomPsw(int cameraId) {
        return custom.get(cameraId);
    }

    public static synchronized void setCustomPsw(int cameraId, String psw) {
        custom.put(cameraId, psw);
    }
}
