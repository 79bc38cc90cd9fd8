package app.calviza.util.log;

/**
 * Output sink the dispatcher forwards filtered messages to, one method per level.
 */
public interface Logger {

    void d(String message);

    void d(String formatMessage, Object... args);

    void e(String message);

    void e(String message, Throwable tr);

    void i(String message);

    void i(String formatMessage, Object... args);

    void v(String message);

    void v(String formatMessage, Object... args);

    void w(String message);

    void w(String formatMessage, Object... args);

    /**
     * The filter used by the logger to filter the logs.
     * Defaults to a new {@link DefaultLogFilter}.
     *
     * @return the filter
     */
    default LogFilter getLogFilter() {
        return new DefaultLogFilter();
    }
}
