/*
 * Timer task that repeats the cloud credential request with the fetcher's stored query time and
 * the fetcher itself as listener, so its retry counter carries over.
 */
package app.alarm;

import java.util.TimerTask;

public class CredentialRetryTask extends TimerTask {
    public final CloudCredentialFetcher fetcher;

    public CredentialRetryTask(CloudCredentialFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.manager.infoManager.xmGetCloudCredentialInfoParall(fetcher.listener, fetcher.queryTime);
    }
}
