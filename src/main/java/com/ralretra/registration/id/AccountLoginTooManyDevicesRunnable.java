package com.ralretra.registration.id;

import android.widget.Toast;

import com.ralretra.connect.R;

final class AccountLoginTooManyDevicesRunnable
  implements Runnable
{
    final AccountLoginCallback parent;
    AccountLoginTooManyDevicesRunnable(AccountLoginCallback parent)
    {
        this.parent = parent;
    }

    /**
     * Too many devices: the message is formatted with the app name from the mjsip resources and
     * shown as a long toast.
     */
    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();
        Toast.makeText(parent.fragment.activity,
                parent.fragment.getString(R.string.registration_too_many_devices,
                        parent.fragment.getString(com.ralretra.mjsip.R.string.app_name)), 1)
                .show();
    }
}
