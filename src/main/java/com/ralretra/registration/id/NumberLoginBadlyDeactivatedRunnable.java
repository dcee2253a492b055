package com.ralretra.registration.id;

import android.widget.Toast;

final class NumberLoginBadlyDeactivatedRunnable
  implements Runnable
{
    final NumberLoginCallback parent;
    NumberLoginBadlyDeactivatedRunnable(NumberLoginCallback parent)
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
