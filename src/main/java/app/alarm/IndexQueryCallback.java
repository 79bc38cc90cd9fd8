package app.alarm;

/**
 * Gives dayTime with the ready index path, or an error code and message.
 */
public interface IndexQueryCallback {
    void onIndexReady(int dayTime, String indexPath);

    void onError(long errorCode, String errorMsg);
}
