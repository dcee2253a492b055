package com.ralretra.registration.id;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the password presses the login button.
 */
final class PasswordEditorActionListener
  implements TextView.OnEditorActionListener
{
    final LoginFragment fragment;
    PasswordEditorActionListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        fragment.passButton.performClick();
        return true;
    }
}
