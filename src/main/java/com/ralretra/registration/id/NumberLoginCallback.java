package com.ralretra.registration.id;

import android.content.Intent;

import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.registration.number.RegistrationView;

/**
 * Callback for phone-number login. Only connection error, badly deactivated account, pending SMS,
 * no account and account found are acted on. All other events are ignored.
 */
final class NumberLoginCallback
  implements RegistrationView
{
    final LoginFragment fragment;
    NumberLoginCallback(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onNumberInUse(final RegistrationNumber registrationNumber) {}

    @Override
    public final void onNumberVerified(final RegistrationNumber registrationNumber) {}

    @Override
    public final void onProxyError() {}

    @Override
    public final void onNetworkError()
    {
        fragment.helper.postIfAdded(new NumberLoginNetworkErrorRunnable(this), "onConnectionError");
    }

    @Override
    public final void onUnknownError() {}

    @Override
    public final void onCredentialsMissing()
    {
        fragment.helper.postIfAdded(new NumberLoginBadlyDeactivatedRunnable(this), "onConnectionError");
    }

    @Override
    public final void onVerificationFailed() {}

    @Override
    public final void onStep2Failed() {}

    @Override
    public final void onEulaRequired() {}

    @Override
    public final void onVerificationResult(final Boolean paramBoolean, final RegistrationNumber paramRegistrationNumber) {}

    /**
     * A pending SMS continues the flow in SingleActivityRegistration, with the number stored by
     * login() and the saved registration state. Dismissing the progress dialog is posted, but the
     * activity switch happens right away on the calling thread. finish() keeps back navigation
     * from returning to this login screen.
     */
    @Override
    public final void onRegistrationInProgress()
    {
        fragment.helper.postIfAdded(new NumberLoginSmsPendingRunnable(this), "onSmsPending");
        Intent intent = com.ralretra.registration.number.RegistrationFragment.putRegistrationState(
            com.ralretra.registration.number.RegistrationFragment.putRegistrationNumber(
                    SingleActivityRegistration.withRegistrationType(new Intent(fragment.activity, SingleActivityRegistration.class)),
                    fragment.registrationNumber));
        fragment.activity.startActivity(intent);
        fragment.activity.finish();
    }

    @Override
    public final void onCodeRequired() {}

    @Override
    public final void onNumberAlreadyVerified() {}

    @Override
    public final void onNoWifi() {}

    @Override
    public final void onBirthdateRequired() {}

    @Override
    public final void onNumberInContacts(final RegistrationNumber registrationNumber) {}

    /**
     * The server has no account for this number, so the user is asked whether to register it by
     * SMS.
     */
    @Override
    public final void onNumberRejected(final RegistrationNumber registrationNumber)
    {
        fragment.helper.postIfAdded(new NumberLoginNoAccountRunnable(this, registrationNumber), "onNoAccountError");
    }

    @Override
    public final void onLoginReceived(final String paramString1, final String paramString2,
            final RegistrationNumber registrationNumber)
    {
        fragment.helper.postIfAdded(new NumberLoginSuccessRunnable(this, paramString1, paramString2, registrationNumber),
                "onConnectionError");
    }

    @Override
    public final void onRegistrationCompleted(final String paramString1, final String paramString2,
            final RegistrationNumber registrationNumber)
    {
    }

    @Override
    public final void onFeedbackSent(final boolean paramBoolean)
    {
    }
}
