/*
 * Passes the index download's outcome unchanged to the callback held by the credential fetcher, so
 * the download stage reports to whoever started the credential request. Unlike
 * OrderCallbackAdapter, it keeps the start and end times it receives.
 */
package app.alarm;

import android.text.format.Time;

public class CredentialCallbackAdapter implements CloudIndexCallback {
    public final CloudCredentialFetcher fetcher;

    public CredentialCallbackAdapter(CloudCredentialFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onNoCloud() {
        fetcher.callback.onNoCloud();
    }

    @Override
    public void onIndexReady(String indexFilePath, String indexDir, Time start, Time end) {
        fetcher.callback.onIndexReady(indexFilePath, indexDir, start, end);
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        fetcher.callback.onError(errorCode, errorMsg);
    }
}
