package com.ralretra.registration.number;

/**
 * Screen callbacks for number registration, called by RegistrationHandler and its threads from
 * their own threads. Most methods receive the RegistrationNumber they concern.
 */
public interface RegistrationView {

    void onStep2Failed();

    void onVerificationFailed();

    void onCodeRequired();

    void onNumberInContacts(RegistrationNumber number);

    void onCredentialsMissing();

    void onNumberRejected(RegistrationNumber number);

    void onUnknownError();

    void onNumberVerified(RegistrationNumber number);

    void onRegistrationCompleted(String login, String password, RegistrationNumber registrationNumber);

    void onNetworkError();

    void onNumberInUse(RegistrationNumber number);

    void onFeedbackSent(boolean success);

    void onEulaRequired();

    void onRegistrationInProgress();

    void onNumberAlreadyVerified();

    void onNoWifi();

    void onProxyError();

    void onBirthdateRequired();

    /**
     * Boolean is boxed, so callers may pass null as well as true or false.
     */
    void onVerificationResult(Boolean result, RegistrationNumber number);

    void onLoginReceived(String login, String password, RegistrationNumber number);
}
