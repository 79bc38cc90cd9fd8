package com.nordaren.core.sys;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmPTZPlayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the panorama-sweep natives of the maker's camera library (the natives of
 * XmPTZPlayController), over the cameras of ShadowXmSysApi: it turns the camera's head to each
 * point, takes in the sub-pictures, and once all 21 are in joins them into the panorama file (a
 * black frame, as no video comes) and reports the union over.
 */
@Implements(XmPTZPlayController.class)
public class ShadowXmPTZPlayController {
    private XmSysDataDef.OnXmPTZUnionStateListener union;
    private String path;
    private int pictures;

    @Implementation
    protected boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener l) {
        union = l;
        return true;
    }

    @Implementation
    protected boolean native_startUnion(int cameraId, String path, XmPanoEx[] listPanoEx, int ptzmode, boolean highDynamic, boolean rotate) {
        this.path = path;
        pictures = 0;
        return ShadowXmSysApi.playable(cameraId) != null;
    }

    @Implementation
    protected boolean native_stopUnion() {
        path = null;
        return true;
    }

    @Implementation
    protected boolean native_ipc_calibrate(int cameraId, int type) {
        return native_ipc_gotopoint(cameraId, new Xm3DPoint());
    }

    @Implementation
    protected boolean native_ipc_gotopoint(int cameraId, Xm3DPoint point) {
        if (ShadowXmSysApi.playable(cameraId) == null) {
            return false;
        }
        int[] head = ShadowXmRealplayController.headOf(cameraId);
        head[0] = ((point.getX() % 360) + 360) % 360;
        head[1] = Math.max(-90, Math.min(90, point.getY()));
        return true;
    }

    @Implementation
    protected boolean native_ipc_setCaptureListener(XmSysDataDef.OnXmPTZImageDownloadListener l) {
        return true;
    }

    @Implementation
    protected boolean native_ipc_lock_switch_day_night(int cameraId) {
        return ShadowXmSysApi.playable(cameraId) != null;
    }

    @Implementation
    protected boolean native_ipc_unlock_switch_day_night(int cameraId) {
        return ShadowXmSysApi.playable(cameraId) != null;
    }

    /** Answers 1 (taken) for each sub-picture; the 21st completes the panorama. */
    @Implementation
    protected int native_inputSubPictureArgb(int[] colors, int width, int height, byte[] jpgTail) {
        if (path == null) {
            return -1;
        }
        if (++pictures == 21 && ShadowXmRealplayController.writeBlackFrame(path) && union != null) {
            union.onPTZPicInputOver();
            union.onPTZPicUnionOver();
        }
        return 1;
    }
}
