/*
 * Declares what a decoder display view must offer: lifecycle hooks, PTZ, panorama and region
 * operations that report success as a boolean, and setters for the listeners the view calls back.
 * Xm2DGlView implements it together with DecoderGlView and DecoderRenderer, so one object can act
 * as the view, the render holder and the render target.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sysInterface.OnPtzPositionListener;

public interface IXmGlView {

    /**
     * Returns the object that holds rendering for this view; Xm2DGlView returns itself here.
     */
    public DecoderGlView getRenderHoler();

    boolean isAction();

    String getPanoPosiPan();

    String getPanoPosiTilt();

    void onResume();

    void onPause();

    public boolean setAngle(long u32Angle_yaw, long u32Angle_pitch);

    boolean switchMode();

    boolean clearPtzGuardMark();

    boolean setSwitchPerspect(boolean bFish);

    void aLittleTouchMove();

    boolean switchMode(int mode);

    boolean gotoGlRegion(int u32LeftX, int u32RightX);

    boolean axisHorOffset(int sOffset);

    boolean setTimeOffinchY(String strX);

    boolean setTimeOffinchX(String strX);

    boolean SetCamZoomEnable(boolean bEnable);

    boolean setPtzGuardMark(String strData, int u32X, int u32Y);

    void transExpand();

    void showBand(boolean showBand);

    void setPTZCtrlEnable(boolean enable);

    void setPTZPanoEnable(boolean enable);

    void onDestory();

    void setOnGlZoomChangeListener(OnGlZoomChangeListener listener);

    void setOnGlRegionChangeListener(OnGlRegionChangeListener listener);

    void setOnPtzCtrlListener(OnPtzCtrlListener listener);

    void setOnPtzPlayListener(OnImagePlayListener listener);

    void setOnGLModelEnableListener(OnGlModelEnableListener listener);

    void setDeviceType(int mDeviceType);

    void setCameraId(int cameraId);

    void setOnPtzPositionListener(OnPtzPositionListener listener);

    void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener);

    void clearImg();

    /**
     * Xm2DGlView always answers 0, so callers must not treat this value as evidence that a mode
     * switch happened.
     */
    int getCurSwitchMode();
}
