/*
 * Hands the system the binder of one lazily created contacts authenticator when bound with the
 * authenticator action, and offers a static account lookup that passes straight to that
 * authenticator class.
 */
package com.ralretra.contacts.auth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service exposing the contacts account authenticator to the system.
 */
public class AccountAuthenticatorService extends Service {

    private static ContactsAccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(final Intent intent) {

        IBinder ret = null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            // The field is static, so the first bound instance supplies the context that every
            // later bind keeps using.
            if (authenticator == null) {
                authenticator = new ContactsAccountAuthenticator(this);
            }
            ret = authenticator.getIBinder();
        }
        return ret;
    }

    public static Boolean hasAccount(final Context context, final String username) {
        return ContactsAccountAuthenticator.hasAccount(context, username);
    }

}
