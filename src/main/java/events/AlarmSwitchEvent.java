package events;

/** Posted on EventBus when a camera's alarm switch was changed, so its state is read again. */
public class AlarmSwitchEvent {
    /**
     * Stays 0 unless setCameraId is called before posting.
     */
    public int cameraId;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
