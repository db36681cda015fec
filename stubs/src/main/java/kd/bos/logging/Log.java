/*
 * Stand-in for the host platform's Log: hands on to slf4j.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void error(Throwable throwable) {
        logger.error(throwable.getMessage(), throwable);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
