package com.ralretra.registration.id;

final class AccountLoginWrongEmailRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginWrongEmailRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * A wrong email only dismisses the progress dialog, with no message.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
