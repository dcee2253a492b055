package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;

final class AccountLoginNetworkErrorRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginNetworkErrorRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * Connection error: dismisses the progress dialog and shows a long toast (1 is
     * Toast.LENGTH_LONG).
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity,
                parent.fragment.getText(R.string.registration_problem_with_internet_connection), 1).show();
    }
}
