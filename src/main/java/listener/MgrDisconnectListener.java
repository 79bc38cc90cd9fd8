package listener;

public interface MgrDisconnectListener {
    void onMgrDisconnect();
}
