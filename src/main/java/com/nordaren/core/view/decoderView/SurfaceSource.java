/*
 * Receives decode-failure reports with the width and height involved, as DecodeStats sends them.
 */
package com.nordaren.core.view.decoderView;

public interface SurfaceSource {
    void onDecodeFailure(int wid, int hei);
}
