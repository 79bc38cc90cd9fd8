package events;

/** Posted on EventBus when a camera's firmware upgrade has ended, well or not. */
public class UpgradeResultEvent {
    public static final String TYPE = "com.pelrelio.camera.upgrade_result";
    public int cameraId;
    /**
     * False by default, so a result posted without setSuccess reads as a failure.
     */
    public boolean success;

    /**
     * The same type for every instance.
     */
    public String getType() {
        return TYPE;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
