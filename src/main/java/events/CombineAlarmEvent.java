package events;

/** Posted on EventBus when a camera's combined alarm setting has been applied. */
public class CombineAlarmEvent {
    /**
     * There is no getter; readers use the public field.
     */
    public int cameraId;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
