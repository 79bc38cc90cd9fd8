package listener;

public interface IotOnlineStateListener {
    void onIotOnlineStateChanged(int cameraId, boolean online);
}
