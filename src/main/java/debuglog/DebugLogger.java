package debuglog;

import android.util.Log;

import logging.Logger2;

/** The debug log front end: Logger2's writers under the names its callers use. */
public class DebugLogger extends Logger2 {
    /**
     * Each name only picks the level: DEBUG here and for the next four, WARN for warnException,
     * and ERROR for exception and errorFormat. The arguments go to Logger2.write unchanged.
     */
    public static void c(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void m(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void debugTag(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logTagged(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void writeTagged(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void warnException(String first, Object... rest) { write(Log.WARN, first, rest); }
    public static void exception(String first, Object... rest) { write(Log.ERROR, first, rest); }
    public static void errorFormat(String first, Object... rest) { write(Log.ERROR, first, rest); }
}
