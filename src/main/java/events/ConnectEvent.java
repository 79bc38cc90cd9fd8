package events;

/** Posted on EventBus when the connection to the manager server timed out. */
public class ConnectEvent {
    public static final String ACTION_CONNECT_TIMEOUT = "com.pelrelio.mgr.connect.outtime";

    /**
     * Always the timeout action; the event carries no other data.
     */
    public String getAction() {
        return ACTION_CONNECT_TIMEOUT;
    }
}
