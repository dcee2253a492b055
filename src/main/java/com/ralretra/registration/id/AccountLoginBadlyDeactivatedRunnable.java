package com.ralretra.registration.id;

final class AccountLoginBadlyDeactivatedRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginBadlyDeactivatedRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * A badly deactivated account only dismisses the progress dialog here.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
