package com.ralretra.networking.http;

import org.ksoap2.serialization.SoapObject;

/**
 * Outcome of a SoapTask request.
 */
public final class SoapResult {
    public static int STATUS_OK = 1;
    public static int STATUS_ERROR = 2;

    /**
     * Status of result (OK, Error)
     */
    public final int status;

    /**
     * If status is OK, caller can access response
     */
    public final SoapObject response;

    /**
     * If status is error caller can access error
     */
    private final Exception error;

    /**
     * On STATUS_OK the response is null when the call returned no value. On STATUS_ERROR the
     * response is null and error holds the cause.
     */
    public SoapResult(final int status, final SoapObject response, final Exception error) {
        this.status = status;
        this.response = response;
        this.error = error;
    }
}
