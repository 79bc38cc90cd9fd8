package logging;

import java.io.File;

/**
 * The app's log file: opened once at start in the xlog folder, named by its prefix.
 */
public class XlogWriter {
    public static File logFile;
    public static boolean consoleLogOpen;

    public static synchronized void open(String prefix, boolean consoleLog, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        logFile = new File(folder, prefix + ".xlog");
        consoleLogOpen = consoleLog;
    }
}
