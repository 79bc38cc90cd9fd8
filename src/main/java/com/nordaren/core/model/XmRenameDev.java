package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A device rename event.
 */
public class XmRenameDev implements Serializable {
    private int cameraId;
    private String newName;

    public XmRenameDev() {
    }

    /**
     * onDeviceRenamed posts one of these with ID_CameraRenameEvent, even when the camera is not in
     * the session list.
     */
    public XmRenameDev(int cameraId, String newName) {
        this.cameraId = cameraId;
        this.newName = newName;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
