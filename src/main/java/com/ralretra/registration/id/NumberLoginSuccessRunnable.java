package com.ralretra.registration.id;

import com.ralretra.registration.number.RegistrationNumber;

final class NumberLoginSuccessRunnable
  implements Runnable
{
    final NumberLoginCallback parent;
    final String login;
    final String password;
    final RegistrationNumber registrationNumber;
    NumberLoginSuccessRunnable(NumberLoginCallback parent, String login, String password, RegistrationNumber number)
    {
        this.parent = parent;
        this.login = login;
        this.password = password;
        this.registrationNumber = number;
    }

    /**
     * Number login returns no email, so an empty string stands in for it. The progress dialog is
     * dismissed before showExistingAccount runs.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        parent.fragment.showExistingAccount(login, password, "", registrationNumber);
    }
}
