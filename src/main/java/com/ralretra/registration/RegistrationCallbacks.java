/*
 * Declares finish, next, previous and skip navigation callbacks for registration steps.
 */
package com.ralretra.registration;

public interface RegistrationCallbacks {
    void finish();

    void next();

    void previous();

    void skip();
}
