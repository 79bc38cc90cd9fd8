package devmonitor;

import android.os.Bundle;

/**
 * A change notice a device monitor passes to its observers: which camera, what kind of change,
 * whether the device is gone or renamed, and any details in a bundle.
 */
public class XmDeviceChangeMsg {
    public final int cameraId;
    public final int changeType;
    public final boolean devGone;
    public final boolean nameChanged;
    /**
     * The bundle is held as passed, not copied, so later changes to it show through getData(). It
     * may be null; nothing checks it.
     */
    public final Bundle data;

    public XmDeviceChangeMsg(int cameraId, int changeType, boolean devGone, boolean nameChanged, Bundle data) {
        this.cameraId = cameraId;
        this.changeType = changeType;
        this.devGone = devGone;
        this.nameChanged = nameChanged;
        this.data = data;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getChangeType() {
        return changeType;
    }

    public boolean isDevGone() {
        return devGone;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }

    public Bundle getData() {
        return data;
    }
}
