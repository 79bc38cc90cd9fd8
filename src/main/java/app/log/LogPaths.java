/*
 * Builds every log-related path from the app-private directories that Context.getDir returns for
 * "log" and "temp": log/err/error_log.log and log/info/info_log.log for the live files,
 * log/err/<date> and log/info/<date> for dated files, then log/xlog, log/xcrash and temp/log.zip.
 * The file-path getters call FileUtils2.ensureParentDirectory before returning. getErrorDir,
 * getInfoDir and the dated-path getters create nothing and only build strings.
 */
package app.log;

import android.content.Context;

import java.util.Locale;

import app.date.DateFormatter;
import app.io.FileUtils2;

public class LogPaths {

    public static String getLogDir(Context context) {
        String rootPath = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        // A single %s formats rootPath unchanged, so the returned string is the getDir path
        // itself.
        String dir = String.format(Locale.getDefault(), "%s", rootPath);
        FileUtils2.ensureParentDirectory(dir);
        return dir;
    }

    public static String getErrorDir(Context context) {
        String rootPath = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        return String.format(Locale.getDefault(), "%s/%s", rootPath, DIR_ERR);
    }

    public static String getInfoDir(Context context) {
        String rootPath = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        return String.format(Locale.getDefault(), "%s/%s", rootPath, DIR_INFO);
    }

    public static final String DIR_LOG = "log";
    public static final String DIR_TEMP = "temp";
    public static final String DIR_XCRASH = "xcrash";
    private static final String DIR_ERR = "err";
    private static final String DIR_INFO = "info";
    private static final String DIR_XLOG = "xlog";
    private static final String LOG_PATH_LOG = "log";
    private static final String LOG_PATH_ERR = "error_log";
    private static final String LOG_PATH_INFO = "info_log";

    public static String getErrorLogPath(Context context) {
        String rootPath = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        // With a getDir result of <root>, this yields <root>/err/error_log.log, the same string
        // LogManager writes through and keeps during cleanup.
        String absolutePath = String.format(Locale.getDefault(), "%s/%s/%s.log", rootPath, DIR_ERR, LOG_PATH_ERR);
        FileUtils2.ensureParentDirectory(absolutePath);
        return absolutePath;
    }

    public static String getInfoLogPath(Context context) {
        String rootPath = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        String absolutePath = String.format(Locale.getDefault(), "%s/%s/%s.log", rootPath, DIR_INFO, LOG_PATH_INFO);
        FileUtils2.ensureParentDirectory(absolutePath);
        return absolutePath;
    }

    public static String getLogZipPath(Context context) {
        String dir = context.getDir(DIR_TEMP, Context.MODE_PRIVATE).getAbsolutePath();
        String absolutePath = String.format(Locale.getDefault(), "%s/%s.zip", dir, LOG_PATH_LOG);
        FileUtils2.ensureParentDirectory(absolutePath);
        return absolutePath;
    }

    public static String getXlogDir(Context context) {
        String dir = getLogDir(context);
        String rootDir = String.format(Locale.getDefault(), "%s/%s", dir, DIR_XLOG);
        FileUtils2.ensureParentDirectory(rootDir);
        return rootDir;
    }

    /**
     * Unlike the file-path getters, this calls ensureDirectoryPath on the directory string itself,
     * and it builds from getDir directly rather than through getLogDir.
     */
    public static String getXcrashPath(Context context) {
        String rootDir = context.getDir(DIR_LOG, Context.MODE_PRIVATE).getAbsolutePath();
        String dir = String.format(Locale.getDefault(), "%s/%s", rootDir, DIR_XCRASH);
        FileUtils2.ensureDirectoryPath(dir);
        return dir;
    }

    /**
     * Always returns null, so callers must handle a null path.
     */
    public static String getFallbackPath(Context context) {
        return null;
    }

    public static String getErrorLogPathForDate(Context context, long timestamp) {
        String rootPath = getErrorDir(context);
        // No .log extension and no directory creation: the result is only a name that
        // LogManager.cleanOldLogs compares against the files it lists.
        return String.format(Locale.getDefault(), "%s/%s", rootPath, DateFormatter.formatYyyyMmDd(timestamp));
    }

    public static String getInfoLogPathForDate(Context context, long timestamp) {
        String rootPath = getInfoDir(context);
        return String.format(Locale.getDefault(), "%s/%s", rootPath, DateFormatter.formatYyyyMmDd(timestamp));
    }
}
