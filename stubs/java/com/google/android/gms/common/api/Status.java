// Stand-in for Google Play services' Status: a result's code (0 is success) and message.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
