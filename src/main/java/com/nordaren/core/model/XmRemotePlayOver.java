package com.nordaren.core.model;

/**
 * Sent when playback of a recorded file of a camera reaches its end.
 */
public class XmRemotePlayOver extends XmRemoteFile {
    /**
     * Adds no fields. It carries what XmRemoteFile holds, with mCameraId 0 until set.
     */
    public XmRemotePlayOver() {
    }
}
