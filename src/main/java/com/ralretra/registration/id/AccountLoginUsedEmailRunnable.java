package com.ralretra.registration.id;

final class AccountLoginUsedEmailRunnable
    implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginUsedEmailRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * A used email only dismisses the progress dialog, with no message.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
