/*
 * Handles the cloud order reply that opens the cloud index chain and decides how the day's index
 * file is obtained. A non-zero provider id and a queried day inside the order's retention window
 * lead either to a fresh credential request and download or, for a past day already marked
 * full-day, to the cached local file. Other outcomes report onNoCloud or onError. Failed order
 * requests are retried three times, 500 ms apart, through OrderRetryTask.
 */
package app.alarm;

import android.text.TextUtils;
import android.text.format.Time;

import app.storage.StoragePaths;
import timeutil.CalendarUtils;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.StringUtils;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import debuglog.DebugLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;

public class CloudOrderFetcher implements OnXmListener<XmCloudeOrderInfo> {
    public final CloudAlarmManager manager;
    public final String version;
    public final CloudIndexCallback callback;
    /**
     * Points to this object; retries reuse it so the same counter applies.
     */
    public OnXmListener listener;
    public int retryCount;
    public Timer timer;

    @Override
    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
        DebugLogger.log("getCloudIndex_order onSuc:" + xmCloudeOrderInfo.getCloud_provider_id());

        if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
            // The second field of the pipe-separated config is taken as a number of days; e.g. 7
            // puts the window start 604800 seconds before now, and the calendar's instant must be
            // later than that.
            int cloudCap = Integer.valueOf(xmCloudeOrderInfo.getConfig().split("\\|")[1]);
            int minCloudTime = (int) (System.currentTimeMillis() / 1000 - cloudCap * 24 * 60 * 60);
            if (manager.calendar.getTimeInMillis() / 1000 > minCloudTime) {

                //保存到本地的是当天完整的index所以
                // 解析的起始时间要是当天的零点，结束时间则要最后一整天的时间
                Time indexTimeT = new Time();
                indexTimeT.set(manager.calendar.getTimeInMillis());
                Time tFrom = new Time();
                Time tTo = new Time();
                // Time.set takes second, minute and hour first, so these are 00:00:00 and 23:59:59
                // of the queried day.
                tFrom.set(0, 0, 0, indexTimeT.monthDay, indexTimeT.month, indexTimeT.year);
                tTo.set(59, 59, 23, indexTimeT.monthDay, indexTimeT.month, indexTimeT.year);

                // The compact date names both the remote folder and the local per-day directory.
                String cloudTime = DateTimeUtils.formatDateCompact(indexTimeT.toMillis(false));
                String indexFile = StringUtils.buildIndexFileName(cloudTime);
                if (!TextUtils.isEmpty(indexFile)) {
                    //录像文件存放目录
                    String destPath = StoragePaths.getCloudDeviceDir(manager.deviceUid,
                            manager.cameraId, cloudTime) + File.separator;
                    //录像索引文件本地路径
                    String destIndexFile = destPath + indexFile;

                    // Today's index is always fetched again because it may still grow; a past day
                    // is fetched only until parseLocalIndex marks its file full-day.
                    boolean needSearch = CalendarUtils.isSameDay(manager.calendar, Calendar.getInstance());
                    if (!needSearch) {
                        boolean isDirPath = XmSysManager.getInstance().xmIsFullDayIndex(destIndexFile);
                        needSearch = !isDirPath;
                    }
                    if (needSearch) {
                        // OrderCallbackAdapter forwards the result with these day bounds.
                        manager.queryCloudCredentialIndex(cloudTime, destIndexFile, destPath,
                                tFrom, tTo, indexTimeT, new OrderCallbackAdapter(this, tFrom, tTo));
                    } else {
                        callback.onIndexReady(destIndexFile, destPath, tFrom, tTo);
                    }
                } else {
                    callback.onError(0, "");
                }
            } else {
                // A day older than the retention window is an error rather than onNoCloud.
                callback.onError(0, "");
            }
        } else {
            DebugLogger.log("getCloudIndex_order onNotCloud:");
            callback.onNoCloud();
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        DebugLogger.log("getCloudIndex_order err:" + xmErrInfo.errCode);
        if (retryCount-- > 0) {
            timer.schedule(new OrderRetryTask(this), 500);
        } else {
            callback.onNoCloud();
        }
    }

    public CloudOrderFetcher(CloudAlarmManager manager, String version, CloudIndexCallback callback) {
        this.manager = manager;
        this.version = version;
        this.callback = callback;
        this.listener = this;
        this.retryCount = 3;
        this.timer = new Timer();
    }
}
