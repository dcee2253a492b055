package com.ralretra.registration.id;

import com.ralretra.registration.number.RegistrationNumber;

/**
 * Results of account-id login (AccountLoginTask) and account-id registration (IdRegistrationTask),
 * called on the task's own thread. showProgress and hideProgress bracket every request.
 */
public interface LoginCallback {

    void showProgress();

    void hideProgress();

    /**
     * The server accepted the account: login and password are the SIP credentials, username the
     * account id that was typed.
     */
    void onLoggedIn(String login, String password, String username, RegistrationNumber number);

    void onLoginRejected();

    void onNetworkError();

    void onLoginCode445();

    void onLoginCode451();

    void onUnknownError();

    /**
     * The account was created and waits for activation by e-mail.
     */
    void onRegistered(String username, String password);

    void onRegisterCode408();

    void onRegisterCode409();

    void onRegisterCode410();
}
