/*
 * Number-login variant of the ID login fragment: it hides the password row, uses its own layout
 * and overrides the start and next states with 3 and 1.
 */
package com.ralretra.registration.number;

import com.ralretra.connect.R;

public class LoginFragment extends com.ralretra.registration.id.LoginFragment {
    @Override
    public final boolean shouldHidePasswordRow() {
        return true;
    }

    @Override
    public final int getStartState() {
        return 3;
    }

    @Override
    public final int getNextState() {
        return 1;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.registration_activity_id_login_number;
    }
}
