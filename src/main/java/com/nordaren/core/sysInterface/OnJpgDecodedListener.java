package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

/**
 * A picture was decoded.
 */
public interface OnJpgDecodedListener {
    void onJpgDecoded(Bitmap bitmap);
}
