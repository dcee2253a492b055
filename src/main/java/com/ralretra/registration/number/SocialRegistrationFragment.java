/*
 * Registration fragment variant that requires profile details and runs outside number-update mode.
 */
package com.ralretra.registration.number;

public class SocialRegistrationFragment extends RegistrationFragment {
    @Override
    protected final boolean isProfileRequired() {
        return true;
    }

    @Override
    protected final boolean isNumberUpdateMode() {
        return false;
    }
}
