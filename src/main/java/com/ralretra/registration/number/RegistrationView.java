package com.ralretra.registration.number;

import com.ralretra.registration.RegistrationCallbacks;

/**
 * Screen callbacks for number registration. Most show methods receive the RegistrationNumber they
 * concern.
 */
public interface RegistrationView extends RegistrationCallbacks {

    void showRegistration(RegistrationNumber registrationNumber);

    /**
     * Boolean is boxed, so callers may pass null as well as true or false.
     */
    void showRegistrationResult(Boolean bool, RegistrationNumber registrationNumber);

    void showCredentials(String userName, String password, RegistrationNumber registrationNumber);

    void setLoading(boolean loading);

    void showActivation(RegistrationNumber registrationNumber);

    void showCredentialsError(String userName, String password, RegistrationNumber registrationNumber);

    void showVerification(RegistrationNumber registrationNumber);

    void showSuccess(RegistrationNumber registrationNumber);

    void showProgress();

    void hideProgress();

    void showNumberError();

    void showEmailError();

    void showNetworkError();

    void showInvalidInput();

    void showRetry();

    void showDone();
}
