package com.ralretra.registration.id;

final class AccountLoginUnknownErrorRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginUnknownErrorRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * An unknown error only dismisses the progress dialog, with no message.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
