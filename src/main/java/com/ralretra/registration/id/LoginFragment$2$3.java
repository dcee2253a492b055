package com.ralretra.registration.id;

final class LoginFragment$2$3
  implements Runnable
{
    final LoginFragment$2 parent;
    LoginFragment$2$3(LoginFragment$2 parent)
    {
        this.parent = parent;
    }

    /**
     * Only dismisses the progress dialog. onSmsPending itself switches the activity.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
    }
}
