package logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The app's log file: opened once at start in the xlog folder, named by its prefix; Logger2's
 * lines are appended to it.
 */
public class XlogWriter {
    public static File logFile;
    public static boolean consoleLogOpen;
    public static PrintWriter out;

    /**
     * Appends to an existing file. If it can't be opened, out is null and later writes are
     * dropped.
     */
    public static synchronized void open(String prefix, boolean consoleLog, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        logFile = new File(folder, prefix + ".xlog");
        consoleLogOpen = consoleLog;
        try {
            out = new PrintWriter(new FileWriter(logFile, true), true);
        } catch (IOException e) {
            out = null;
        }
    }

    public static void write(String tag, String msg) {
        // Read once into a local so a concurrent open can't change it between the check and the
        // write.
        PrintWriter w = out;
        if (w != null) {
            w.println(java.time.LocalTime.now() + " " + tag + ": " + msg);
        }
    }
}
