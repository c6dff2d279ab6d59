/*
 * STAND-IN for the platform's logging client: hands every call on to java.util.logging under the
 * class's name (warn is WARNING, error is SEVERE).
 */
package com.jaltatia.common.logging.client;

import java.util.logging.Level;

public final class Logger
{
    private final java.util.logging.Logger log;

    private Logger(java.util.logging.Logger log)
    {
        this.log = log;
    }

    public static Logger getLogger(Class<?> type)
    {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }

    public boolean isFinestEnabled()
    {
        return log.isLoggable(Level.FINEST);
    }

    public boolean isFineEnabled()
    {
        return log.isLoggable(Level.FINE);
    }

    public void finest(String message)
    {
        log.finest(message);
    }

    public void finest(String message, Throwable thrown)
    {
        log.log(Level.FINEST, message, thrown);
    }

    public void finer(String message)
    {
        log.finer(message);
    }

    public void fine(String message)
    {
        log.fine(message);
    }

    public void info(String message)
    {
        log.info(message);
    }

    public void warn(String message)
    {
        log.warning(message);
    }

    public void warn(String message, Throwable thrown)
    {
        log.log(Level.WARNING, message, thrown);
    }

    public void error(String message)
    {
        log.severe(message);
    }

    public void error(String message, Throwable thrown)
    {
        log.log(Level.SEVERE, message, thrown);
    }
}
