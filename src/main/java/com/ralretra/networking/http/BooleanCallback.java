/*
 * Declares a one-method callback that receives a Boolean success flag.
 */
package com.ralretra.networking.http;

public interface BooleanCallback {
    void accept(Boolean success);
}
