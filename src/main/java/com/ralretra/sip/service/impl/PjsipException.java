package com.ralretra.sip.service.impl;

/**
 * Represents an error during interaction with PJSIP.
 */
public final class PjsipException extends Exception {

    /**
     * Create exception with no message.
     */
    public PjsipException() {
        // no special processing
    }

    /**
     * Creates an exception with a message.
     *
     * @param message message for exception
     */
    public PjsipException(final String message) {
        // Callers in PjsipManager put the native call name and its nonzero status into this
        // message.
        super(message);
    }
}
