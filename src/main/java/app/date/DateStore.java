package app.date;

/** The time (ms) of the last full refresh of the cloud states. */
public class DateStore {
    /**
     * Volatile so a save on one thread is seen by readers on others; 0 until saved.
     */
    public static volatile long lastDate;

    public static void saveDate(long timeMillis) {
        lastDate = timeMillis;
    }
}
