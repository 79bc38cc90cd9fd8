/*
 * Static front end over one shared LogDispatcher: init configures it and the level methods forward
 * to it unchanged. Also holds diagnostics that log at INFO, covering the current thread's stack
 * frames and the process's open file descriptors.
 */
package app.calviza.util.log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogUtil {
    public static final LogDispatcher dispatcher = new LogDispatcher();

    /**
     * Levels rise with severity; the dispatcher keeps messages at or above the configured level.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;
    public static String formatElement(StackTraceElement stackTraceElement) {
        if (null == stackTraceElement) {
            return "";
        }
        List<String> list = splitWithChar(stackTraceElement.getClassName(), '.');
        String className = "";
        if (!list.isEmpty()) {
            className = list.get(list.size() - 1);
        }
        //[fileName  classname::methodname lineNo]
        return String.format(Locale.CHINA, "[%s %s::%s %d],", stackTraceElement.getFileName(), className,
                stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
    }

    public static void d(String message) { dispatcher.d(message); }

    public static void e(String message) { dispatcher.e(message); }

    public static String getCallPosInfo() {
        String info = "";
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder("==");
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // The prefix gains one "==" per frame to show depth; each line is logged and the last
            // one returned, or an empty string when there are no frames.
            info = builder + formatElement(stackTraceElement);
            builder.append("==");
            i(info);
        }
        return info;
    }

    public static void i(String message) { dispatcher.i(message); }

    public static void init(Logger l, int level) { dispatcher.init(l, level); }

    public static void printOpenFileDescriptors() {
        i("[FD]printOpenFileDescriptors begin.");
        try {
            // Each entry is a link named by descriptor number; getCanonicalPath resolves its
            // target.
            File dir = new File("/proc/self/fd");
            File[] files = dir.listFiles();
            if (files != null) {
                i("[FD]printOpenFileDescriptors size=[" + files.length +"].");
                for (File file : files) {
                    i("[FD]OpenFileDescriptors:[" + file.getName() +"]=>[" + file.getCanonicalPath() +"].");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        i("[FD]printOpenFileDescriptors end.");
    }

    /**
     * Every separator closes a piece, so "a..b" gives [a, , b] and an empty string gives one empty
     * element.
     */
    public static List<String> splitWithChar(String str, char separator) {
        List<String> list = new ArrayList<>();
        String subStr = new String();
        for (int i = 0; i < str.length(); i++){
            if (str.charAt(i) == separator){
                list.add(subStr);
                subStr = new String();
            } else{
                subStr += String.valueOf(str.charAt(i));
            }
        }
        list.add(subStr);
        return list;
    }

    public static void v(String message) { dispatcher.v(message); }

    public static void w(String message) { dispatcher.w(message); }

    public static void e(String message, Throwable e) { dispatcher.e(message, e); }

    public static void i(String message, Object... args) { dispatcher.i(message, args); }

    public static void w(String message, Object... args) { dispatcher.w(message, args); }
}
