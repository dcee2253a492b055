/*
 * Receives a plan task's outcome on the UI thread: the server's text on success, or an error code.
 */
package com.ralretra.finance.plans.tasks;

public interface PlanCallback {
    void onSuccess(String res);
    void onError(String res);
}
