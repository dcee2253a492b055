package com.ralretra.registration.id;

final class AccountLoginHideProgressRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginHideProgressRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * End of the request: only dismisses the progress dialog.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
