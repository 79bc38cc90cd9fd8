package com.nordaren.core.view.decoderView;

/**
 * Told how the shown region of a fisheye picture moves and is sized.
 */
public interface OnGlRegionChangeListener {
    void onGlOriginRegion();
    void onGlRegionSize(int width, int height);
    /**
     * Sizes and angles arrive as arrays; region, beginx and beginy as single values.
     */
    void onGlRegionChange(int region, int beginx, int beginy, int[] width, int[] height, float[] angleh, float[] anglev);
}
