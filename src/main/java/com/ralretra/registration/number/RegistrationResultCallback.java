package com.ralretra.registration.number;

/**
 * Reports a username together with its RegistrationStateChecker registration state.
 */
public interface RegistrationResultCallback {
    void onResult(String username, RegistrationStateChecker.RegistrationState regState);
}
