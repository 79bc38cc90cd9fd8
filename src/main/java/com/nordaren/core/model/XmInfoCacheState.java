package com.nordaren.core.model;

/**
 * Cached device settings whose changes listeners can follow.
 */
public enum XmInfoCacheState {
    /**
     * ALL stands for every cached setting rather than one of them.
     */
    ALL,
    VolumSwitchs,
    VolumValues,
    ExtraSwitchs,
    Encryption,
    TfCardInfo,
    Language,
    InstallState,
    MotionParam,
    AlarmSwitch,
    LedBright,
    CloudOrder,
    Timezone,
    WifiInfo
}
