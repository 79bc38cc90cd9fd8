package listener;

public interface FourGMgrDisconnectListener {
    void on4GMgrDisconnect();
}
