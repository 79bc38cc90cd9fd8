package logging;

import java.io.IOException;

/**
 * Starts the logcat processes that copy the app's log into files. Returns null where logcat can't
 * be run, so the callers keep no process.
 */
public class LogProcesses {

    public static Process startErrorLog(String path) {
        // "*:E" keeps only lines of error priority and above, from every tag.
        return start("logcat", "-v", "time", "-f", path, "*:E");
    }

    public static Process startTagLog(String path, String tag) {
        return start("logcat", "-v", "time", "-f", path, "-s", tag);
    }

    private static Process start(String... cmd) {
        try {
            // stderr is merged into stdout, so logcat's own complaints share the one stream.
            return new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            Logger2.e("[LogProcesses]start " + String.join(" ", cmd) + " failed.", e);
            return null;
        }
    }
}
