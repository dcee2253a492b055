/*
 * Lazily created single holder for the SQLite database returned by DatabaseHelper.getDatabase,
 * whose db field number lookups query.
 */
package com.ralretra.contacts.search;

import android.database.sqlite.SQLiteDatabase;

import com.ralretra.DatabaseHelper;

public class ContactsDatabase {
    /**
     * Taken once, when the single instance is built.
     */
    SQLiteDatabase db = DatabaseHelper.getDatabase();

    private ContactsDatabase() {
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC ACCESSOR
    // ///////////////////////////////////////////////////////////////////////////////////////
    private static ContactsDatabase instance;

    public static ContactsDatabase getInstance() {
        // Locking on the class keeps two threads from creating separate instances.
        synchronized (ContactsDatabase.class) {
            if (instance == null) {
                instance = new ContactsDatabase();
            }
        }
        return instance;
    }
}
