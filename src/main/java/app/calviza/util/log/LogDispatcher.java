/*
 * Passes each message through a minimum-level check, then a LogFilter, then the matching Logger
 * method. Until init sets logger and filter, every logging method does nothing. Formatting and
 * stack-trace text are built only after the level check passes, and dispatch stamps pid, thread id
 * and time for the filter.
 */
package app.calviza.util.log;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LogDispatcher {

    public LogFilter filter = null;

    public Logger logger;

    public int level;

    public int pid;

    /**
     * Gives an empty string for a null throwable, or when any throwable in the cause chain is an
     * UnknownHostException; otherwise it gives the full printed trace.
     */
    public final String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // Failures caused by an unknown host are logged without a stack trace.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public final void dispatch(Logger logger, LogFilter filter, int level, String msg) {
        if (logger == null) {
            return;
        }
        if (filter == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        int pid = this.pid;
        int tid = Process.myTid();
        long time = System.currentTimeMillis();
        String message = filter.filter(pid, tid, time, level, msg);
        // A filter that returns null drops the message; a level matching none of the five
        // constants is also dropped below without output.
        if (message == null) {
            return;
        }
        if (level == LogUtil.VERBOSE) {
            logger.v(message);
        } else if (level == LogUtil.DEBUG) {
            logger.d(message);
        } else if (level == LogUtil.INFO) {
            logger.i(message);
        } else if (level == LogUtil.WARN) {
            logger.w(message);
        } else if (level == LogUtil.ERROR) {
            logger.e(message);
        }
    }

    public void d(String message) {
        // A message passes when its level is at or above the stored one: with level INFO (4), d
        // (3) is dropped while w (5) and e (6) pass.
        if (level <= LogUtil.DEBUG) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, LogUtil.DEBUG, message);
            }
        }
    }

    public void e(String message) {
        if (level <= LogUtil.ERROR) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, LogUtil.ERROR, message);
            }
        }
    }

    public void i(String message) {
        if (level <= LogUtil.INFO) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, LogUtil.INFO, message);
            }
        }
    }

    /**
     * A filter set earlier is kept when the new logger is null or supplies no filter;
     * DefaultLogFilter is used only if none was ever set.
     */
    public synchronized void init(Logger l, int logFilterLevel) {
        pid = Process.myPid();
        logger = l;
        level = logFilterLevel;

        if (l != null) {
            LogFilter f = l.getLogFilter();
            if (f != null) {
                filter = f;
            }
        }

        if (filter == null) {
            filter = new DefaultLogFilter();
        }
    }

    /**
     * Any int is accepted here, but one that is none of the five constants is discarded in
     * dispatch.
     */
    public void log(int level, String message) {
        if (this.level <= level) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, level, message);
            }
        }
    }

    public void v(String message) {
        if (level <= LogUtil.VERBOSE) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, LogUtil.VERBOSE, message);
            }
        }
    }

    public void w(String message) {
        if (level <= LogUtil.WARN) {
            if (logger != null && filter != null) {
                dispatch(logger, filter, LogUtil.WARN, message);
            }
        }
    }

    public void e(String message, Throwable e) {
        if (level <= LogUtil.ERROR) {
            if (logger != null && filter != null) {
                // With a null throwable the trace is empty, so the message is sent with a trailing
                // line separator; with a null message only the trace is sent.
                String s = getStackTraceString(e);
                if (message != null) {
                    s = message + System.lineSeparator() + s;
                }
                dispatch(logger, filter, LogUtil.ERROR, s);
            }
        }
    }

    public void i(String formatMessage, Object... args) {
        if (level <= LogUtil.INFO) {
            if (logger != null && filter != null) {
                String message = String.format(formatMessage, args);
                dispatch(logger, filter, LogUtil.INFO, message);
            }
        }
    }

    public void w(String formatMessage, Object... args) {
        if (level <= LogUtil.WARN) {
            if (logger != null && filter != null) {
                String message = String.format(formatMessage, args);
                dispatch(logger, filter, LogUtil.WARN, message);
            }
        }
    }
}
