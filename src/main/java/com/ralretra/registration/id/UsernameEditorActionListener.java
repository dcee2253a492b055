package com.ralretra.registration.id;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the username: a phone number logs in at once, an account id moves on to the
 * password field.
 */
final class UsernameEditorActionListener
  implements TextView.OnEditorActionListener
{
    final LoginFragment fragment;
    UsernameEditorActionListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (fragment.isPhoneNumberInput()) {
            fragment.passButton.performClick();
            return true;
        }
        return false;
    }
}
