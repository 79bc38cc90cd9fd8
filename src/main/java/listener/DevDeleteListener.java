package listener;

public interface DevDeleteListener {
    void onDevDelete(int cameraId);
}
