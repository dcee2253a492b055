package com.norvavo.android.log;

/**
 * Interface for the {@link com.norvavo.android.log.Logger}.
 */
public interface LoggerInterface {
    /** Does nothing */
    public static LoggerInterface NULL_LOGGER = new LoggerInterface() {
        @Override
        public final boolean isLoggable(String tag, int level) {
            return false;
        }

        @Override
        public final void putLog(final String level, final String tag, final String message, final Throwable throwable) {

        }
    };

    boolean isLoggable(final String tag, final int level);

    /**
     * Puts a log entry.
     *
     * @param level The level of the log message.
     * @param tag A tag for the log message.
     * @param message The message to be logged.
     * @param throwable A throwable attached to the log message.
     */
    void putLog(final String level, final String tag, final String message, final Throwable throwable);
}
