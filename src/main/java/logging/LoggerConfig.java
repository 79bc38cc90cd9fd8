package logging;

import config.ConfigListener;

import syslog.LogLineListener;

/**
 * Configuration of the SDK's logger: where its lines go besides the app log.
 */
public class LoggerConfig {
    private final ConfigListener logger;

    public LoggerConfig(ConfigListener logger) {
        this.logger = logger;
    }

    public void setLogListener(LogLineListener listener) {
        logger.setLineListener(listener);
    }
}
