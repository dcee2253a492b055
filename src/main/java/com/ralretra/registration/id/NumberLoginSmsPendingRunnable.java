package com.ralretra.registration.id;

final class NumberLoginSmsPendingRunnable
  implements Runnable
{
    final NumberLoginCallback parent;
    NumberLoginSmsPendingRunnable(NumberLoginCallback parent)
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
