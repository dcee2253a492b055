package com.ralretra.registration.id;

final class AccountLoginUsedIdRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginUsedIdRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * A used id only dismisses the progress dialog, with no message.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
