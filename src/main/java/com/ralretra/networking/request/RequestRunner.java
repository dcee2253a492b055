/*
 * Single entry point for starting a request and receiving its outcome.
 */
package com.ralretra.networking.request;

public interface RequestRunner {

    void execute(ResultListener resultListener);
}
