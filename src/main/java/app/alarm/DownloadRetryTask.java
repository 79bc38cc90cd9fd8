/*
 * Timer task that repeats a failed cloud index download with the same credential, remote path and
 * local path. Unlike the first attempt, it passes the DNS server looked up for the user's login
 * country, which CloudFileDownloader may have just switched after error 6 or 7. The downloader
 * stays the listener, so its retry count continues.
 */
package app.alarm;

import com.pelrelio.myutil.DnsUtils;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import debuglog.DebugLogger;

import java.util.TimerTask;

public class DownloadRetryTask extends TimerTask {
    public final CloudFileDownloader downloader;

    public DownloadRetryTask(CloudFileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        String country = XmSysManager.getInstance().xmGetUserLoginCountry();
        DebugLogger.log("getCloudIndex_file dns:" + DnsUtils.getDnsServer(downloader.manager.context, country));
        String country2 = XmSysManager.getInstance().xmGetUserLoginCountry();
        IXmSystem xmSystem = downloader.manager.system;
        int cameraId = downloader.manager.cameraId;
        CloudFileDownloader cloudFileDownloader = downloader;
        xmSystem.xmDowncloudFileParall(cameraId, cloudFileDownloader.info, cloudFileDownloader.remotePath,
                cloudFileDownloader.indexPath,
                DnsUtils.getDnsServer(cloudFileDownloader.manager.context, country2),
                cloudFileDownloader.simpleListener);
    }
}
