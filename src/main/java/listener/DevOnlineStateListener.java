package listener;

public interface DevOnlineStateListener {
    void onDevOnlineStateChanged(int cameraId, boolean online);
}
