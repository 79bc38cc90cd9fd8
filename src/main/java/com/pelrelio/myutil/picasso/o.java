package com.pelrelio.myutil.picasso;

import android.graphics.Bitmap;

/**
 * Decodes a bitmap from the arguments given to Picasso.n.
 */
public interface o {
    /**
     * Called on the thread that calls into(); a null result leaves the placeholder.
     */
    Bitmap a(Object... args);
}
