package com.norvavo.android.log;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Protocol;

/**
 * Posts logs to the active client session.
 */
@SuppressWarnings("unused")
public class Logger implements LoggerInterface {
    //Log levels

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int WARN = 5;

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for use with {@link #isLoggable(String, int)}.
     */
    public static final int ASSERT = 7;

    /**
     * Returns whether a log of the given priority reaches the configured minimum log level.
     *
     * @param tag A tag for the log message.
     * @param priority An Integer representing the priority of the log message.
     * @return true if a log of this priority would be put; otherwise, false
     */
    @Override
    public boolean isLoggable(final String tag, final int priority) {
        final Protocol.MC.LogLevel intLevel = mapLogLevelFromInt(priority);
        final BootstrapConfiguration  configuration = DaggerInjector.get().getBootstrapConfiguration();
        return BootstrapConfiguration.isLevelAtLeast(intLevel.level, configuration.getMinLogLevel());
    }

    /**
     * Wrapper to {@link #log(String, String, String, com.norvavo.android.common.DebugInfo) log(...)} that ensures
     * the strings are non-null and builds the debug info from the throwable.
     * @param level - logging level
     * @param tag - log tag
     * @param message - log message
     * @param throwable - log throwable
     */
    @Override
    public void putLog(final String level, final String tag, final String message, final Throwable throwable) {
        log(ensure(level), ensure(tag), ensure(message), DebugInfo.fromThrowable(throwable));
    }

    /**
     * Returns a non-null string.
     *
     * @param source Any string, including null
     * @return Non-null string. If null was passed this method returns the empty string.
     */
    static String ensure(String source) {
        return (source != null && source.length() != 0) ? source : "";
    }

    /**
     * Maps integer representations of log-levels coming from the {@link android.util.Log} class down to
     * {@link Protocol.MC.LogLevel}. Mappings are below.
     *
     * <ul>
     *     <li>{@link com.norvavo.android.log.Logger#VERBOSE android.util.Log.VERBOSE} => VERBOSE</li>
     *     <li>{@link com.norvavo.android.log.Logger#DEBUG android.util.Log.DEBUG} => VERBOSE</li>
     *     <li>{@link com.norvavo.android.log.Logger#INFO android.util.Log.INFO} => INFO</li>
     *     <li>{@link com.norvavo.android.log.Logger#WARN android.util.Log.WARN} => WARNING</li>
     *     <li>{@link com.norvavo.android.log.Logger#ERROR android.util.Log.ERROR} => ERROR</li>
     *     <li>{@link com.norvavo.android.log.Logger#ASSERT android.util.Log.ASSERT} => FATAL</li>
     * </ul>
     * Any other value maps to VERBOSE.
     *
     * @param integerLogLevel the integer representing the logging log-level
     * @return The matching log-level
     */
    public static Protocol.MC.LogLevel mapLogLevelFromInt(int integerLogLevel) {
        final Protocol.MC.LogLevel logLevel;
        switch (integerLogLevel) {
            case VERBOSE:
                logLevel = Protocol.MC.LogLevel.VERBOSE;
                break;
            case DEBUG:
                logLevel = Protocol.MC.LogLevel.VERBOSE;
                break;
            case INFO:
                logLevel = Protocol.MC.LogLevel.INFO;
                break;
            case WARN:
                logLevel = Protocol.MC.LogLevel.WARNING;
                break;
            case ERROR:
                logLevel = Protocol.MC.LogLevel.ERROR;
                break;
            case ASSERT:
                logLevel = Protocol.MC.LogLevel.FATAL;
                break;
            default:
                logLevel = Protocol.MC.LogLevel.VERBOSE;
                break;
        }
        return logLevel;
    }


    /**
     * Puts a log entry with the current timestamp into the client.
     *
     * @param level - logging level
     * @param tag - identifier for the application component
     * @param message - the message being logged
     * @param debugInfo - debug information for the entry
     */
    void log(final String level, final String tag, final String message, DebugInfo debugInfo) {
    	long timestamp = Common.getCurrentTimestamp();
    	AbstractClient client = DaggerInjector.get().getAbstractClient();
        client.putLog(timestamp, level, message, tag, debugInfo);
    }
}
