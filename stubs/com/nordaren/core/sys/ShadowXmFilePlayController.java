package com.nordaren.core.sys;

import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.play.XmFilePlayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the native file player of the maker's camera library (the natives of
 * XmFilePlayController): it opens recordings and pictures saved on the phone, none of them
 * encrypted, and the cloud clips of ShadowXmSysApi's cameras, and plays, pauses, resumes and stops them. No frames are decoded.
 * A snapshot of a cloud clip is the black frame that live view's stand-in takes.
 */
@Implements(XmFilePlayController.class)
public class ShadowXmFilePlayController {
    /** The file playing now, or null. */
    public String playing;
    public boolean paused;
    public String jpg;

    @Implementation
    protected boolean native_playCloudFile(String filename, long beginSec, long endSec) {
        // a camera's cloud folder ("/cloud/ID/", where ShadowXmSysApi keeps its clips): the cloud streams its clips between the times
        String[] cloud = filename == null ? new String[0] : filename.split("/");
        ShadowXmSysApi.Camera camera = cloud.length == 3 && "cloud".equals(cloud[1]) ? ShadowXmSysApi.playable(Integer.parseInt(cloud[2])) : null;
        for (com.nordaren.core.model.XmCloudInfo clip : camera == null ? new java.util.ArrayList<com.nordaren.core.model.XmCloudInfo>() : camera.cloud) {
            if (clip.getCloudFilePath() != null && clip.getEndtime() >= beginSec && clip.getBegintime() <= endSec) {
                playing = clip.getCloudFilePath();
                paused = false;
                return true;
            }
        }
        if (filename == null || !new File(filename).canRead()) {
            ShadowXmSysApi.failWith(0, 600011, "file not found");
            return false;
        }
        playing = filename;
        paused = false;
        return true;
    }

    @Implementation
    protected boolean native_stopCloudFile() {
        playing = null;
        return true;
    }

    @Implementation
    protected boolean native_pauseCloudFile() {
        paused = playing != null;
        return paused;
    }

    @Implementation
    protected boolean native_resumeCloudFile() {
        paused = false;
        return playing != null;
    }

    @Implementation
    protected boolean native_cloud_capture(String fileName, boolean blockUntilFinish, boolean highQuality) {
        return playing != null && ShadowXmRealplayController.writeBlackFrame(fileName);
    }

    @Implementation
    protected boolean native_playJpg(String filename) {
        jpg = filename != null && new File(filename).canRead() ? filename : null;
        return jpg != null;
    }

    @Implementation
    protected boolean native_stopJpg() {
        jpg = null;
        return true;
    }

    @Implementation
    protected boolean native_checkFile(String filename) {
        return filename != null && new File(filename).canRead();
    }

    @Implementation
    protected int native_getSecurityType(String fullname, int bcheckType) {
        return 0;
    }

    @Implementation
    protected XmJpgCheckAck native_checkJpg(String fullname) {
        XmJpgCheckAck ack = new XmJpgCheckAck();
        ack.setSecurityType(XmJpgCheckAck.NoEncrypt);
        ack.setCheckRet(fullname != null && new File(fullname).canRead());
        return ack;
    }

    @Implementation
    protected boolean native_setFileReadLisener(com.nordaren.core.sysInterface.OnXmFileReadListener l) {
        return true;
    }
}
