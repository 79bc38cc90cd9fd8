package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Told where a touch on the view asks the pan-tilt head to go.
 */
public interface OnPtzCtrlListener {
    /**
     * Each call gets an Xm3DPoint; which call fires tells how to read it.
     */
    void onPTZMoveTo(Xm3DPoint point);
    void onPTZMoveBy(Xm3DPoint point);
    void onPTZVideo(Xm3DPoint point);
}
