package com.ralretra.registration.id;

import android.widget.Toast;

final class LoginFragment$2$2
  implements Runnable
{
    final LoginFragment$2 parent;
    LoginFragment$2$2(LoginFragment$2 parent)
    {
        this.parent = parent;
    }

    /**
     * Dismisses the progress dialog and shows a long toast with fixed text rather than a string
     * resource.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity, "Badly deactivated account error", 1).show();
    }
}
