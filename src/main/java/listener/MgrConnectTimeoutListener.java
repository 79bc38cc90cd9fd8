package listener;

/** Told when the connection to the manager server timed out. */
public interface MgrConnectTimeoutListener {
    /**
     * A timeout report is delivered to onConnected, the only method an implementation writes.
     */
    default void onMgrConnectTimeout() { onConnected(); }

    void onConnected();
}
