/*
 * Reads and writes the saved login username and password through a PreferencesStore that it gets
 * by injecting itself in the constructor, so DaggerInjector must be started before an AuthStorage
 * is created.
 */
package com.norvavo.android.auth;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.util.PreferencesStore;

public class AuthStorage {
    PreferencesStore preferencesStore;

    public AuthStorage() {
        DaggerInjector.get().inject(this);
    }

    public void setAuth(CharSequence username, CharSequence password) {
        // A null or empty username is ignored and leaves the stored credentials unchanged; the
        // password is not checked.
        if (username == null || username.length() == 0) return;
        preferencesStore.putUsernameAndPassword(username, password);
    }

    public String getUsername() {
        return preferencesStore.getUsername();
    }

    public String getPassword() {
        return preferencesStore.getPassword();
    }

    public void clean() {
        preferencesStore.cleanUsernameAndPassword();
    }
}
