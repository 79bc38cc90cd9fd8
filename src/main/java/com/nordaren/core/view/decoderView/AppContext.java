/*
 * Adds decoding of one stream entry's JPEG into a Bitmap to a decode-state listener.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;

public interface AppContext extends DecodeStateListener {
    Bitmap decodeJpg(XmSysDataDef.XmPlayStreamInfo entry);
}
