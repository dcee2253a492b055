package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;

final class AccountLoginNotActivatedRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginNotActivatedRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * Not activated: dismisses the progress dialog and shows a long toast (1 is
     * Toast.LENGTH_LONG).
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity,
                parent.fragment.getText(R.string.registration_not_activated), 1).show();
    }
}
