package com.nordaren.core.sysInterface;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Where the view of a panorama (PTZ) video points.
 */
public interface OnPtzPositionListener {
    void onPtzVideoPosition(Xm3DPoint pos);
}
