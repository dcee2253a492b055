package com.norvavo.android.exception;

/**
 * Allows reporting of exceptions that were caught.
 */
public interface CaughtExceptionInterface {
    /**
     * References a null {@link com.norvavo.android.exception.CaughtExceptionInterface}
     */
    CaughtExceptionInterface NULL = new CaughtExceptionInterface() {
        // Both overloads drop their input, so callers can report without checking; DaggerInjector
        // returns this object while no graph has been built.
        @Override
        public void reportCrash(Throwable throwable) {
            // this is a no-op
        }

        @Override
        public void reportCrash(String message, String threadName) {
            // this is a no-op
        }
    };

    /**
     * Reports the exception
     * @param throwable the exception that was thrown
     */
    void reportCrash(Throwable throwable);

    /**
     * Reports the exception
     * @param message the message to report
     * @param threadName the thread name to report
     */
    void reportCrash(String message, String threadName);
}
