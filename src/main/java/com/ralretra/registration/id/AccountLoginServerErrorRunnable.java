package com.ralretra.registration.id;

final class AccountLoginServerErrorRunnable
  implements Runnable
{

    final AccountLoginCallback parent;
    AccountLoginServerErrorRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * An internal server error only dismisses the progress dialog, with no message.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
