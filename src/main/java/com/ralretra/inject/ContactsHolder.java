/*
 * Holds a package-visible ContactsRepository field. The constructor passes the new object to the
 * application's components.inject, so the application instance must already exist.
 */
package com.ralretra.inject;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.ContactsRepository;

import java.util.HashMap;

public final class ContactsHolder {
    private static final int[] states = {2, 3, 4, -1};
    ContactsRepository contacts;
    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    public ContactsHolder() {
        VippieApplication.getInstance().components.inject(this);
    }
}
