package com.ralretra.registration.id;

import android.view.View;

import com.ralretra.registration.BaseRegistrationFragment;

/**
 * "Password lost" link: opens a mail to support.
 */
final class LoginFragment$8
  implements View.OnClickListener
{
    final LoginFragment fragment;
    LoginFragment$8(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        BaseRegistrationFragment.contactSupport(fragment.activity);
    }
}
