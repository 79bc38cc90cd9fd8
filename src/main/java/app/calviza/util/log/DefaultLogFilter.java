/*
 * Returns every message as given, so nothing is altered or dropped.
 */
package app.calviza.util.log;

public class DefaultLogFilter implements LogFilter {

    @Override
    public String filter(int pid, int tid, long time, int level, String message) {
        return message;
    }
}
