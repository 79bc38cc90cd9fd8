package com.nordaren.core.model;

/**
 * Device features that IXmSystem.xmCheckFeature answers for a device.
 */
public enum XmFeatureAction {
    /**
     * Constants carry no explicit codes, so anything keyed on ordinal shifts if they are
     * reordered.
     */
    Feature_PIR,
    Feature_PIR_V,
    Feature_brightness,
    Feature_Brightness_A,
    Feature_FireSmart,
    Feature_PTZTrack,
    Feature_PTZTrack_new,
    Feature_PTZGuard,
    Feature_Lamp_D,
    Feature_Vertical_Screen_H,
    Feature_360union,
    Feature_calibrate,
    Feature_perspectLookup,
    Feature_perspectOverlooking,
    Feature_perspectSidelook,
    FEATURE_LAMP_AUTO_MODE,
    FEATURE_Zoom_Camera,
    FEATURE_Lens_Rotate_Camera,
    FEATURE_4G_Camera
}
