package com.ralretra.registration.id;

final class LoginFragment$10$2
  implements Runnable
{

  final LoginFragment$10 parent;
  LoginFragment$10$2(LoginFragment$10 parent)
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
