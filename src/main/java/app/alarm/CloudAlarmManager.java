/*
 * Collects a camera's alarm index entries for the day held in calendar, from cloud index files,
 * the device's TF card index or the local alarm database, and reports them through the
 * IndexResultCallback listener. startGetAlarm picks a QueryFlow strategy from the firmware version
 * and feature checks, and that strategy calls back into this class. Cloud data comes from an order
 * lookup, then a credential request and an index download, each driven by a fetcher object that
 * retries on its own timer; TF data comes from a device index search followed by a parse.
 * fetchAllAlarms runs the cloud and TF stages one after the other, blocking on semaphores, and
 * mergeCloudAndAlarms interleaves the two lists into XmIndexAlarmFile items. The state field is
 * written by the cloud stage and read later by MergeStep.
 */
package app.alarm;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import app.storage.StoragePaths;
import app.util.VersionCheckUtil;
import timeutil.CalendarUtils;
import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.StringUtils;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import db.access.AccountDaoFactory;
import debuglog.DebugLogger;

public class CloudAlarmManager {
    public Context context;
    public int userId;
    public String deviceUid;
    public int cameraId;
    /**
     * Any instant within the day being queried; methods derive that day's start, end and date
     * strings from it, and compare it with today to decide whether device or cloud index files
     * must be fetched again.
     */
    public Calendar calendar;

    public MdXmDevice device;

    /**
     * Replaced in the constructor with a tag naming the camera id and the queried day.
     */
    public String tag = "BizAlarmManager";
    public IXmSystem system;
    public IXmInfoManager infoManager;

    public IndexResultCallback listener;
    /**
     * Starts at -1; fetchAllAlarms sets 1 when a cloud index file became ready and 0 when the
     * order or download failed or no cloud exists, and MergeStep.onEmpty reads it to choose the
     * reported source.
     */
    public int state = -1;//1：本地索引文件方式读取到告警 0：未读取到

    /**
     * Asks the device where recordings are kept: a location flagged as both TF and cloud index
     * leads to onBoth, any other answer, null included, to onNotBoth. If the device cannot answer,
     * the server-side order is consulted instead, so a camera with a live cloud order still
     * proceeds through onNotBoth.
     */
    public final void queryRecordStorage(final CloudOrderCallback callback) {
        infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
            @Override
            public void onSuc(XmRecordStorageLocation xmRecordStorageLocation) {
                if (xmRecordStorageLocation == null) {
                    callback.onNotBoth();
                } else {
                    if (xmRecordStorageLocation.isTfCloudIndexBoth()) {
                        callback.onBoth();
                    } else {
                        callback.onNotBoth();
                    }
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                infoManager.xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                    @Override
                    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                        // A zero provider id and an order whose end time has passed are reported
                        // with the same code and message.
                        if (xmCloudeOrderInfo.getCloud_provider_id() == 0) {
                            callback.onError(-1, "no cloud order or order is time out!");
                        } else {
                            // Both values are Unix seconds; an end time equal to now counts as
                            // expired, e.g. end 1000 with now 1000 gives the error.
                            int endTime = xmCloudeOrderInfo.getOrder_end_time();
                            int curTime = (int) (System.currentTimeMillis() / 1000);
                            if (endTime > curTime) {
                                callback.onNotBoth();
                            } else {
                                callback.onError(-1, "no cloud order or order is time out!");
                            }
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        callback.onError(xmErrInfo.errCode, xmErrInfo.discribe);
                    }
                });
            }
        });
    }

    public final void startCloudOrderQuery(final CloudIndexCallback callback) {
        queryCloudOrder(callback);
    }

    /**
     * The CloudCredentialFetcher is itself the SDK listener and keeps every argument, so it can
     * retry the credential request and then start the download with them.
     */
    public final void queryCloudCredentialIndex(String cloudTime, String destPath, String dayIndexPath,
                                           Time tFrom, Time tTo,
                                           Time cloudTimeT, CloudIndexCallback callback) {
        CloudCredentialFetcher fetcher = new CloudCredentialFetcher(this,
                cloudTimeT, callback,
                cloudTime, destPath, dayIndexPath,
                tFrom, tTo);
        infoManager.xmGetCloudCredentialInfoParall(fetcher, cloudTimeT);
    }

    public final void downloadCloudIndexFile(XmCloudCredentialInfo info, String cloudTime,
                                        String destIndexFile, String dayIndexPath,
                                        Time indexFileBeginT, Time indexFileEndT,
                                        CloudIndexCallback callback) {
        // The remote object is the compact date folder plus the index file name built from the
        // same date.
        String remotePath = cloudTime + "/" + StringUtils.buildIndexFileName(cloudTime);
        CloudFileDownloader downloader = new CloudFileDownloader(this,
                info, remotePath, destIndexFile, callback, dayIndexPath,
                indexFileBeginT, indexFileEndT);
        // The first attempt passes an empty DNS server argument; retries from DownloadRetryTask
        // pass one looked up for the login country.
        system.xmDowncloudFileParall(cameraId, info,
                remotePath, destIndexFile, "", downloader);
    }

    /**
     * Starts the cloud chain: order lookup, then in CloudOrderFetcher a credential request and
     * index download unless a cached full-day index can be reused. The order directory path is
     * handed to the fetcher as its version field and reused by its retries.
     */
    public final void queryCloudOrder(final CloudIndexCallback callback) {
        String orderFilePath = StoragePaths.getCloudOrderDir(cameraId);
        CloudOrderFetcher fetcher = new CloudOrderFetcher(this, orderFilePath, callback);
        infoManager.xmGetCloudOrderFromServer(orderFilePath, fetcher);
    }

    /**
     * Gathers cloud index entries and TF alarm entries for the day in two sequential stages, each
     * waiting up to 15 seconds for its callbacks, then reports once: onEmpty if both lists are
     * empty, onResult with both lists, or onError when the TF stage timed out. A failed or
     * timed-out cloud stage does not fail the call; it only leaves the cloud list empty. The
     * calling thread stays blocked for the whole wait.
     */
    public final void fetchAllAlarms(final MergedAlarmCallback callback) {

        final List<XmCloudInfo> cloudInfoList = new ArrayList<>();
        final List<XmAlarmFile> alarmInfoList = new ArrayList<>();
        boolean getSuc = false;
        // Created with one permit and drained at once, so the later tryAcquire succeeds only after
        // a callback releases it.
        final Semaphore semaphore = new Semaphore(1);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startCloudOrderQuery(new CloudIndexCallback() {
            @Override
            public void onError(long l, String s) {
                // Order failure or absence still releases, so the wait ends early with an empty
                // cloud list; state 0 records that no index file was reached.
                state = 0;
                semaphore.release();
            }

            @Override
            public void onNoCloud() {
                state = 0;
                semaphore.release();
            }

            @Override
            public void onIndexReady(String indexPath, String dayIndexPath, Time indexFileBeginT, Time indexFileEndT) {
                // The index file is on disk at this point; parsing it adds cloud entries before
                // the permit is released.
                state = 1;
                parseLocalIndex(indexPath, dayIndexPath, indexFileBeginT, indexFileEndT, new CloudInfoCallback() {
                    @Override
                    public void onError(long code, String msg) {
                        semaphore.release();
                    }

                    @Override
                    public void onEmpty() {
                        semaphore.release();
                    }

                    @Override
                    public void onResult(List<XmCloudInfo> cloudInfos) {
                        if (cloudInfos != null) {
                            cloudInfoList.addAll(cloudInfos);
                        }
                        semaphore.release();
                    }
                });
            }
        });
        try {
            // getSuc stays false when no callback released within 15 seconds.
            getSuc = semaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cloud results that arrive after a timeout go to a list that is no longer read.
        final List<XmCloudInfo> cloudResult = getSuc ? cloudInfoList : new ArrayList<XmCloudInfo>();

        // This stage waits on its own semaphore, so a late release from the cloud stage cannot end
        // its wait. It needs one release from its callbacks.
        final Semaphore tfSemaphore = new Semaphore(0);
        // The TF day index is searched on the device when needed, then parsed; any failure
        // releases with the alarm list left as it was.
        queryIndexFiles(new IndexQueryCallback() {
            @Override
            public void onError(long l, String s) {
                tfSemaphore.release();
            }

            @Override
            public void onIndexReady(int dayTime, String indexPath) {
                queryTfIndexFile(dayTime, indexPath, new AlarmFileCallback() {
                    @Override
                    public void onError(long l, String s) {
                        tfSemaphore.release();
                    }

                    @Override
                    public void onEmpty() {
                        tfSemaphore.release();
                    }

                    @Override
                    public void onResult(List<XmAlarmFile> list) {
                        if (list != null) {
                            alarmInfoList.addAll(list);
                        }
                        tfSemaphore.release();
                    }
                });
            }
        });

        try {
            // Only this second wait decides success, so a timeout here becomes onError even when
            // cloud entries were found.
            getSuc = tfSemaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (getSuc) {
            if (cloudResult.isEmpty() && alarmInfoList.isEmpty()) {
                callback.onEmpty();
            } else {
                callback.onResult(cloudResult, alarmInfoList);
            }
        } else {
            callback.onError(0, "isRequestEnable false");
        }
    }

    // ==========================================================

    public static List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> xmCloudInfoList) {
        // Turns cloud entries into playback file descriptors: entries with an empty path are
        // skipped, begin and end seconds become Time values through milliseconds (e.g. 1700
        // becomes 1700000 ms), the file name is the last path segment and the size is left 0. A
        // null list yields an empty list.
        List<XmRemoteFile> ret = new ArrayList<>();
        if (xmCloudInfoList != null) {
            for (int i = 0; i < xmCloudInfoList.size(); i++) {
                if (!TextUtils.isEmpty(xmCloudInfoList.get(i).getCloudFilePath())) {
                    Time time1 = new Time();
                    time1.set(xmCloudInfoList.get(i).getBegintime() * 1000L);
                    Time time2 = new Time();
                    time2.set(xmCloudInfoList.get(i).getEndtime() * 1000L);
                    XmRemoteFile xmRemoteFile = new XmRemoteFile();
                    xmRemoteFile.setStartTime(time1);
                    xmRemoteFile.setEndTime(time2);
                    xmRemoteFile.setFileName(new File(
                            xmCloudInfoList.get(i).getCloudFilePath()
                    ).getName());
                    xmRemoteFile.setFilePath(xmCloudInfoList.get(i).getCloudFilePath());
                    xmRemoteFile.setFileSize(0);
                    ret.add(xmRemoteFile);
                }
            }
        }
        return ret;
    }

    /**
     * Resolves the local path of the TF index file for the calendar's day and decides whether the
     * device must be searched first. Today's index is always searched; a past day is searched only
     * when the device is online and the file is not yet marked full-day. Either way the callback
     * gets the day start in seconds and the path.
     */
    public final void queryIndexFiles(final IndexQueryCallback callback) {
        XmShmTime xmShmTime = new XmShmTime();
        xmShmTime.setnYear(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based while this time structure takes 1 to 12, e.g. MONTH 0
        // becomes 1.
        xmShmTime.setnMonth(calendar.get(Calendar.MONTH) + 1);
        xmShmTime.setnDay(calendar.get(Calendar.DAY_OF_MONTH));

        Calendar dayBegin = CalendarUtils.startOfDay(calendar);
        final String indexFile = StoragePaths.getTfIndexFile(userId, cameraId, dayBegin.getTimeInMillis());

        // Unix seconds of the day start, passed on as the day time used when the file is parsed.
        final int searchTime = (int) (dayBegin.getTimeInMillis() / 1000);
        boolean needSearch = CalendarUtils.isSameDay(calendar, Calendar.getInstance());
        if (!needSearch) {
            boolean isDirPath = XmSysManager.getInstance().xmIsFullDayIndex(indexFile);
            needSearch = device.isOnline() && !isDirPath;
        }
        if (needSearch) {
            //search before parse!!!!
            system.xmSearchTfIndexFile(cameraId, xmShmTime, indexFile, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    callback.onIndexReady(searchTime, indexFile);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    callback.onError(xmErrInfo.errCode, "");
                }
            });
        } else {
            callback.onIndexReady(searchTime, indexFile);
        }
    }

    /**
     * Groups cloud entries into index items in list order. An entry of a valid alarm type opens a
     * new item with index type 1; type-100 entries that follow extend it, but only the first two
     * of them move its end time and join its remote files; any other type closes the item.
     * Example: types valid, 100, 100, 100, other give one item ending at the third entry's end
     * with three remote files. Remote files are written when an item opens, when it closes, and
     * when a type-100 entry is found by indexOf at the last position.
     */
    public final void buildIndexFromCloud(List<XmCloudInfo> cloudInfos, final IndexListCallback callback) {

        List<XmCloudInfo> cloudInfoListOfCurIndex = new ArrayList<>();
        List<XmIndexAlarmFile> indexAlarmFileList = new ArrayList<>();
        boolean isOnIndex = false;
        int indexAlarmCount = 0;

        for (XmCloudInfo cloudInfo : cloudInfos) {
            int alarmType = cloudInfo.getAlarmType();
            if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                // Before a new item starts, the previous one gets remote files for everything
                // collected for it.
                if (isOnIndex) {
                    List<XmRemoteFile> xmRemoteFiles = toRemoteFiles(cloudInfoListOfCurIndex);
                    indexAlarmFileList.get(indexAlarmFileList.size() - 1).setRemoteFiles(xmRemoteFiles);
                }
                cloudInfoListOfCurIndex.clear();
                isOnIndex = true;
                indexAlarmCount = 1;
                XmIndexAlarmFile indexFile = new XmIndexAlarmFile();
                indexFile.setCameraId(cameraId);
                indexFile.setAlarmType(alarmType);
                indexFile.setStartTime(cloudInfo.getBegintime());
                indexFile.setEndTime(cloudInfo.getEndtime());
                indexFile.setIndexType(1);
                indexFile.setIndexPath(cloudInfo.getCloudFilePath());
                indexAlarmFileList.add(indexFile);
                cloudInfoListOfCurIndex.add(cloudInfo);
                List<XmRemoteFile> xmRemoteFiles = toRemoteFiles(cloudInfoListOfCurIndex);
                indexFile.setRemoteFiles(xmRemoteFiles);
            } else if (alarmType == 100) {
                if (isOnIndex) {
                    indexAlarmCount++;
                    XmIndexAlarmFile indexFile = indexAlarmFileList.get(indexAlarmFileList.size() - 1);
                    // indexAlarmCount includes the opening entry, so counts 2 and 3 are the two
                    // accepted type-100 followers.
                    if (indexAlarmCount <= 3) {
                        indexFile.setEndTime(cloudInfo.getEndtime());
                        cloudInfoListOfCurIndex.add(cloudInfo);
                    }
                    if (cloudInfos.indexOf(cloudInfo) == cloudInfos.size() - 1) {
                        List<XmRemoteFile> xmRemoteFiles = toRemoteFiles(cloudInfoListOfCurIndex);
                        indexFile.setRemoteFiles(xmRemoteFiles);
                    }
                }
            } else {
                if (isOnIndex) {
                    List<XmRemoteFile> xmRemoteFiles = toRemoteFiles(cloudInfoListOfCurIndex);
                    indexAlarmFileList.get(indexAlarmFileList.size() - 1).setRemoteFiles(xmRemoteFiles);
                }
                // Type-100 entries after this point are ignored until another valid entry opens an
                // item.
                isOnIndex = false;
            }
        }
        if (!indexAlarmFileList.isEmpty()) {
            callback.onResult(indexAlarmFileList);
        } else {
            callback.onEmpty();
        }
    }

    /**
     * Reads stored alarms for this camera within the calendar's range from the account database,
     * using the SDK's current account id, and wraps each row in an XmIndexAlarmFile. Results go
     * straight to the manager's listener rather than to a callback argument.
     */
    public final void queryLocalAlarms() {
        IXmSystem system = XmSysManager.getInstance();
        IAlarmDao alarmDao = AccountDaoFactory.getAlarmDao(context.getApplicationContext());
        long[] fromAndTo = new long[2];
        // Fills fromAndTo with the lower and upper times used by the query.
        TimeIntervalConverter.toTimeRange(calendar, fromAndTo);
        List<DbXmAlarm> dbAlarms = alarmDao.queryByCameraIdAndTime(
                system.xmGetCurAccount().getmUserId(),
                cameraId, fromAndTo[0], fromAndTo[1]);
        final boolean isEmpty = !(dbAlarms != null && !dbAlarms.isEmpty());
        if (!isEmpty) {
            List<XmIndexAlarmFile> xmIndexAlarmFiles = new ArrayList<>();
            for (DbXmAlarm alarm : dbAlarms) {
                XmIndexAlarmFile indexFile = new XmIndexAlarmFile();
                indexFile.setDbAlarm(alarm);
                xmIndexAlarmFiles.add(indexFile);
            }
            xmIndexAlarmFiles.size();
            listener.onResult(xmIndexAlarmFiles);
        } else {
            listener.onEmpty();
        }
    }

    /**
     * Turns TF alarm entries of a valid alarm type into index items with index type 0, keeping
     * their start and end times; other entries are dropped. A null or empty list, or one with no
     * valid type, gives onEmpty.
     */
    public final void buildIndexFromAlarms(List<XmAlarmFile> alarmFiles,
                                      final IndexListCallback callback) {
        if (alarmFiles != null && !alarmFiles.isEmpty()) {
            List<XmIndexAlarmFile> indexAlarmFiles = new ArrayList<>();
            for (XmAlarmFile alarmFile : alarmFiles) {
                int alarmType = alarmFile.getAlarm_type();
                if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                    XmIndexAlarmFile indexAlarmFile = new XmIndexAlarmFile();
                    indexAlarmFile.setCameraId(cameraId);
                    indexAlarmFile.setAlarmType(alarmType);
                    indexAlarmFile.setStartTime(alarmFile.getStartTime());
                    indexAlarmFile.setEndTime(alarmFile.getEndTime());
                    indexAlarmFile.setIndexType(0);
                    indexAlarmFiles.add(indexAlarmFile);
                }
            }

            if (!indexAlarmFiles.isEmpty()) {
                callback.onResult(indexAlarmFiles);
            } else {
                callback.onEmpty();
            }
        } else {
            callback.onEmpty();
        }
    }

    /**
     * Builds the day's index items from cloud and TF entries. With only one list non-empty it
     * delegates to the matching builder; otherwise it walks both lists together by start time.
     * Within this package it is reached only from fetchAllAlarms' onResult, which is not called
     * when both lists are empty, so the final branch gets two non-empty lists.
     */
    public final void mergeCloudAndAlarms(List<XmCloudInfo> cloudInfoList,
                                     List<XmAlarmFile> tfAlarmFileList,
                                     final IndexListCallback callback) {
        if (cloudInfoList.isEmpty() && !tfAlarmFileList.isEmpty()) {
            //1.1 只有TF录像索引
            buildIndexFromAlarms(tfAlarmFileList, new IndexListCallback() {
                @Override
                public void onEmpty() {
                    callback.onEmpty();
                }

                @Override
                public void onResult(List<XmIndexAlarmFile> indexFileList) {
                    callback.onResult(indexFileList);
                }
            });
        } else if (!cloudInfoList.isEmpty() && tfAlarmFileList.isEmpty()) {
            //1.2 只有有云索引
            buildIndexFromCloud(cloudInfoList, new IndexListCallback() {
                @Override
                public void onEmpty() {
                    callback.onEmpty();
                }

                @Override
                public void onResult(List<XmIndexAlarmFile> indexFileList) {
                    callback.onResult(indexFileList);
                }
            });
        } else {
            //2, 情形：云索引，TF录像告警索引文件都有，需要按照开始时间合并
            List<XmIndexAlarmFile> indexAlarmFileList = new ArrayList<>();
            XmCloudInfo firstCloudInfo = cloudInfoList.get(0);
            XmAlarmFile firstAlarmFile = tfAlarmFileList.get(0);
            int firstTime = (int) Math.min(firstCloudInfo.getBegintime(), firstAlarmFile.getStartTime());
            int lastTime;
            Iterator<XmCloudInfo> xmCloudInfoIt = cloudInfoList.iterator();
            Iterator<XmAlarmFile> xmAlarmFileIt = tfAlarmFileList.iterator();
            XmCloudInfo currentCloudInfo = xmCloudInfoIt.hasNext() ? xmCloudInfoIt.next() : null;
            XmAlarmFile currentAlarmFile = xmAlarmFileIt.hasNext() ? xmAlarmFileIt.next() : null;

            // Each pass picks one source: 1 takes the TF entry alone, 2 builds a cloud-only item,
            // 3 takes the TF entry and swallows the cloud entries of the same minute. The output
            // is in time order only when both lists are ascending.
            while (true) {
                int onAlarmOrIndex;
                if (currentCloudInfo == null) {
                    if (currentAlarmFile == null) {
                        break;
                    }
                    onAlarmOrIndex = 1;
                } else if (currentAlarmFile == null) {
                    onAlarmOrIndex = 2;
                } else {
                    // The cloud start is floored to its minute and compared with the TF start as
                    // is; e.g. cloud 1000 gives 960, so a TF entry at 960 matches, one at 900 goes
                    // first, and one at 1020 lets the cloud item go first.
                    int t = currentCloudInfo.getBegintime() / 60 * 60;
                    int t1 = (int) currentAlarmFile.getStartTime();
                    if (t1 == t) {
                        onAlarmOrIndex = 3;
                    } else if (t1 > t) {
                        onAlarmOrIndex = 2;
                    } else {
                        onAlarmOrIndex = 1;
                    }
                }
                if (onAlarmOrIndex == 1 || onAlarmOrIndex == 3) {
                    int alarmType = currentAlarmFile.getAlarm_type();
                    // A TF entry of an invalid type adds nothing, but its iterator still advances,
                    // so the loop always makes progress.
                    if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                        XmIndexAlarmFile indexAlarmFile = new XmIndexAlarmFile();
                        indexAlarmFile.setCameraId(cameraId);
                        indexAlarmFile.setAlarmType(alarmType);
                        indexAlarmFile.setStartTime(currentAlarmFile.getStartTime());
                        indexAlarmFile.setEndTime(currentAlarmFile.getEndTime());
                        if (onAlarmOrIndex == 1) {
                            indexAlarmFile.setIndexType(0);
                        } else if (onAlarmOrIndex == 3) {
                            // Index type 3 marks an item for which a cloud recording of the same
                            // minute also exists.
                            indexAlarmFile.setIndexType(3);
                        } else {
                            indexAlarmFile.setIndexType(0);
                        }
                        indexAlarmFileList.add(indexAlarmFile);
                    }

                    currentAlarmFile = xmAlarmFileIt.hasNext() ? xmAlarmFileIt.next() : null;

                    // Skips cloud entries that start up to 50 seconds past the matched minute,
                    // e.g. a match at 1000 skips entries beginning at or before 1010 (960 + 50).
                    if (onAlarmOrIndex == 3) {
                        lastTime = currentCloudInfo.getBegintime();
                        while (currentCloudInfo != null) {
                            if (currentCloudInfo.getBegintime() > (lastTime / 60 * 60 + 50)) {
                                break;
                            }
                            currentCloudInfo = xmCloudInfoIt.hasNext()
                                    ? xmCloudInfoIt.next() : null;
                        }
                    }
                } else if (onAlarmOrIndex == 2) {
                    XmIndexAlarmFile indexAlarmFile = new XmIndexAlarmFile();

                    // A cloud-only item covers the minute from its rounded start to 50 seconds
                    // later, or to its first entry's start when that lies later in the minute.
                    // Every cloud entry that begins in that window is folded in.
                    firstTime = currentCloudInfo.getBegintime() / 60 * 60;
                    lastTime = Math.max(firstTime + 50, currentCloudInfo.getBegintime());

                    indexAlarmFile.setCameraId(cameraId);
                    indexAlarmFile.setStartTime(firstTime);
                    indexAlarmFile.setEndTime(lastTime);
                    indexAlarmFile.setIndexType(1);

                    List<XmCloudInfo> cloudListForThisIndex = new ArrayList<>();
                    // Entries are consumed while they begin no later than lastTime, e.g. starts
                    // 1000 and 1005 against lastTime 1010 both join, while 1020 ends the item.
                    while (currentCloudInfo != null) {
                        if (currentCloudInfo.getBegintime() > lastTime) {
                            break;
                        }
                        int alarmType = currentCloudInfo.getAlarmType();
                        // The item takes the type of its first valid entry; type-100 entries only
                        // add remote files.
                        if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)
                                && indexAlarmFile.getAlarmType() == 0) {
                            indexAlarmFile.setAlarmType(alarmType);
                        }
                        if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)
                                || alarmType == 100) {
                            cloudListForThisIndex.add(currentCloudInfo);
                        }
                        currentCloudInfo = xmCloudInfoIt.hasNext()
                                ? xmCloudInfoIt.next() : null;
                    }

                    // The consumed entries stay consumed, so dropping the item does not revisit
                    // them.
                    if (indexAlarmFile.getAlarmType() == 0) {
                        //完全没有有效告警，丢弃这条索引
                        continue;
                    }

                    List<XmRemoteFile> xmRemoteFiles = toRemoteFiles(cloudListForThisIndex);
                    indexAlarmFile.setRemoteFiles(xmRemoteFiles);
                    indexAlarmFileList.add(indexAlarmFile);
                } else {
                    break;
                }
            }
            if (!indexAlarmFileList.isEmpty()) {
                callback.onResult(indexAlarmFileList);
            } else {
                callback.onEmpty();
            }
        }
    }

    // ==========================================================

    public final void queryTfIndexFile(int time, String indexFile,
                                  final AlarmFileCallback callback) {
        // Past days read while the device is online are marked full-day so that later queries for
        // the same file skip the device search.
        if (!CalendarUtils.isSameDay(calendar, Calendar.getInstance()) && device.isOnline()) {
            XmSysManager.getInstance().xmSetIsFullDayIndex(indexFile);
        }
        XmAllNetTfIndexFile xmTfIndexFile = new XmAllNetTfIndexFile();
        xmTfIndexFile.setDevice_id(cameraId);
        xmTfIndexFile.setUser_id(userId);
        xmTfIndexFile.setDayTime(time);

        Time curDay = new Time();
        curDay.set(time * 1000L);
        // The SDK parses the local index file for this camera, user and day; entries with a type
        // below 100 are removed back to front so a removal does not shift entries not yet checked,
        // and a list left empty is reported through onEmpty.
        system.xmParseTFIndexFile(xmTfIndexFile, indexFile, new OnXmListener<List<XmAlarmFile>>() {
            @Override
            public void onSuc(List<XmAlarmFile> xmAlarmFileList) {
                if (xmAlarmFileList != null && !xmAlarmFileList.isEmpty()) {
                    for (int i = xmAlarmFileList.size() - 1; i >= 0; i--) {
                        if (xmAlarmFileList.get(i).getAlarm_type() < 100) {
                            xmAlarmFileList.remove(i);
                        }
                    }
                    if (xmAlarmFileList.isEmpty()) {
                        callback.onEmpty();
                    } else {
                        callback.onResult(xmAlarmFileList);
                    }
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onError(xmErrInfo.errCode, xmErrInfo.discribe);
            }
        });
    }

    /**
     * Entry point. A known local firmware version goes through the version-based strategy choice.
     * Without one the server order is fetched synchronously: a positive provider id forces the
     * full cloud and TF query with an empty version, while no order or a failed lookup reports
     * source 1, an error and onCloudQuery(false) to the listener.
     */
    public void startGetAlarm() {
        String version = infoManager.xmGetLocalCameraVersion();

        DebugLogger.log("startGetAlarm version: " + version);
        if (!TextUtils.isEmpty(version)) {
            startAlarmQuery(version, false);
        } else {
            infoManager.xmUpdateCloudInfoFromServerByOfflineDevSync(new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    if (xmCloudeOrderInfo.getCloud_provider_id() > 0) {
                        startAlarmQuery("", true);
                    } else {
                        listener.onIndexSource(1);
                        listener.onError(0, "offline and not cloud!");
                        listener.onCloudQuery(false);
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    long code = xmErrInfo.errCode;
                    listener.onIndexSource(1);
                    listener.onError(xmErrInfo.errCode, "");
                    listener.onCloudQuery(false);
                }
            });
        }
    }

    /**
     * 解析本地缓存的索引文件
     *
     * @param indexPath 索引文件全名
     * @param indexFile 索引文件所在目录，供SDK解析用
     */
    public final void parseLocalIndex(String indexPath, String indexFile,
                                 Time indexFileBeginT, Time indexFileEndT,
                                 CloudInfoCallback callback) {
        // A missing index file is an error with code 0 and an empty message, so fetchAllAlarms
        // ends its cloud stage with no entries.
        File file = new File(indexPath);
        if (file.exists()) {
            boolean needSearch = CalendarUtils.isSameDay(calendar, Calendar.getInstance());
            // Only past days are marked full-day, since today's index can still grow; the mark
            // lets CloudOrderFetcher reuse the file on a later query.
            if (!needSearch) {
                XmSysManager.getInstance().xmSetIsFullDayIndex(indexPath);
            }
            // The range is the day bounds in Unix seconds, 00:00:00 to 23:59:59 of the queried
            // day; entries below type 100 are then removed back to front as in queryTfIndexFile.
            List<XmCloudInfo> cloudInfoListTmp = XmSysManager.getInstance()
                    .parseCloudFileByIndex(indexFile,
                            indexFileBeginT.toMillis(false) / 1000,
                            indexFileEndT.toMillis(false) / 1000);
            if (cloudInfoListTmp != null && !cloudInfoListTmp.isEmpty()) {
                for (int i = cloudInfoListTmp.size() - 1; i >= 0; i--) {
                    if (cloudInfoListTmp.get(i).getAlarmType() < 100) {
                        cloudInfoListTmp.remove(i);
                    }
                }
                if (!cloudInfoListTmp.isEmpty()) {
                    callback.onResult(cloudInfoListTmp);
                } else {
                    callback.onEmpty();
                }
            } else {
                callback.onEmpty();
            }
        } else {
            callback.onError(0, "");
        }
    }

    /**
     * 开始请求报警和云索引
     *
     * @param version        版本号
     * @param forceQueryNetIndex 强制查询网络索引（比如离线情况）
     */
    public final void startAlarmQuery(String version, boolean forceQueryNetIndex) {
        // The strategy calls back into this manager; a forced query skips the version checks
        // because no version is known.
        QueryStrategy flow = new QueryFlow(this, version);
        if (forceQueryNetIndex) {
            flow.queryAll();
        } else {
            checkCloudIndexSupport(version, flow);
        }
    }

    /**
     * True when the device parameters do not declare alarm index support; MergeStep then falls
     * back to the local database.
     */
    public final boolean lacksAlarmIndexFeature(String version) {
        boolean lack;
        String devPara = device.getDevInfo().getmDevPara();
        boolean support = infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX,
                devPara);
        lack = !support;
        return lack;
    }

    /**
     * Firmware for which the comparison with versionMinCloudIpc6 is false uses the TF index when
     * both the independent feature flag and the net TF index version feature hold, else the
     * database. Other firmware reads the storage location when it passes isTfCloudAlarmSupported,
     * else queries cloud and TF together.
     */
    public final void checkCloudIndexSupport(String version, QueryStrategy cloudAlarmManager) {
        if (!VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, version)) {
            String devPara = device.getDevInfo().getmDevPara();
            boolean support = infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX,
                    devPara)
                    && infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version);
            if (support) {
                cloudAlarmManager.queryTfIndex();
            } else {
                cloudAlarmManager.queryDb();
            }
        } else {
            if (VersionCheckUtil.isTfCloudAlarmSupported(version)) {
                cloudAlarmManager.queryByStorageLocation();
            } else {
                cloudAlarmManager.queryAll();
            }
        }
    }

    /**
     * cameraId is read from the device info and the info manager is bound to that camera, so one
     * manager serves one camera and one day.
     */
    public CloudAlarmManager(Context context, int userId, String deviceUid,
                             MdXmDevice dev, Calendar calendar, IndexResultCallback listener) {
        this.context = context;
        this.userId = userId;
        this.deviceUid = deviceUid;
        this.device = dev;
        this.calendar = calendar;

        cameraId = dev.getDevInfo().getmCameraId();

        tag = "TAG_BizAlarmManager:cameraId=" + cameraId + ";calendar=" + TimeFormatter.format(calendar.getTimeInMillis());
        system = XmSysManager.getInstance();
        infoManager = system.xmGetInfoManager(cameraId);

        this.listener = listener;
    }
}
