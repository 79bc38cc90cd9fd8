package config;

import app.calviza.util.log.LogUtil;

import syslog.LogLineListener;

/**
 * The SDK's logger. Messages take "{}" placeholders, filled in order from the arguments; each
 * line goes to the app log and to the line listener set through the logger configuration.
 */
public class SdkLogger {
    /**
     * Volatile, so a listener set on one thread is seen by threads that are already logging.
     */
    private volatile LogLineListener lineListener;

    public SdkLogger() {
    }

    public void setLineListener(LogLineListener listener) {
        this.lineListener = listener;
    }

    /**
     * Fills each "{}" in turn from args. For example, "a={} b={}" with (1) gives "a=1 b={}", and
     * with (1, 2, 3) gives "a=1 b=2 3". A null fmt gives "null", and a null argument prints as
     * "null".
     */
    static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (args != null && i < args.length && (at = fmt.indexOf("{}", from)) >= 0) {
            sb.append(fmt, from, at).append(args[i++]);
            from = at + 2;
        }
        // Copies the rest of fmt, including any "{}" that had no argument left.
        sb.append(fmt.substring(from));
        // Arguments beyond the placeholders are appended, each after a space.
        while (args != null && i < args.length) {
            sb.append(' ').append(args[i++]);
        }
        return sb.toString();
    }

    private void write(String level, String fmt, Object... args) {
        String line = level + " " + format(fmt, args);
        // Only the app log line carries the "[SDK]" prefix; the listener gets the line without it.
        LogUtil.i("[SDK]" + line);
        // Read once into a local, so a listener cleared on another thread between the check and
        // the call cannot make this throw.
        LogLineListener l = lineListener;
        if (l != null) {
            l.onLog(line);
        }
    }

    public void log(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logFormat(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logf(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logArg(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logArgs(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logWithArg(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logWithTwoArgs(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void logWithThreeArgs(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void b(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void debug(String fmt, Object... args) {
        write("D", fmt, args);
    }

    public void info(String fmt, Object... args) {
        write("I", fmt, args);
    }

    public void logInfo(String fmt, Object... args) {
        write("I", fmt, args);
    }

    public void warn(String fmt, Object... args) {
        write("W", fmt, args);
    }

    public void error(String fmt, Object... args) {
        write("E", fmt, args);
    }

    public void logError(String fmt, Object... args) {
        write("E", fmt, args);
    }
}
