package com.nordaren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short raw sounds (the alarm beep) through one SoundPool.
 */
public class SoundPlayer {
    private static SoundPool pool;
    private static final Map<Integer, Integer> sounds = new HashMap<>();
    private static final Map<Integer, Integer> streams = new HashMap<>();

    public static synchronized void load(Context context, int rawId) {
        if (pool == null) {
            // At most two streams play at once; further plays stop older ones of equal priority.
            pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        if (!sounds.containsKey(rawId)) {
            // Each raw sound loads only once. Loading runs in the background, so a play right
            // after it may be silent.
            sounds.put(rawId, pool.load(context, rawId, 1));
        }
    }

    /** Plays a loaded sound after delayMs; listener is called when it starts, if given. */
    public static synchronized void play(final int rawId, long delayMs, final Runnable listener) {
        final Integer sound = sounds.get(rawId);
        if (pool == null || sound == null) {
            return;
        }
        // The start runs on the main thread after delayMs; the listener runs there too, even when
        // play fails.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SoundPlayer.class) {
                    // Only the latest stream per sound is kept, so stop ends the most recent play.
                    streams.put(rawId, pool.play(sound, 1f, 1f, 1, 0, 1f));
                }
                if (listener != null) {
                    listener.run();
                }
            }
        }, delayMs);
    }

    public static synchronized void stop(int rawId, Runnable listener) {
        Integer stream = streams.remove(rawId);
        if (pool != null && stream != null) {
            pool.stop(stream);
        }
        // The listener runs even when nothing was playing.
        if (listener != null) {
            listener.run();
        }
    }
}
