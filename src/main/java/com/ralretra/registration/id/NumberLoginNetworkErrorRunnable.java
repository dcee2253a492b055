package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;

final class NumberLoginNetworkErrorRunnable
  implements Runnable
{
    final NumberLoginCallback parent;
    NumberLoginNetworkErrorRunnable(NumberLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * Connection error while checking the number: dismisses the progress dialog and shows a long
     * toast.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity,
                parent.fragment.getText(R.string.registration_problem_with_internet_connection), 1)
                .show();
    }
}
