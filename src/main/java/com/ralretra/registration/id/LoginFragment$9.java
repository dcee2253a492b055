package com.ralretra.registration.id;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the password presses the login button.
 */
final class LoginFragment$9
  implements TextView.OnEditorActionListener
{
    final LoginFragment fragment;
    LoginFragment$9(LoginFragment fragment)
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
