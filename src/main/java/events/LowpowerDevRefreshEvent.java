package events;

/**
 * Posted on the event bus when a low-power camera's state changed and its views should refresh.
 */
public class LowpowerDevRefreshEvent {
    /**
     * Stays 0 unless setCameraId is called before posting.
     */
    public int cameraId;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
