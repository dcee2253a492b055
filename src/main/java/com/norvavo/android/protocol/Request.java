package com.norvavo.android.protocol;

/**
 * A request body sent by {@link ApiAdapter}.
 */
public interface Request {
    String toJson();
}
