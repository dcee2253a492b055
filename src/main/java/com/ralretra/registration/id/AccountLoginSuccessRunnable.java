package com.ralretra.registration.id;

import com.ralretra.registration.number.RegistrationNumber;

final class AccountLoginSuccessRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    final String login;
    final String password;
    final String email;
    final RegistrationNumber registrationNumber;

    AccountLoginSuccessRunnable(AccountLoginCallback parent, String login, String password, String email, RegistrationNumber number)
    {
        this.parent = parent;
        this.login = login;
        this.password = password;
        this.email = email;
        this.registrationNumber = number;
    }

    /**
     * The account was found. The progress dialog is dismissed before showExistingAccount runs, so
     * it does not stay over whatever that opens. Login, password, email and number are passed on
     * unchanged.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        parent.fragment.showExistingAccount(login, password, email, registrationNumber);
    }
}
