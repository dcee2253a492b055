package com.ralretra.registration.id;

import android.view.View;

/**
 * Login button. A phone number needs no password; an account id needs both fields. Invalid input
 * only shows the field errors.
 */
final class LoginButtonClickListener
  implements View.OnClickListener
{
    final LoginFragment fragment;
    LoginButtonClickListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (fragment.isUsernameValid() && (fragment.isPhoneNumberInput() || fragment.isPasswordValid())) {
            fragment.hideKeyboard();
            fragment.login(fragment.getUsernameInput(), fragment.passwordField.getText().toString());
        }
    }
}
