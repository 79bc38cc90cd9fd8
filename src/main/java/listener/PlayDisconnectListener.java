package listener;

public interface PlayDisconnectListener {
    void onPlayDisconnect();
}
