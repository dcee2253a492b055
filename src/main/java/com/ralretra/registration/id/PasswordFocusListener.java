package com.ralretra.registration.id;

import android.view.View;

/**
 * Password focus opens the login form like the username field does.
 */
final class PasswordFocusListener
  implements View.OnFocusChangeListener
{
    final LoginFragment fragment;
    PasswordFocusListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus) {
            fragment.advanceState();
        }
    }
}
