package com.pelrelio.myutil;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public class ImageUtils {
    /** Width of the alarm list thumbnails; the height keeps the picture's proportions. */
    public static final int THUMBNAIL_WIDTH = 320;

    /** A new bitmap scaled down to THUMBNAIL_WIDTH (a narrower source is copied as it is). */
    public static Bitmap toThumbnail(Bitmap source) {
        // A narrow source is copied rather than returned, so the caller always gets a new bitmap
        // of its own.
        if (source.getWidth() <= THUMBNAIL_WIDTH) {
            return source.copy(source.getConfig(), false);
        }
        // Keeps the aspect ratio with a height of at least 1; a 1280x720 source gives 320x180.
        int height = Math.max(1, source.getHeight() * THUMBNAIL_WIDTH / source.getWidth());
        return Bitmap.createScaledBitmap(source, THUMBNAIL_WIDTH, height, true);
    }
}
