package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmPlaybackController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native playback player of the maker's camera library (the natives of
 * XmPlaybackController): it locks a camera of the logged-in account that is online and plays one
 * of the recorded files that ShadowXmSysApi keeps on the camera's SD card. No video comes.
 * A snapshot is the black frame that live view's stand-in takes.
 */
@Implements(XmPlaybackController.class)
public class ShadowXmPlaybackController {
    private int lockedCameraId = -1;
    /** The file playing now, or null. */
    public XmRemoteFile playing;

    @Implementation
    protected boolean native_xmLockCamera(int cameraId) {
        if (ShadowXmSysApi.playable(cameraId) == null) {
            return false;
        }
        lockedCameraId = cameraId;
        return true;
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        lockedCameraId = -1;
        return true;
    }

    @Implementation
    protected boolean native_xmStartPlayback(XmRemoteFile file, int pos, int nettype) {
        ShadowXmSysApi.Camera camera = lockedCameraId < 0 ? null : ShadowXmSysApi.playable(lockedCameraId);
        if (camera == null || file == null) {
            ShadowXmSysApi.failWith(112, (int) XmErrInfo.ERR_NO_DEVICE_OFFLINE, "camera not locked");
            return false;
        }
        for (XmRemoteFile f : camera.files) {
            // a file read from the card's index is known by its times alone: the recording that holds its start
            if (f.getFileName().equals(file.getFileName()) || file.getFileName() == null
                    && f.getStartTimeLong() <= file.getStartTimeLong() && file.getStartTimeLong() < f.getEndTimeLong()) {
                playing = f;
                return true;
            }
        }
        ShadowXmSysApi.failWith(112, 40002, "no such file on the card");
        return false;
    }

    @Implementation
    protected boolean native_continuePlayback(XmRemoteFile file, int pos) {
        return native_xmStartPlayback(file, pos, 0);
    }

    @Implementation
    protected boolean native_xmStopPlayback() {
        playing = null;
        return true;
    }

    @Implementation
    protected boolean native_justStopPlayback() {
        return native_xmStopPlayback();
    }

    @Implementation
    protected boolean native_capture(String filepath, boolean isScale, boolean isScale360to180) {
        return playing != null && ShadowXmRealplayController.writeBlackFrame(filepath);
    }

    @Implementation
    protected boolean native_xmSetSecurity(String psw, String newPsw, boolean isDefaultPsw) {
        return true;
    }

    @Implementation
    protected boolean native_setRecordListener(com.nordaren.core.sysInterface.OnXmRecordEventListener listener) {
        return true;
    }

    @Implementation
    protected void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback cb) {
    }
}
