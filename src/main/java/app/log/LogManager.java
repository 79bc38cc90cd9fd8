/*
 * Keeps two OS log-capture processes running, both started through LogProcesses: one writes the
 * live error file and one writes the live info file, the latter given the tag argument "PwLog".
 * start() must be called first. It creates the single scheduler thread, refreshes LogConfig,
 * deletes stale files and launches both processes. It then schedules a restart every 30 minutes
 * and a LogConfig refresh every minute. The two Process fields are the shared state: restart()
 * replaces them, and the stop methods destroy whatever handle they hold.
 */
package app.log;

import android.content.Context;

import app.io.FileUtils2;

import com.nordaren.utils.LogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import logging.LogProcesses;
import com.nordaren.utils.ProcessUtils;

public class LogManager {
  public static volatile LogManager instance;

  /**
   * Double-checked locking: the volatile field lets a thread that sees it non-null skip the lock,
   * and the second null check inside the lock stops two threads from both constructing an
   * instance.
   */
  public static LogManager getInstance() {
    if (instance == null) {
      synchronized (LogManager.class) {
        if (instance == null) {
          instance = new LogManager();
        }
      }
    }
    return instance;
  }

  public ScheduledExecutorService scheduler;
  public Process errorLogProcess;
  public Process infoLogProcess;

  /**
   * Both periodic jobs share the one scheduler thread, so a restart and a config refresh never run
   * at the same time.
   */
  public void start(final Context context) {
    scheduler = Executors.newSingleThreadScheduledExecutor();
    LogConfig.refresh(context.getApplicationContext());
    cleanOldLogs(context);
    restart(context);

    // 30分钟重新开启日志记录进程
    scheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        restart(context);
      }
    }, 30 * 60 * 1000, 30 * 60 * 1000, TimeUnit.MILLISECONDS);
    // 每1分钟刷新一次
    scheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        LogConfig.refresh(context.getApplicationContext());
      }
    }, 60, 60, TimeUnit.SECONDS);
  }

  /**
   * Keeps info files for today plus the 2 days before, error files for 7 days and the live
   * error_log.log and info_log.log files; anything else in those dirs is deleted.
   */
  public final void cleanOldLogs(Context context) {
    long now = System.currentTimeMillis();
    List<String> validPaths = new ArrayList<>();

    for (int i = 0; i < 3; i++) {
      // One day is 86,400,000 ms, so i = 2 gives now minus 172,800,000 ms; each kept name is that
      // time formatted by DateFormatter.formatYyyyMmDd.
      long time = now - i * 24 * 60 * 60 * 1000L;
      String path = LogPaths.getInfoLogPathForDate(context, time);
      validPaths.add(path);
    }
    for (int i = 0; i < 7; i++) {
      long time = now - i * 24 * 60 * 60 * 1000L;
      String path = LogPaths.getErrorLogPathForDate(context, time);
      validPaths.add(path);
    }
    // Passed through getAbsolutePath so they compare equal to the strings built from listFiles()
    // below.
    validPaths.add(new File(LogPaths.getErrorLogPath(context)).getAbsolutePath());
    validPaths.add(new File(LogPaths.getInfoLogPath(context)).getAbsolutePath());

    String errPath = LogPaths.getErrorDir(context);
    File errDir = new File(errPath);
    if (errDir.exists()) {
      File[] files = errDir.listFiles();
      if (files != null) {
        for (File file : files) {
          String path = file.getAbsolutePath();
          // Exact path match: the live error_log.log and info_log.log files are in validPaths
          // and so are kept.
          if (!validPaths.contains(path)) {
            FileUtils2.deleteFile(file);
          }
        }
      }
    }

    String infoPath = LogPaths.getInfoDir(context);
    File infoDir = new File(infoPath);
    if (infoDir.exists()) {
      File[] files = infoDir.listFiles();
      if (files != null) {
        for (File file : files) {
          String path = file.getAbsolutePath();
          if (!validPaths.contains(path)) {
            FileUtils2.deleteFile(file);
          }
        }
      }
    }
  }

  public void startErrorLog(Context context) {
    errorLogProcess = LogProcesses.startErrorLog(LogPaths.getErrorLogPath(context));
  }


  public void startInfoLog(Context context) {
    infoLogProcess = LogProcesses.startTagLog(LogPaths.getInfoLogPath(context), "PwLog");
  }

  /**
   * Stops both before starting, so each field ends up holding only the newest process instead of
   * losing the handle of a still-running one.
   */
  public void restart(Context context) {
    stopErrorLog();
    stopInfoLog();
    startErrorLog(context);
    startInfoLog(context);
  }

  public void stopErrorLog() {
    if (ProcessUtils.isAlive(errorLogProcess)) {
      errorLogProcess.destroy();
    }
  }

  public void stopInfoLog() {
    if (ProcessUtils.isAlive(infoLogProcess)) {
      infoLogProcess.destroy();
    }
  }
}
