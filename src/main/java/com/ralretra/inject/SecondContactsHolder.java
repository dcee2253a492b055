/*
 * Holds a package-visible ContactsRepository; the constructor passes the new object to the
 * application's components.inject.
 */
package com.ralretra.inject;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.ContactsRepository;

public final class SecondContactsHolder {
    private static final int[] states = {2, 3, 4, -1};
    ContactsRepository contacts;

    public SecondContactsHolder() {
        VippieApplication.getInstance().components.inject(this);
    }
}
