package app.alarm;

import android.text.format.Time;

/**
 * The index file with its folder and time span, no cloud, or an error.
 */
public interface CloudIndexCallback {
    void onIndexReady(String indexFilePath, String indexDir, Time start, Time end);

    void onNoCloud();

    void onError(long errorCode, String errorMsg);
}
