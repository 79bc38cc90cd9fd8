/*
 * Notified with the isSub flag and a msgId when a state changes.
 */
package app.state2;

public interface StateListener {

    void onStateChanged(boolean isSub, int msgId);
}
