/*
 * Acts as the SDK listener for the cloud credential request of one day's index download and
 * retries that request itself. On success it starts the index download through the manager with
 * the stored paths and day bounds, and CredentialCallbackAdapter routes the download outcome to
 * the original callback. On failure it retries after 500 ms through CredentialRetryTask, which
 * sends the stored query time again with this object as listener.
 */
package app.alarm;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import debuglog.DebugLogger;

import java.util.Timer;

public class CloudCredentialFetcher implements OnXmListener<XmCloudCredentialInfo> {
    public final CloudAlarmManager manager;
    public final Time queryTime;
    public final CloudIndexCallback callback;
    public final String date;
    public final String indexPath;
    public final String dirPath;
    public final Time dayStart;
    public final Time dayEnd;
    /**
     * Starts at 3 and drops on each failure; the post-decrement check allows three retries, four
     * attempts in all, before onNoCloud.
     */
    public int retryCount;
    public OnXmListener<XmCloudCredentialInfo> listener;
    /**
     * One Timer per fetcher runs the delayed retries.
     */
    public Timer timer;

    @Override
    public void onSuc(XmCloudCredentialInfo info) {
        DebugLogger.log("getCloudIndex_credential onSuc:");
        manager.downloadCloudIndexFile(info, date, indexPath, dirPath, dayStart, dayEnd,
                new CredentialCallbackAdapter(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        DebugLogger.log("getCloudIndex_credential err:" + xmErrInfo.errCode);
        if (retryCount-- > 0) {
            timer.schedule(new CredentialRetryTask(this), 500);
        } else {
            callback.onNoCloud();
        }
    }

    public CloudCredentialFetcher(CloudAlarmManager manager, Time queryTime,
                           CloudIndexCallback callback, String date,
                           String indexPath, String dirPath, Time dayStart, Time dayEnd) {
        this.manager = manager;
        this.queryTime = queryTime;
        this.callback = callback;
        this.date = date;
        this.indexPath = indexPath;
        this.dirPath = dirPath;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        this.retryCount = 3;
        this.listener = this;
        this.timer = new Timer();
    }
}
