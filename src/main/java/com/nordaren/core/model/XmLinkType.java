package com.nordaren.core.model;

/**
 * How the phone hands the Wi-Fi settings to a new camera.
 */
public enum XmLinkType {
    /**
     * Constants carry no explicit codes, so anything keyed on ordinal shifts if they are
     * reordered.
     */
    SmartLink,
    VoiceLink,
    MixLink,
    Scan_QR_Code
}
