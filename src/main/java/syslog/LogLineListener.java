package syslog;

/**
 * Receives each line that the SDK logs.
 */
public interface LogLineListener {
    /**
     * Called once for each line the SDK logs, with its text.
     */
    void onLog(String line);
}
