package com.nordaren.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether the phone is set not to ring (silent or vibrate).
 */
public class AppUtils {
    public static boolean isSoundSuppressed(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate counts as suppressed too; a missing audio service counts as not suppressed.
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
