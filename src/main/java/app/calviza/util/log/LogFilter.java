/*
 * Lets a logger rewrite or suppress (by returning null) each message.
 */
package app.calviza.util.log;

public interface LogFilter {

    String filter(int pid, int tid, long time, int level, String message);
}
