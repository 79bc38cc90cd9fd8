package report;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.pelrelio.base.PelrelioApplication;
import com.xm.logger_lib.LogAction;

import java.util.EnumMap;
import java.util.Map;

import app.eventreport.CommonParamsBuilder;
import app.eventreport.PwEventStatistic;
import app.stats.BaseAction;
import app.stats.DeviceBindAction;
import app.stats.InitAction;
import app.stats.LoginAction;
import app.stats.PlaybackAction;
import app.stats.RealPlayAction;
import logging.Logger2;

/**
 * Collects the steps of one action (login, play, add device, ...) from its begin to its end and
 * writes the whole record as one log line, with the result and the time it took, and records them
 * in the action's statistic (app.stats), which ends as an event for the event reporters. Steps
 * logged before a begin open the record themselves.
 */
public class LogReporter {
    /**
     * At most one open record per kind of action. Every access goes through the synchronized
     * methods, which guard this map with the class lock.
     */
    private static final Map<LogAction, Record> RECORDS = new EnumMap<>(LogAction.class);

    private static final class Record {
        /**
         * elapsedRealtime, so changes to the wall clock don't distort the measured duration.
         */
        final long start = SystemClock.elapsedRealtime();
        final StringBuilder steps = new StringBuilder();
        final BaseAction stats;

        Record(LogAction action) {
            stats = statsOf(action);
        }
    }

    /** The statistic that the app records of each kind of action. */
    private static BaseAction statsOf(LogAction action) {
        switch (action) {
            case Login: return new LoginAction();
            case Realplay: return new RealPlayAction();
            case Playback:
            case CloudPlayback: return new PlaybackAction();
            case AddDev: return new DeviceBindAction();
            default: return new InitAction();
        }
    }

    public static synchronized void begin(LogAction action, KeyValue... values) {
        Record record = new Record(action);
        // Replaces any open record of this action, dropping its steps and start time.
        RECORDS.put(action, record);
        record.stats.begin();
        append(action, values);
    }

    public static synchronized void append(LogAction action, KeyValue... values) {
        Record record = RECORDS.get(action);
        // Steps with no begin open the record here, timed from this step, and stats.begin() is not
        // called for it.
        if (record == null) {
            record = new Record(action);
            RECORDS.put(action, record);
        }
        for (KeyValue value : values) {
            record.steps.append(value).append("; ");
        }
        // update gets all of the step's values at once, even when there are none.
        record.stats.update(values);
    }

    public static synchronized void end(LogAction action, boolean failed, KeyValue... values) {
        // The end values are appended before the record is taken out, so they appear in the line.
        // This append also guarantees that the record removed below is never null.
        append(action, values);
        Record record = RECORDS.remove(action);
        Logger2.info("LogReporter", "[" + action.mDescribe + "] " + (failed ? "fail" : "success")
                + " in " + (SystemClock.elapsedRealtime() - record.start) + " ms: " + record.steps);
        // The finished statistic goes to the event reporters as one event named after the action.
        record.stats.finish(failed);
        // With no application instance, the line is still logged and the statistic finished, but
        // no event is reported.
        Context context = PelrelioApplication.getInstance();
        if (context != null) {
            PwEventStatistic.getInstance().reportEvent2(action.mDescribe, new CommonParamsBuilder(context)
                    .putBoolean("success", !failed).putString("stats", new Gson().toJson(record.stats))
                    .buildEvent(action.mDescribe, System.currentTimeMillis()));
        }
    }

    /**
     * Aliases: reportStart begins; report through record append; reportEvent, reportResult and d
     * end.
     */
    public static void reportStart(LogAction action, KeyValue... values) { begin(action, values); }

    public static void report(LogAction action, KeyValue... values) { append(action, values); }
    public static void reportDetail(LogAction action, KeyValue... values) { append(action, values); }
    public static void log(LogAction action, KeyValue... values) { append(action, values); }
    public static void e(LogAction action, KeyValue... values) { append(action, values); }
    public static void record(LogAction action, KeyValue... values) { append(action, values); }

    public static void reportEvent(LogAction action, boolean failed, KeyValue... values) { end(action, failed, values); }
    public static void reportResult(LogAction action, boolean failed, KeyValue... values) { end(action, failed, values); }
    public static void d(LogAction action, boolean failed, KeyValue... values) { end(action, failed, values); }
}
