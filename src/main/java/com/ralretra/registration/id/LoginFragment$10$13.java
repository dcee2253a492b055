package com.ralretra.registration.id;

final class LoginFragment$10$13
  implements Runnable
{
    final LoginFragment$10 parent;
    LoginFragment$10$13(LoginFragment$10 parent)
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
