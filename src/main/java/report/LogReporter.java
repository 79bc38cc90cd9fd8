package report;

import android.os.SystemClock;

import com.xm.logger_lib.LogAction;

import java.util.EnumMap;
import java.util.Map;

import logging.Logger2;

/**
 * Collects the steps of one action (login, play, add device, ...) from its begin to its end and
 * writes the whole record as one log line, with the result and the time it took. Steps logged
 * before a begin open the record themselves.
 */
public class LogReporter {
    private static final Map<LogAction, Record> RECORDS = new EnumMap<>(LogAction.class);

    private static final class Record {
        final long start = SystemClock.elapsedRealtime();
        final StringBuilder steps = new StringBuilder();
    }

    public static synchronized void begin(LogAction action, KeyValue... values) {
        RECORDS.put(action, new Record());
        append(action, values);
    }

    public static synchronized void append(LogAction action, KeyValue... values) {
        Record record = RECORDS.get(action);
        if (record == null) {
            record = new Record();
            RECORDS.put(action, record);
        }
        for (KeyValue value : values) {
            record.steps.append(value).append("; ");
        }
    }

    public static synchronized void end(LogAction action, boolean success, KeyValue... values) {
        append(action, values);
        Record record = RECORDS.remove(action);
        Logger2.info("LogReporter", "[" + action.mDescribe + "] " + (success ? "success" : "fail")
                + " in " + (SystemClock.elapsedRealtime() - record.start) + " ms: " + record.steps);
    }

    public static void reportStart(LogAction action, KeyValue... values) { begin(action, values); }

    public static void report(LogAction action, KeyValue... values) { append(action, values); }
    public static void reportDetail(LogAction action, KeyValue... values) { append(action, values); }
    public static void log(LogAction action, KeyValue... values) { append(action, values); }
    public static void e(LogAction action, KeyValue... values) { append(action, values); }
    public static void record(LogAction action, KeyValue... values) { append(action, values); }

    public static void reportEvent(LogAction action, boolean success, KeyValue... values) { end(action, success, values); }
    public static void reportResult(LogAction action, boolean success, KeyValue... values) { end(action, success, values); }
    public static void d(LogAction action, boolean success, KeyValue... values) { end(action, success, values); }
}
