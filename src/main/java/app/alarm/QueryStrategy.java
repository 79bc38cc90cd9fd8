package app.alarm;

/** The index source that CloudAlarmManager picks for a device: each query fills the alarm list. */
public interface QueryStrategy {
    /**
     * Each method is one index source; the manager calls the one it picks.
     */
    void queryByStorageLocation();

    void queryDb();

    void queryAll();

    void queryTfIndex();
}
