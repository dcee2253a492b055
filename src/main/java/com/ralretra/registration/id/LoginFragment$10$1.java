package com.ralretra.registration.id;

final class LoginFragment$10$1
  implements Runnable
{

    final LoginFragment$10 parent;
    LoginFragment$10$1(LoginFragment$10 parent)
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
