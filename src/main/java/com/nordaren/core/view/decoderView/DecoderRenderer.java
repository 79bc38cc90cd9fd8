/*
 * Defines a renderer for a decoder view. It hands out a SurfaceWrapper by type, takes a
 * DecoderControl, switches texture type, shows JPEG images from a path, bytes or a Bitmap, and
 * turns all rendering or stream-only rendering on and off.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;

import decoder.DecoderControl;

public interface DecoderRenderer extends XmSysDataDef.XmSurfaceAvailable {
    SurfaceWrapper getSurface(int type);
    boolean switchTexType(int texType, int deviceType);
    void setDecoder(DecoderControl decoder);
    void setRenderEnable(boolean enable);

    boolean playJpg(String path);
    boolean playJpg(byte[] imgData);
    boolean playJpg(Bitmap bitmap);
    boolean playMixPTZJpg(String imgPath);

    void setEncryption(boolean encryption);
    void setDecodeWithFFmpeg(boolean b);
    void rebuildTextureSurface(boolean beNV21);

    void clearTimeDraw();

    boolean setStreamRenderEnable(boolean enable);
}
