package com.ralretra.registration.number;

/**
 * Reports a username together with its RegistrationFlow registration state.
 */
public interface RegistrationResultCallback {
    void onResult(String username, RegistrationFlow.RegistrationState regState);
}
