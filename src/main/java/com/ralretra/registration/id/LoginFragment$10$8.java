package com.ralretra.registration.id;

final class LoginFragment$10$8
  implements Runnable
{
    final LoginFragment$10 parent;
    LoginFragment$10$8(LoginFragment$10 parent)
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
