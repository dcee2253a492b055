package com.ralretra.registration.id;

final class LoginFragment$10$4
  implements Runnable
{
    final LoginFragment$10 parent;
    LoginFragment$10$4(LoginFragment$10 parent)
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
