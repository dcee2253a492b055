package com.ralretra.registration.id;

import android.view.View;

/**
 * Username focus: the first focus opens the login form; leaving the field picks the country that
 * a typed international number starts with.
 */
final class UsernameFocusListener
  implements View.OnFocusChangeListener
{
    final LoginFragment fragment;
    UsernameFocusListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus) {
            fragment.advanceState();
        } else {
            fragment.selectCountryFromUsername();
        }
    }
}
