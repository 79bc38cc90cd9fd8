package app.location;

/**
 * Outcome of GpsChecker.check: exactly one of enabled, skipped or disabled follows the start.
 */
public interface GpsCheckListener {
    /**
     * All four run on the thread that calls GpsChecker.check.
     */
    void onCheckStart();

    void onGpsEnabled();

    void onGpsSkipped();

    void onGpsDisabled();
}
