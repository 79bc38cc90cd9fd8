package logging;

import config.SdkLogger;

import syslog.LogLineListener;

/**
 * Configuration of the SDK's logger: where its lines go besides the app log.
 */
public class LoggerConfig {
    private final SdkLogger logger;

    public LoggerConfig(SdkLogger logger) {
        this.logger = logger;
    }

    /**
     * Lines the SDK's logger writes are also passed to listener.
     */
    public void setLogListener(LogLineListener listener) {
        logger.setLineListener(listener);
    }
}
