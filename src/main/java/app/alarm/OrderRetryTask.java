/*
 * Timer task that repeats the cloud order request with the fetcher's stored version value, which
 * queryCloudOrder sets to the order directory path, and the fetcher as listener, continuing its
 * retry count.
 */
package app.alarm;

import java.util.TimerTask;

public class OrderRetryTask extends TimerTask {
    public final CloudOrderFetcher fetcher;

    public OrderRetryTask(CloudOrderFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.manager.infoManager.xmGetCloudOrderFromServer(fetcher.version, fetcher.listener);
    }
}
