package events;

/** Posted on EventBus when a camera's firmware upgrade has been started from its settings. */
public class UpgradeStartEvent {
    public int cameraId;
    public boolean started;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public String getAction() {
        return "com.pelrelio.camera.start.upgrading";
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Reads the started flag from setStarted; false by default.
     */
    public boolean isUpgrading() {
        return started;
    }
}
