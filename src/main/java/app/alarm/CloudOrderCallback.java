package app.alarm;

/**
 * onBoth when both hold, onNotBoth otherwise, onError when the check fails.
 */
public interface CloudOrderCallback {
    void onBoth();

    void onNotBoth();

    void onError(long errorCode, String errorMsg);
}
