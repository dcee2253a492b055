package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;

final class AccountLoginRejectedRunnable
  implements Runnable
{

    final AccountLoginCallback parent;
    AccountLoginRejectedRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * Wrong credentials: dismisses the progress dialog, then shows a long toast (1 is
     * Toast.LENGTH_LONG).
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity,
            parent.fragment.getText(R.string.registration_wrong_user_pass), 1).show();
    }
}
