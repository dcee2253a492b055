/*
 * Keeps SIP data (login, number, default number) for contacts in a local "contacts" table keyed by
 * a contact key, and merges it into contacts that a subclass supplies. Subclasses provide the
 * content URI, the id/key mapping, number lookup and the initial cache contents. This class adds a
 * lazily loaded cache on top: fillCache fills it first, then each table row patches its contact.
 * Both saveContact and the registered content observer invalidate the cache and notify listeners,
 * so the next getAllContacts reloads everything. Lookups by id or address fall back to direct
 * queries when the cache has no hit.
 */
package com.ralretra.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ralretra.DatabaseHelper;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.StringUtils;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ContactsRepository implements ContactsManager {
    /**
     * Column order matters: loadCache reads the key at index 0, and fillContact reads indices 1 to
     * 3 by position.
     */
    private static final String[] PROJECTION = {
        "key", "sip_login", "sip_number", "defoult_number"
    };

    private static ContactsRepository instance;

    /**
     * A copy-on-write set lets a listener add or remove itself during onContactsChanged without
     * breaking the iteration.
     */
    private CopyOnWriteArraySet<ContactsChangeListener> listeners = new CopyOnWriteArraySet<ContactsChangeListener>();
    protected ContentResolver resolver;
    private SQLiteDatabase database;
    private ContactsCache cache = new ContactsCache();
    private ContactsContentObserver observer;

    protected ContactsRepository() {
        // Setup happens only while the static instance is null; otherwise resolver, observer and
        // database stay unset.
        if (instance == null) {
            this.resolver = VippieApplication.getAppContentResolver();
            this.observer = new ContactsContentObserver();
            // Passing true also reports changes to URIs below the content URI, such as a single
            // contact's URI.
            this.resolver.registerContentObserver(getContentUri(), true, observer);

            this.database = DatabaseHelper.getDatabase();
            invalidateCache();
        }
    }

    public final void addListener(ContactsChangeListener listener) {
        this.listeners.add(listener);
    }

    public final void removeListener(ContactsChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Writes the contact's SIP data, or removes its row when it has no SipUri. Nothing happens
     * when getKeyById gives no key.
     */
    public final void saveContact(Contact contact) {
        String key = getKeyById(contact.getId());
        if (key == null) {
            return;
        }

        Cursor cursor = this.database.query(true, "contacts", new String[] {
            "key"
        }, "key LIKE ?", new String[] {
            key
        }, null, null, null, null);
        // The existence check decides between update, insert and delete below.
        boolean exists = cursor.moveToFirst();
        cursor.close();

        boolean changed = true;
        SipUri sipUri = contact.getSipUri();
        String sipNumber = sipUri != null ? sipUri.getDisplayString() : null;
        String defaultNumber = contact.defaultNumber;

        // Example: a contact with no SipUri and no stored row leaves changed false, so the cache
        // is kept and no listener is called.
        if (sipUri == null) {
            if (exists) {
                deleteContact(key);
            } else {
                changed = false;
            }
        } else if (exists) {
            ContentValues values = new ContentValues();
            if (sipNumber != null) {
                values.put("sip_number", sipNumber);
            }
            // defaultNumber is written even when null, which clears the stored value.
            values.put("defoult_number", defaultNumber);
            this.database.update("contacts", values, "key LIKE ?", new String[] {
                key
            });
        } else {
            ContentValues values = new ContentValues();
            values.put("key", key);
            if (sipNumber != null) {
                values.put("sip_number", sipNumber);
            }
            values.put("defoult_number", defaultNumber);
            this.database.insert("contacts", null, values);
        }

        // Invalidating before notifying means a listener that calls getAllContacts sees the new
        // data.
        if (changed) {
            invalidateCache();
            notifyListeners();
        }
    }

    public final Intent createEditIntent(Contact contact) {
        // Example: for id 42 the URI is the content URI with "/42" appended.
        Uri uri = ContentUris.withAppendedId(getContentUri(), contact.getId());
        return new Intent(Intent.ACTION_EDIT, uri);
    }

    public final Intent createInsertIntent() {
        return new Intent(Intent.ACTION_INSERT, getContentUri());
    }

    public final Intent createPickIntent() {
        return new Intent(Intent.ACTION_PICK, getContentUri());
    }

    public final Contact getOwnContact() {
        return findContactById(getOwnerId(), true);
    }

    /**
     * Synchronized, so concurrent callers do not fill the same cache twice. The subclass fills the
     * cache first, so contactsByKey and contactsById can resolve each stored row.
     */
    private synchronized void loadCache() {
        if (!this.cache.loaded) {
            Log.i("ContactsRepository: Caching contacts...");

            long start = System.currentTimeMillis();
            fillCache(this.cache);

            ContactsCache cache = this.cache;
            Cursor cursor = this.database.query(true, "contacts", PROJECTION,
                null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                String key = cursor.getString(0);

                // The id comes from contactsByKey when possible; otherwise lookupContactId
                // resolves it. A negative result makes fillContact delete the row.
                long id = -1;
                if (cache.contactsByKey != null) {
                    Contact contact = cache.contactsByKey.get(key);
                    if (contact != null) {
                        id = contact.getId();
                    }
                }
                if (id < 0) {
                    id = lookupContactId(key);
                }

                // This may be null when the id has no cached contact; fillContact then leaves it
                // unchanged.
                Contact contact = cache.contactsById.get(id);
                fillContact(cursor, key, id, contact);
            }
            cursor.close();
            // loaded is set only after every row has been applied, so findContactById does not
            // read a partly filled cache.
            this.cache.loaded = true;

            Log.i("ContactsRepository: Caching contacts took: "
                + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Clearing the maps forces loadCache to rebuild on the next getAllContacts, and makes
     * findContactById and findContactByAddress skip the cache until then.
     */
    public final synchronized void invalidateCache() {
        this.cache.loaded = false;
        this.cache.contactsById = null;
        this.cache.contactsByKey = null;
        this.cache.contacts = new Contact[0];
        this.cache.contactsByNumber = null;
    }

    /**
     * Returns the cache's own array, not a copy.
     */
    public final Contact[] getAllContacts() {
        loadCache();
        return this.cache.contacts;
    }

    @Override
    public final Contact findContactById(long id, boolean useCache) {
        Contact contact = null;
        // The cache is used only when the caller asks for it and it is fully loaded.
        if (useCache && this.cache.loaded) {
            Map<Long, Contact> contactsById = this.cache.contactsById;
            if (contactsById != null) {
                contact = contactsById.get(id);
            }
        }
        // On a cache miss with a valid id, a fresh contact is built from the subclass and then
        // given SIP data from its table row, if one exists. It stays null when the id has no key
        // or is negative.
        if (contact == null && (id >= 0)) {
            String key = getKeyById(id);
            if (key != null) {
                contact = createContact(id, null);

                Cursor cursor = this.database.query(true, "contacts", PROJECTION,
                    "key LIKE ?", new String[] {
                        key
                }, null, null, null, null);

                if (cursor.moveToFirst()) {
                    fillContact(cursor, key, id >= 0 ? id : lookupContactId(key), contact);
                }

                cursor.close();
            }
        }
        return contact;
    }

    @Override
    public final Contact findContactByAddress(String address, boolean useCache) {

        Contact contact = null;
        if (this.cache.contactsByNumber != null) {
            contact = this.cache.contactsByNumber.get(address);
        }

        if (contact == null) {
            String key = null;

            // Also matches a stored number that carries a leading "+". Example: address "4912345"
            // finds sip_number "+4912345".
            Cursor cursor = this.database.query(
                true,
                "contacts",
                new String[] {
                    "key"
                }, "sip_login LIKE ? OR sip_number LIKE ? OR sip_number LIKE ?", new String[] {
                    address, address, "+" + address
                }, null, null, null, null);

            if (cursor.moveToFirst()) {
                key = cursor.getString(0);
            }
            cursor.close();

            // entry kind: -1 when found locally or the lookup failed, 1 when found by number, 6 otherwise
            int kind = 1;
            if (key == null) {
                try {
                    key = lookupKeyByNumber(address);
                    if (key == null) {
                        try {
                            if (this.cache.keyByNumber != null) {
                                key = this.cache.keyByNumber.get(address);
                            } else {
                                key = null;
                            }
                            kind = 6;
                        } catch (Exception ex) {
                            Log.e(ex);
                        }
                    }
                } catch (Exception ex) {
                    kind = -1;
                    Log.e(ex);
                }
            } else {
                kind = -1;
            }

            // A key from any source is turned into a full contact by id.
            if (key != null) {
                long id = lookupContactId(key);
                contact = (PhoneContact) findContactById(id, useCache);
            }

            // Without a match, a placeholder contact is returned. It holds one entry for the
            // address unless the address is blank.
            if (contact == null) {
                contact = new PhoneContact();
                if (!StringUtils.isBlank(address)) {
                    PhoneContact.addEntry((PhoneContact) contact, address, kind);
                }
            }

            // The result is memoized only while contactsByNumber exists; invalidateCache sets it
            // to null.
            if (this.cache.contactsByNumber != null) {
                this.cache.contactsByNumber.put(address, contact);
            }
        }

        return contact;
    }

    /**
     * Only a non-negative id with a non-null contact copies the row's SIP fields.
     */
    private Contact fillContact(Cursor cursor, String key, long id, Contact contact) {
        if (id >= 0) {
            if (contact != null) {
                String sipLogin = cursor.getString(1);
                String sipNumber = cursor.getString(2);
                String defaultNumber = cursor.getString(3);

                // A non-empty sip_number wins over sip_login. Example: sip_number "" and sip_login
                // "alice" parse "alice".
                contact.setSipUri(SipUri.parse(!isEmpty(sipNumber) ? sipNumber : sipLogin));
                // A null or empty stored default number becomes "".
                if (isEmpty(defaultNumber)) {
                    contact.setDefaultNumber("");
                } else {
                    contact.setDefaultNumber(defaultNumber);
                }
            }
        } else {
            // no matching contact: remove its row from db
            deleteContact(key);
        }
        return contact;
    }

    private void deleteContact(String key) {
        this.database.delete("contacts", "key LIKE ?",
            new String[] {
                key
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Called after the cache is invalidated, so listeners reload fresh data.
     */
    protected void notifyListeners() {
        for (ContactsChangeListener listener : this.listeners) {
            listener.onContactsChanged();
        }
    }

    public abstract int setStarred(Contact contact, boolean starred);

    protected abstract long lookupContactId(String key);

    public abstract Bitmap loadPhoto(Contact.Entry entry, BitmapCallbacks.BitmapCallback<Contact.Entry> callback);

    public abstract Bitmap loadContactPhoto(Contact contact, BitmapCallbacks.BitmapCallback<Contact> callback);

    protected abstract Contact createContact(long id, Contact contact);

    protected abstract String getKeyById(long id);

    protected abstract void fillCache(ContactsCache cache);

    protected abstract String lookupKeyByNumber(String address);

    protected abstract Uri getContentUri();

    public abstract long getOwnerId();

    /**
     * Shared storage for loadCache, which fillCache fills. Each field is read directly by this
     * class.
     */
    protected static final class ContactsCache {
        /**
         * Set only once loadCache has applied every table row; cleared by invalidateCache.
         */
        public boolean loaded;
        public Contact[] contacts;
        public Map<Long, Contact> contactsById;
        public Map<String, Contact> contactsByKey;
        public Map<String, String> keyByNumber;
        public Map<String, Contact> contactsByNumber;
    }

    /**
     * Any content change under the content URI invalidates the cache and tells listeners.
     */
    private final class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver() {
            // With no Handler, onChange is not posted to the main thread, so listeners may be
            // called off the UI thread.
            super(null);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i("ContactsContentObserver.onChange()");

            invalidateCache();
            notifyListeners();
        }
    }
}
