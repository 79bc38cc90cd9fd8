package com.pelrelio.myutil.picasso;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    /**
     * Picasso here never reads this key.
     */
    String key();
}
