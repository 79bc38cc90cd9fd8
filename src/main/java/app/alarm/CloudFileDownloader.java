/*
 * Serves as the SDK listener for downloading a cloud index file and retries failed downloads.
 * Success reports the local index path, its directory and the day bounds to the callback. While
 * retries remain, each failure schedules a DownloadRetryTask after 500 ms that repeats the
 * transfer with this same object as listener, so the counter is shared across attempts; after
 * three retries the callback gets onNoCloud.
 */
package app.alarm;

import android.text.format.Time;

import com.pelrelio.myutil.DnsUtils;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import debuglog.DebugLogger;

import java.util.Timer;

public class CloudFileDownloader implements OnXmSimpleListener {
    public final CloudAlarmManager manager;
    public final XmCloudCredentialInfo info;
    public final String remotePath;
    public final String indexPath;
    public final CloudIndexCallback callback;
    public final String dirPath;
    public final Time dayStart;
    public final Time dayEnd;
    public OnXmSimpleListener simpleListener;
    public int retryCount;

    @Override
    public void onSuc() {
        DebugLogger.log("getCloudIndex_file onSuc:");
        callback.onIndexReady(indexPath, dirPath, dayStart, dayEnd);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        DebugLogger.log("getCloudIndex_file err:" + xmErrInfo.errCode);
        boolean needRetry = retryCount-- > 0;
        if (needRetry) {
            long errorCode = xmErrInfo.errCode;
            // Errors 6 and 7 switch the DNS server for the user's login country before the retry,
            // which then passes the server looked up for that country.
            if (errorCode == 6 || errorCode == 7) {
                String country = XmSysManager.getInstance().xmGetUserLoginCountry();
                DnsUtils.switchDnsServer(manager.context, country);
            }
            Timer timer = new Timer();
            timer.schedule(new DownloadRetryTask(this), 500);
        } else {
            callback.onNoCloud();
        }
    }

    public CloudFileDownloader(CloudAlarmManager manager, XmCloudCredentialInfo info,
                        String remotePath, String indexPath, CloudIndexCallback callback,
                        String dirPath, Time dayStart, Time dayEnd) {
        this.manager = manager;
        this.info = info;
        this.remotePath = remotePath;
        this.indexPath = indexPath;
        this.callback = callback;
        this.dirPath = dirPath;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        this.simpleListener = this;
        this.retryCount = 3;
    }
}
