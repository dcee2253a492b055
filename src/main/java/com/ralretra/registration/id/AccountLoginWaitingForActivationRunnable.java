package com.ralretra.registration.id;

final class AccountLoginWaitingForActivationRunnable
  implements Runnable
{

  final AccountLoginCallback parent;
  AccountLoginWaitingForActivationRunnable(AccountLoginCallback parent)
  {
    this.parent = parent;
  }

  /**
   * Waiting for activation only dismisses the progress dialog, with no message.
   */
  @Override
  public final void run()
  {
    parent.fragment.dismissProgress();
  }
}
