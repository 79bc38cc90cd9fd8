package com.nordaren.core.sys;

import android.graphics.Bitmap;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmRealplayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native live-view player of the maker's camera library (the natives of
 * XmRealplayController), over the cameras that ShadowXmSysApi keeps: it locks and starts a camera
 * of the logged-in account that is online, moves the camera's pan-tilt head and zoom, and captures
 * and records what is shown. No video comes, so a snapshot is a black frame and a recording an MP4
 * file with no frames.
 */
@Implements(XmRealplayController.class)
public class ShadowXmRealplayController {
    /** Pan (0..359), tilt (-90..90) and zoom (1..10) of each camera's head. */
    public static final Map<Integer, int[]> heads = new HashMap<>();
    private int lockedCameraId = -1;
    private boolean started;
    private String recordPath;
    private com.nordaren.core.sysInterface.OnSecurityListener security;

    public static int[] headOf(int cameraId) {
        int[] head = heads.get(cameraId);
        if (head == null) {
            head = new int[]{0, 0, 1};
            heads.put(cameraId, head);
        }
        return head;
    }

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
    protected XmSysDataDef.XmDeviceStartedInfo native_xmStart(String devPara, int netType) {
        if (lockedCameraId < 0 || ShadowXmSysApi.playable(lockedCameraId) == null) {
            ShadowXmSysApi.failWith(112, (int) XmErrInfo.ERR_NO_DEVICE_OFFLINE, "camera not locked");
            return null;
        }
        started = true;
        if (security != null) {
            // The camera asks for no password: the stream is open (event type 0).
            security.onSecurityNotify(new com.nordaren.core.model.XmSecurityEvent());
        }
        XmSysDataDef.XmDeviceStartedInfo info = new XmSysDataDef.XmDeviceStartedInfo();
        info.playNetType = netType;
        info.playCameraId = lockedCameraId;
        return info;
    }

    @Implementation
    protected void native_setSecurityListener(com.nordaren.core.sysInterface.OnSecurityListener listener) {
        security = listener;
    }

    @Implementation
    protected boolean native_xmStop() {
        started = false;
        return true;
    }

    @Implementation
    protected boolean native_xmSwitchStream(int streamMode) {
        return started;
    }

    @Implementation
    protected boolean native_xmResetRealStreamCallBack(boolean enable) {
        return true;
    }

    @Implementation
    protected boolean native_xmSetSecurity(String secPsw, String subPsw, boolean isDefault) {
        return true;
    }

    @Implementation
    protected boolean native_setRecordListener(com.nordaren.core.sysInterface.OnXmRecordEventListener listener) {
        return true;
    }

    @Implementation
    protected boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint point) {
        if (ShadowXmSysApi.playable(cameraId) == null) {
            return false;
        }
        int[] head = headOf(cameraId);
        head[0] = ((head[0] + point.getX()) % 360 + 360) % 360;
        head[1] = Math.max(-90, Math.min(90, head[1] + point.getY()));
        head[2] = Math.max(1, Math.min(10, head[2] + point.getZ()));
        return true;
    }

    @Implementation
    protected boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint point) {
        if (ShadowXmSysApi.playable(cameraId) == null) {
            return false;
        }
        int[] head = headOf(cameraId);
        head[0] = ((point.getX() % 360) + 360) % 360;
        head[1] = Math.max(-90, Math.min(90, point.getY()));
        return true;
    }

    @Implementation
    protected boolean native_capture(String pathname, boolean preIcoBmp, boolean jpg) {
        return started && writeBlackFrame(pathname);
    }

    @Implementation
    protected boolean native_capture(String pathname, boolean preIcoBmp) {
        return started && writeBlackFrame(pathname);
    }

    @Implementation
    protected boolean native_capture(String pathname, int jpgQuality, boolean ico) {
        return started && writeBlackFrame(pathname);
    }

    @Implementation
    protected boolean native_capture(String pathname, int format, int jpgQuality, int requestSize) {
        return started && writeBlackFrame(pathname);
    }

    /** The tail a camera appends to the JPEG it takes; none, as no video comes. */
    @Implementation
    protected byte[] native_getJpgTail() {
        return new byte[0];
    }

    @Implementation
    protected boolean native_startMP4Record(String filePathname, boolean needSysRecord) {
        return native_startRecord(filePathname);
    }

    @Implementation
    protected boolean native_startRecord(String filePathname) {
        if (!started) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(filePathname)) {
            out.write(EMPTY_MP4);
        } catch (Exception e) {
            return false;
        }
        recordPath = filePathname;
        return true;
    }

    @Implementation
    protected long native_stopMP4Record() {
        return native_stopRecord();
    }

    /** What a recording without frames holds: an MP4 file type box, a free box and an empty media data box. */
    static final byte[] EMPTY_MP4 = {0, 0, 0, 28, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'i', 's', 'o', '2', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e',
            0, 0, 0, 8, 'm', 'd', 'a', 't'};

    /** The bytes written: the MP4 boxes, as no frames come. */
    @Implementation
    protected long native_stopRecord() {
        long size = recordPath == null ? -1 : new File(recordPath).length();
        recordPath = null;
        return size;
    }

    /** What the view shows with no frames: a black 1280x720 picture. */
    static boolean writeBlackFrame(String pathname) {
        Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pathname)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            frame.recycle();
        }
    }
}
