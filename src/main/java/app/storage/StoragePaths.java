/*
 * Builds the app's storage directory paths and creates most of them before returning. init must
 * run first, because every lazy getter reads appContext; it also pre-caches the files, cache and
 * external cache paths in static fields. Most paths sit under a storage root chosen once from the
 * external storage state. Many also include the logged-in username from the SDK.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.StringUtils;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.FileUtils2;

import logging.Logger2;
import sdcard.SdCardPaths;

import java.io.File;
import java.util.Calendar;

public class StoragePaths {
    /**
     * Every lazy getter dereferences this, so calling one before init throws NullPointerException.
     */
    public static Context appContext;

    public static String filesDirPath;
    public static String cacheDirPath;
    public static String externalCacheDirPath;
    public static String storageRoot;
    public static String thumbnailDirPath;

    /**
     * Creates the directory and any missing parents; the result is true in every case, and a
     * mkdirs failure is only logged.
     */
    public static boolean ensureDirectory(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            return true;
        }

        boolean ret = file.mkdirs();
        if (!ret) {
            Logger2.d("io", "create file failured:" + dir);
        }

        return true;
    }

    /**
     * Example: deviceId 12 and group 3 give root/_360eyes/user/AlarmPic/.nomedia12/3; the device
     * id is appended directly to the ".nomedia" prefix.
     */
    public static String getAlarmPicDir(int deviceId, int group) {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                XmSystemImpl.getInstance().getLoginedUsername() + File.separator +
                "AlarmPic" + File.separator +
                ".nomedia" + deviceId + File.separator +
                group;

        ensureDirectory(dir);
        return dir;
    }

    public static String getCloudOrderDir(int aid) {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                XmSystemImpl.getInstance().getLoginedUsername() + File.separator +
                "CloudOrder" + File.separator +
                aid;

        ensureDirectory(dir);
        return dir;
    }

    public static String getCacheDir() {
        if (cacheDirPath == null) {
            cacheDirPath = appContext.getCacheDir().getAbsolutePath();
        }

        return cacheDirPath;
    }

    public static String getFilesDir() {
        if (filesDirPath == null) {
            filesDirPath = appContext.getFilesDir().getAbsolutePath();
        }

        return filesDirPath;
    }

    public static String getApkDownloadDir() {
        String dir = getExternalCacheDir() + File.separator + "appdownloadapk";
        ensureDirectory(dir);
        return dir;
    }

    public static String getExternalCacheDir() {
        if (externalCacheDirPath == null) {
            // Android's getExternalCacheDir can return null when shared storage is unavailable,
            // which makes this line throw; init swallows that and leaves the field null for a
            // later retry.
            externalCacheDirPath = appContext.getExternalCacheDir().getAbsolutePath();
        }

        return externalCacheDirPath;
    }

    /**
     * Chosen once and cached: the internal files directory when external storage is not mounted,
     * otherwise the SD card root; later mount changes do not move it.
     */
    public static String getStorageRoot() {
        if (storageRoot != null) {
            return storageRoot;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageRoot = getFilesDir();
        } else {
            storageRoot = SdCardPaths.getSdCardRoot(appContext);
        }

        return storageRoot;
    }

    public static String getPtzDir(String deviceId) {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                deviceId + File.separator +
                "PTZ";

        ensureDirectory(dir);
        return dir;
    }

    /**
     * Record and capture paths sit directly under the storage root by device id, without the
     * _360eyes and username levels used by the cloud paths.
     */
    public static String getRecordDir(String deviceId) {
        String dir = getStorageRoot() + File.separator +
                deviceId + File.separator +
                "Record";

        ensureDirectory(dir);
        return dir;
    }

    public static String getCaptureDir(String deviceId) {
        String dir = getStorageRoot() + File.separator +
                deviceId + File.separator +
                "Capture";

        ensureDirectory(dir);
        return dir;
    }

    public static String getDateDirName(Calendar calendar) {
        String dateString = DateTimeUtils.formatDateCompact(calendar.getTimeInMillis());
        String fileName = StringUtils.buildIndexFileName(dateString);
        return fileName;
    }

    /**
     * Only CloudTemp itself is created; the per-day name from getDateDirName is appended without
     * creating that directory.
     */
    public static String getCloudTempDayDir(Calendar calendar) {
        String dir = getCloudTempDir() + File.separator;

        dir += getDateDirName(calendar);
        return dir;
    }

    public static String getCloudTempDir() {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                XmSystemImpl.getInstance().getLoginedUsername() + File.separator +
                "CloudTemp";

        ensureDirectory(dir);
        return dir;
    }

    public static String getCloudDir() {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                XmSystemImpl.getInstance().getLoginedUsername() + File.separator +
                "Cloud";

        ensureDirectory(dir);
        return dir;
    }

    /**
     * The path is Cloud/channel/type under the logged-in user's directory, e.g. channel 2 and type
     * "video" give .../Cloud/2/video.
     */
    public static String getCloudDeviceDir(String cloudUid, int channel, String type) {
        String dir = getCloudDir() + File.separator +
                channel + File.separator +
                type;

        ensureDirectory(dir);
        return dir;
    }

    public static String getDeviceCaptureDir(String username, int channnel) {
        String dir = getStorageRoot() + File.separator +
                "_360eyes" + File.separator +
                username + File.separator +
                "Capture" + File.separator +
                channnel;

        ensureDirectory(dir);
        return dir;
    }

    /**
     * Example: nNum 2, channel 1 and millis 1000 give TFIndex/2_1_1000.index under the cloud
     * directory; only the folder is created, not the file.
     */
    public static String getTfIndexFile(int nNum, int channalid, long millis){
        String name = nNum + "_" + channalid + "_" + millis + ".index";
        String dir = getCloudDir() + File.separator + "TFIndex";

        ensureDirectory(dir);
        return dir + File.separator + name;
    }

    public static String getTfCardIndexFile(int channel){
        // Unlike getTfIndexFile, this file sits directly in the cloud directory and is joined with
        // "/".
        String file = getCloudDir() + "/tfcard_" + channel + ".index";
        return file;
    }

    public static String getThumbnailDir() {
        // Cached after the first call, so the directory is ensured only once per process.
        if (thumbnailDirPath == null) {
            thumbnailDirPath = getFilesDir() + File.separator + "thumnail";
            ensureDirectory(thumbnailDirPath);
        }

        return thumbnailDirPath;
    }

    /**
     * A subfolder named by the number under the thumbnail directory, created with mkdirs directly;
     * getUserDir uses it with a user id.
     */
    public static String getThumbnailSubDir(int type){
        String dir = getThumbnailDir() + File.separator + type;
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
        return dir;
    }

    public static String getLanDevicesDir(String accountId) {
        String dir = getFilesDir() + File.separator +
                "_360eyes" + File.separator +
                accountId + File.separator +
                "LanDevices";

        FileUtils2.createFileWithParents(dir);
        return dir;
    }

    /**
     * Returns exactly the LanDevices directory path, not a file inside it.
     */
    public static String getLanDeviceFile(String accountId) {
        return getLanDevicesDir(accountId);
    }

    public static String getUserDir(int userId) {
        return getThumbnailSubDir(userId);
    }

    public static String getDevicePicDir(String username, int cameraId) {
        return getDeviceCaptureDir(username, cameraId);
    }

    /**
     * Delegates to getCloudDeviceDir with cameraId as the channel and day as the type, giving
     * .../Cloud/cameraId/day.
     */
    public static String getCloudIndexDir(String username, int cameraId, String day) {
        return getCloudDeviceDir(username, cameraId, day);
    }

    /**
     * Stores the application context rather than ctx, then warms the path caches; exceptions are
     * swallowed, so a failed lookup leaves its field null and the next getter call retries it.
     */
    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
        // 预先缓存各目录路径
        try {
            getFilesDir();
            getCacheDir();
            getExternalCacheDir();
        } catch (Exception fe) {
        }
    }
}
