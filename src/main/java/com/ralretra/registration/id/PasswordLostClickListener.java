package com.ralretra.registration.id;

import android.view.View;

import com.ralretra.registration.BaseRegistrationFragment;

/**
 * "Password lost" link: opens a mail to support.
 */
final class PasswordLostClickListener
  implements View.OnClickListener
{
    final LoginFragment fragment;
    PasswordLostClickListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        BaseRegistrationFragment.contactSupport(fragment.activity);
    }
}
