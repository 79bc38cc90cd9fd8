/*
 * Forwards the credential-and-download outcome to the order fetcher's callback. For a ready index
 * it replaces the received start and end times with the day bounds computed in CloudOrderFetcher,
 * so the parse always covers 00:00:00 to 23:59:59.
 */
package app.alarm;

import android.text.format.Time;

public class OrderCallbackAdapter implements CloudIndexCallback {
    public final CloudOrderFetcher fetcher;
    public final Time dayStart;
    public final Time dayEnd;

    public OrderCallbackAdapter(CloudOrderFetcher fetcher, Time dayStart, Time dayEnd) {
        this.fetcher = fetcher;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
    }

    @Override
    public void onIndexReady(String indexFilePath, String indexDir, Time start, Time end) {
        fetcher.callback.onIndexReady(indexFilePath, indexDir, dayStart, dayEnd);
    }

    @Override
    public void onNoCloud() {
        fetcher.callback.onNoCloud();
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        fetcher.callback.onError(errorCode, errorMsg);
    }
}
