package com.ralretra.registration.id;

import com.ralretra.registration.number.RegistrationNumber;

/**
 * Callback for account-id login. Every result is posted as a runnable through the fragment's
 * helper, and each runnable dismisses the progress dialog that login() opened.
 */
final class AccountLoginCallback
  implements LoginCallback
{

    final LoginFragment fragment;
    AccountLoginCallback(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    public final void onServerInternalError()
    {
        fragment.helper.postIfAdded(new AccountLoginServerErrorRunnable(this), "seServerInternalError");
    }

    @Override
    public final void onUnknownError()
    {
        fragment.helper.postIfAdded(new AccountLoginUnknownErrorRunnable(this), "onUnknownError");
    }

    @Override
    public final void onNetworkError()
    {
        fragment.helper.postIfAdded(new AccountLoginNetworkErrorRunnable(this), "onConnectionError");
    }

    public final void onBadlyDeactivatedAccount()
    {
        fragment.helper.postIfAdded(new AccountLoginBadlyDeactivatedRunnable(this), "onBadlyDeactivatedAccount");
    }

    @Override
    public final void onLoggedIn(final String login, final String password,
            final String email, final RegistrationNumber registrationNumber)
    {
        fragment.helper.postIfAdded(new AccountLoginSuccessRunnable(this, login, password, email, registrationNumber), "onAccount");
    }

    @Override
    public final void onLoginRejected()
    {
        fragment.helper.postIfAdded(new AccountLoginRejectedRunnable(this), "onWrongUserPass");
    }

    @Override
    public final void onRegisterCode408()
    {
        fragment.helper.postIfAdded(new AccountLoginUsedIdRunnable(this), "onUsedVippieId");
    }

    @Override
    public final void onRegisterCode409()
    {
        fragment.helper.postIfAdded(new AccountLoginUsedEmailRunnable(this), "onUsedEmail");
    }

    @Override
    public final void onRegisterCode410()
    {
        fragment.helper.postIfAdded(new AccountLoginWrongEmailRunnable(this), "onWrongEmail");
    }

    /**
     * The login and password are not passed on. The posted runnable only dismisses the dialog.
     */
    @Override
    public final void onRegistered(final String login, final String password)
    {
        fragment.helper.postIfAdded(new AccountLoginWaitingForActivationRunnable(this), "onWaitingForActivation");
    }

    @Override
    public final void onLoginCode445()
    {
        fragment.helper.postIfAdded(new AccountLoginNotActivatedRunnable(this), "onNotActivated");
    }

    @Override
    public final void hideProgress()
    {
        fragment.helper.postIfAdded(new AccountLoginHideProgressRunnable(this), "onEnd");
    }

    /**
     * Nothing to do here, because login() has already shown the progress dialog.
     */
    @Override
    public final void showProgress()
    {
    }

    @Override
    public final void onLoginCode451()
    {
        fragment.helper.postIfAdded(new AccountLoginTooManyDevicesRunnable(this), "onTooManyDevices");
    }
}
