package logging;

import android.util.Log;

/**
 * The app's static log front end. Every writer takes a message, or a tag and a message, or a
 * format and its arguments (with or without a tag before it); a trailing Throwable is logged
 * with its stack.
 */
public class Logger2 {
    public static final String TAG = "Pelrelio";

    public static boolean enabled = true;

    /**
     * Splits the arguments. A trailing Throwable is taken off first. Then, if first holds no "%"
     * and the next argument is a String, first is the tag and that String is the message. What
     * remains formats the message. Example: e("Net", "code %d", 5, ex) logs tag Net, "code 5",
     * then ex's stack.
     */
    protected static void write(int priority, String first, Object... rest) {
        // Turning logging off also stops the copy to the xlog file.
        if (!enabled) {
            return;
        }
        String tag = TAG;
        String msg = first;
        Throwable thrown = null;
        int n = rest.length;
        if (n > 0 && rest[n - 1] instanceof Throwable) {
            thrown = (Throwable) rest[--n];
        }
        Object[] args = java.util.Arrays.copyOf(rest, n);
        // A first containing "%" is always a format, so d("%s", "x") formats "x" rather than
        // taking "%s" as a tag.
        if (n > 0 && !(first != null && first.contains("%")) && args[0] instanceof String) {
            tag = first;
            msg = (String) args[0];
            args = java.util.Arrays.copyOfRange(args, 1, n);
        }
        if (args.length > 0) {
            try {
                // A format that doesn't fit its arguments throws. The message then keeps the raw
                // text with the arguments appended, so nothing is lost.
                msg = String.format(msg, args);
            } catch (RuntimeException e) {
                msg = msg + " " + java.util.Arrays.toString(args);
            }
        }
        if (thrown != null) {
            msg = msg + '\n' + Log.getStackTraceString(thrown);
        }
        // A null first used as the tag, or an empty one, falls back to TAG.
        tag = tag == null || tag.isEmpty() ? TAG : tag;
        // String.valueOf keeps a null message printable as "null".
        Log.println(priority, tag, String.valueOf(msg));
        // The file copy gets the same tag and message, stack included.
        XlogWriter.write(tag, msg);
    }

    /** The frame of whoever called the method that asks, as "Class.method(File:line)". */
    public static String trace() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Starts at 1 to pass over getStackTrace itself. It skips Logger2's frames and the thread
        // and VM frames, then returns the frame after the first outside one: the caller of the
        // method that asked.
        for (int i = 1; i < st.length; i++) {
            String c = st[i].getClassName();
            if (!c.equals(Logger2.class.getName()) && !c.startsWith("java.lang.Thread") && !c.startsWith("dalvik.")) {
                // When the asker is the bottom frame there is no caller, so its own frame is
                // returned.
                return i + 1 < st.length ? st[i + 1].toString() : st[i].toString();
            }
        }
        // Empty when every frame is Logger2's or the runtime's.
        return "";
    }

    /** The calling thread's whole stack, one frame a line. */
    public static String stackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }

    /**
     * The three aliases here return the whole stack, and the four after them return the caller
     * frame.
     */
    public static String stackInfo() { return stackTrace(); }
    public static String getTrace() { return stackTrace(); }
    public static String traceInfo() { return stackTrace(); }
    public static String getCallerInfo() { return trace(); }
    public static String callerInfo() { return trace(); }
    public static String describe() { return trace(); }
    public static String getCaller() { return trace(); }

    /**
     * Each writer below passes straight to write with its priority; only the names differ.
     */
    public static void verbose(String first, Object... rest) { write(Log.VERBOSE, first, rest); }
    public static void v(String first, Object... rest) { write(Log.VERBOSE, first, rest); }
    public static void debug(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void d(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void log(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logDebug(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logLine(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logWithTag(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logEvent(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logFormat(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void logMessage(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void print(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void printf(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void println(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void printTagged(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void write(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void record(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void trace(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void b(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void g(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void h(String first, Object... rest) { write(Log.DEBUG, first, rest); }
    public static void info(String first, Object... rest) { write(Log.INFO, first, rest); }
    public static void i(String first, Object... rest) { write(Log.INFO, first, rest); }
    public static void infof(String first, Object... rest) { write(Log.INFO, first, rest); }
    public static void infoFormat(String first, Object... rest) { write(Log.INFO, first, rest); }
    public static void infoWithTag(String first, Object... rest) { write(Log.INFO, first, rest); }
    public static void warn(String first, Object... rest) { write(Log.WARN, first, rest); }
    public static void error(String first, Object... rest) { write(Log.ERROR, first, rest); }
    public static void e(String first, Object... rest) { write(Log.ERROR, first, rest); }
    public static void logError(String first, Object... rest) { write(Log.ERROR, first, rest); }
}
