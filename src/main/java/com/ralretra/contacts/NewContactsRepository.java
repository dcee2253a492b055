/*
 * Reads the Android contacts provider to build the app's contact cache, map lookup keys, ids and
 * numbers to contacts, change starred state, delete contacts, and load contact photos. fillCache
 * first reads every contact, sorted by display name, into the cache's array and maps. It then adds
 * phone entries, SIP entries and IM entries to those contacts, and each of these passes finds its
 * contact through contactsById, so that map must be filled first. Photos come from two BitmapCache
 * instances: one keyed by Contact and one keyed by Contact.Entry, each built from its own array of
 * loaders. notifyListeners empties the Contact-keyed cache before passing the notification on, so
 * photos are loaded again after contacts change.
 */
package com.ralretra.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.util.BitmapCache;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.StreamUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NewContactsRepository extends ContactsRepository {

    /**
     * Photo cache keyed by Contact, built from the app avatar file loader and the system contact
     * photo loader.
     */
    private final BitmapCache<Contact> avatarCache;
    /**
     * Photo cache keyed by Contact.Entry, used by loadPhoto for a single number or address.
     */
    private final BitmapCache<Contact.Entry> phoneAvatarCache;

    public NewContactsRepository() {
        Log.d("NewContactsRepository instance");

        // The loaders are listed in the order they are passed to BitmapCache: the app avatar file
        // comes before the system photo.
        BitmapCache.BitmapLoader[] loaders = {new PhoneListAvatarLoader(), new IdPhotoLoader(),};
        avatarCache = new BitmapCache<Contact>(loaders);

        BitmapCache.BitmapLoader[] phoneLoaders = {new AvatarFileLoader(), new ContactPhotoLoader(),};
        phoneAvatarCache = new BitmapCache<Contact.Entry>(phoneLoaders);
    }

    @Override
    public Uri getContentUri() {
        return Contacts.CONTENT_URI;
    }

    /**
     * Resolves a lookup key through CONTENT_LOOKUP_URI and returns the first row's _ID, or -1 when
     * the query throws, returns no cursor or returns no rows.
     */
    @Override
    protected long lookupContactId(String key) {
        Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, key);
        Cursor c = null;
        try {
            c = resolver.query(lookupUri, new String[]{Contacts._ID}, null, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(e);
        }

        long ret = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getLong(0);
            }
            c.close();
        }
        return ret;
    }

    @Override
    protected String getKeyById(final long id) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        Cursor cur = resolver.query(contactUri, new String[]{Contacts.LOOKUP_KEY}, null, null, null);
        String key = null;
        if (cur.moveToFirst()) {
            key = cur.getString(0);
        }
        cur.close();
        return key;
    }

    @Override
    protected Contact createContact(final long id, Contact contact) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        Cursor c = resolver.query(uri, new String[]{Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER}, null, null, null);

        if (c.moveToFirst()) {
            contact = new PhoneContact();
            ((PhoneContact) contact).setId(id);
            ((PhoneContact) contact).setName(c.getString(0));
            int hasPhoneNumber = c.getInt(1);
            // Phone rows are queried only when HAS_PHONE_NUMBER is nonzero. They are sorted by
            // type, and each type goes through mapPhoneType before it is stored.
            if (hasPhoneNumber != 0) {
                Cursor phones = VippieApplication.getAppContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE}, Phone.CONTACT_ID + " = " + id, null, Phone.TYPE);
                while (phones.moveToNext()) {
                    String number = phones.getString(0);
                    int type = mapPhoneType(phones.getInt(1));
                    PhoneContact.addEntry((PhoneContact) contact, number, type);
                }
                phones.close();
            }

        }
        c.close();
        return contact;
    }

    /**
     * Loads the photo of a contact through the avatar cache.
     *
     * @return the cached or loaded photo; null for a missing contact. May be null.
     */
    @Override
    public Bitmap loadContactPhoto(final Contact contact, final BitmapCallbacks.BitmapCallback<Contact> callback) {
        // An id of -1, the value lookupContactId returns when nothing is found, is treated the
        // same as a missing contact.
        if (contact == null || contact.getId() == -1L) {
            return null;
        }
        return avatarCache.fetchBitmap(contact, callback);
    }

    @Override
    public Bitmap loadPhoto(final Contact.Entry entry, final BitmapCallbacks.BitmapCallback<Contact.Entry> callback) {
        if (entry == null) {
            return null;
        }

        return phoneAvatarCache.fetchBitmap(entry, callback);
    }

    @Override
    public String lookupKeyByNumber(String pn) {
        String key = null;

        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pn));
        Cursor cur = resolver.query(contactUri, new String[]{PhoneLookup.LOOKUP_KEY}, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                key = cur.getString(0);
            }
            cur.close();
        }
        return key;
    }

    /**
     * Maps provider phone types to the app's codes: home gives 2, mobile 3, work 4, and other or
     * any unknown type gives -1. The SIP pass also uses -1, and the IM pass uses 6.
     */
    private static int mapPhoneType(final int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return 2;
            case Phone.TYPE_MOBILE:
                return 3;
            case Phone.TYPE_WORK:
                return 4;
            case Phone.TYPE_OTHER:
            default:
                return -1;
        }
    }

    @Override
    protected void fillCache(ContactsCache cache) {
        PhoneContact c = null;

        String cols[] = new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.STARRED,};
        // Sorting on UPPER(name) with localized collation makes the contacts array
        // case-insensitive and ordered by the device locale.
        Cursor cur = resolver.query(Contacts.CONTENT_URI, cols, null, null, "UPPER(" + Contacts.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");

        // Both maps are sized at twice the row count to avoid rehashing while they fill; for
        // example, 50 contacts give an initial capacity of 100.
        cache.contactsById = new HashMap<Long, Contact>(cur.getCount() * 2);
        cache.contactsByKey = new HashMap<String, Contact>(cur.getCount() * 2);
        cache.contacts = new Contact[cur.getCount()];

        int idx = 0;
        while (cur.moveToNext()) {
            PhoneContact contact = new PhoneContact();
            contact.setId(cur.getLong(0));
            contact.setName(cur.getString(1));

            contact.starred = cur.getInt(3) > 0;
            String key = cur.getString(2);

            cache.contacts[idx] = contact;
            cache.contactsByKey.put(key, contact);
            cache.contactsById.put(contact.getId(), contact);

            idx++;
        }
        cur.close();

        // Phone rows are sorted by contact id, so rows for the same contact arrive together. The
        // current contact is looked up again only when the id changes.
        cur = resolver.query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE}, null, null, Phone.CONTACT_ID + ", " + Phone.TYPE);
        while (cur.moveToNext()) {
            long id = cur.getLong(0);
            if (c == null || c.getId() != id) {
                c = (PhoneContact) cache.contactsById.get(id);
            }
            // Phone rows whose contact id is not in contactsById are skipped.
            if (c != null) {
                int type = cur.getInt(2);
                String n = cur.getString(1);
                type = mapPhoneType(type);
                // Numbers that StringUtils.isNull flags are not added as entries.
                if (!StringUtils.isNull(n)) {
                    PhoneContact.addEntry(c, n, type);
                }
            }
        }
        cur.close();

        // SIP entries are added before IM entries, so they come after the phone numbers in each
        // contact's entry list.
        loadSipProtocols(cache);
        loadImHandles(cache);

        // contactsByNumber always starts empty after a rebuild.
        cache.contactsByNumber = new HashMap<>();
    }

    /**
     * Adds IM rows whose custom protocol contains the app title as entries of type 6. Each handle
     * is also recorded in keyByNumber, mapped to its contact's lookup key.
     */
    private void loadImHandles(ContactsCache cache) {
        Cursor cur = null;
        PhoneContact c = null;

        String data = String.format(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + " LIKE ?");
        // The app title is wrapped in % on both sides, so LIKE matches it anywhere in the protocol
        // text.
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "%" + DeviceInfo.appTitle + "%"};

        try {
            cur = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                    ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.Data.LOOKUP_KEY}, data, selectionArgs,
                    ContactsContract.Data.CONTACT_ID);

            // keyByNumber is replaced only after the query succeeds. If the query fails, the
            // previous map is left in place.
            cache.keyByNumber = new HashMap<String, String>(cur.getCount());

            while (cur.moveToNext()) {
                long id = cur.getLong(0);

                if (c == null || c.getId() != id) {
                    c = (PhoneContact) cache.contactsById.get(id);
                }

                if (c != null) {

                    // save the IM handle as an entry of type 6
                    String imHandle = cur.getString(1);

                    Log.e("NewContacts " + imHandle);

                    PhoneContact.addEntry(c, imHandle, 6);

                    String lookupKey = cur.getString(2);
                    cache.keyByNumber.put(imHandle, lookupKey);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Adds the DATA1 value of each IM row whose DATA5 equals "7" as an entry of type -1. Rows are
     * walked in contact-id order, as in the phone pass.
     */
    private void loadSipProtocols(ContactsCache cache) {
        Cursor cur = null;
        PhoneContact c = null;

        String data = String.format(Data.MIMETYPE + " = ? AND " + Data.DATA5 + " = ?");
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "7"};
        try {
            cur = resolver.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID, Data.DATA1, Data.DATA5}, data, selectionArgs, Data.CONTACT_ID + ", " + Data.DATA5);

            while (cur.moveToNext()) {
                long id = cur.getLong(0);

                if (c == null || c.getId() != id) {
                    c = (PhoneContact) cache.contactsById.get(id);
                }

                if (c != null) {
                    String n = cur.getString(1);
                    cur.getInt(2);

                    PhoneContact.addEntry(c, n, -1);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    @Override
    public long getOwnerId() {
        Cursor cur = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, null);
        try {
            cur.moveToLast();
            return cur.getLong(0);
        } finally {
            cur.close();
        }
    }

    @Override
    public boolean deleteFromPhoneBook(Contact contact) {
        boolean canAdd = true;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        String[] selArgs = new String[]{String.valueOf(contact.getId())};

        ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts.CONTACT_ID + "=?", selArgs).build());

        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (final RemoteException e) {
            Log.w("Error while deleting", e);
            canAdd = false;
        } catch (final OperationApplicationException e) {
            Log.w("Error while deleting", e);
            canAdd = false;
        }

        return canAdd;
    }

    @Override
    public String getInsertExtraKey(String key) {
        if ("intent_insert_name".equals(key)) {
            return ContactsContract.Intents.Insert.NAME;
        } else if ("intent_insert_email".equals(key)) {
            return ContactsContract.Intents.Insert.EMAIL;
        } else if ("intent_insert_phone".equals(key)) {
            return ContactsContract.Intents.Insert.PHONE;
        } else if ("intent_insert_im_protocol".equals(key)) {
            return ContactsContract.Intents.Insert.IM_PROTOCOL;
        } else if ("intent_insert_im_handle".equals(key)) {
            return ContactsContract.Intents.Insert.IM_HANDLE;
        }

        throw new IllegalArgumentException();
    }

    @Override
    protected void notifyListeners() {
        // The clear runs while holding the cache map's lock, so it does not overlap other code
        // that synchronizes on the same map. Only the Contact-keyed cache is emptied.
        synchronized (avatarCache.cache) {
            avatarCache.cache.clear();
        }

        super.notifyListeners();
    }

    @Override
    public boolean evictAvatar(String login) {
        // Returns the result of removing login from the avatar cache.
        return avatarCache.removeByNumber(login);
    }

    @Override
    public int setStarred(Contact registeredContact, boolean starred) {
        ContentValues values = new ContentValues();

        values.put(Contacts.STARRED, starred ? 1 : 0);

        String where = Contacts._ID + "=?";
        String[] params = new String[]{registeredContact.getId() + ""};

        return resolver.update(Contacts.CONTENT_URI, values, where, params);
    }

    /**
     * Throws FileNotFoundException before any decoding starts if the file cannot be opened.
     */
    private static Bitmap decodeFile(String path) throws FileNotFoundException {
        return decodeAndClose(new BufferedInputStream(new FileInputStream(path)));
    }

    /**
     * Returns whatever BitmapFactory decodes, which is null for data it cannot decode. The stream
     * is closed in every case.
     */
    private static Bitmap decodeAndClose(InputStream in) {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Loads the system photo stored for the contact's id, and returns null when the provider has
     * no photo stream for it.
     */
    private static final class IdPhotoLoader implements BitmapCache.BitmapLoader {

        @Override
        public Bitmap loadBitmap(Object i) {
            final Contact contact = (Contact) i;
            final long id = contact.getId();

            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);

            InputStream is = Contacts.openContactPhotoInputStream(VippieApplication.getAppContentResolver(), contactUri);
            if (is != null) {
                return decodeAndClose(is);
            }
            return null;
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

    }

    /**
     * Chooses one number from the contact's entries with findVippieNumberInList, then decodes the
     * avatar file that AvatarManager reports for that number.
     */
    private static final class PhoneListAvatarLoader implements BitmapCache.BitmapLoader {

        @Override
        public Bitmap loadBitmap(Object i) {
            return loadFromPhones((Contact) i);
        }

        private static Bitmap loadFromPhones(Contact contact) {
            Bitmap bitmap = null;

            AvatarManager avatarManager = VippieApplication.getInstance().sipManager.getAvatarManager();

            List<Contact.Entry> entries = contact.getEntries();
            if (entries != null) {
                String path = avatarManager.getAvatarPath(VippieApplication.getInstance().sipManager.getContactsManager().findVippieNumberInList(entries));

                // The avatar manager's text "null" means there is no avatar file. A file that
                // cannot be opened is logged and gives a null bitmap.
                if (!"null".equals(path)) {
                    try {
                        bitmap = decodeFile(path);
                    } catch (FileNotFoundException e) {
                        Log.e("MessagesThreadsListAdapter: error reading file from path: " + path, e);
                    }
                }
            }
            return bitmap;
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

    }

    /**
     * Normalizes the user part of the entry's URI, maps it to a login with getVippieNumber, and
     * decodes that login's avatar file. This is the only loader here that reports itself as not
     * cacheable.
     */
    private final class AvatarFileLoader implements BitmapCache.BitmapLoader {

        @Override
        public Bitmap loadBitmap(Object i) {
            return loadAvatarFile((Contact.Entry) i);
        }

        private Bitmap loadAvatarFile(Contact.Entry phone) {
            Bitmap bitmap = null;

            Log.d(String.format("AvatarManagerImageLoader load for phone: %s", phone.uri));

            AvatarManager avatarManager = VippieApplication.getInstance().sipManager.getAvatarManager();

            String normalizedNumber = SipContactsSyncManager.normalizeNumber(phone.uri.user);

            String vippieNumber = VippieApplication.getInstance().sipManager.getContactsManager().getVippieNumber(normalizedNumber);

            Log.d(String.format("AvatarManagerImageLoader login:%s for normalized phone:%s", vippieNumber, normalizedNumber));

            // A null login gives a null bitmap without checking for any file.
            if (vippieNumber != null) {

                String path = avatarManager.getAvatarPath(vippieNumber);
                Log.d(String.format("AvatarManagerImageLoader load login:%s file:%s phone:%s", vippieNumber, path, phone));

                if (!"null".equals(path)) {
                    try {
                        bitmap = decodeFile(path);
                    } catch (FileNotFoundException e) {
                        Log.e("MessagesThreadsListAdapter: error reading file from path: " + path, e);
                    }
                }
            }
            return bitmap;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Finds a contact by the user part of the entry's URI with findContactByAddress, then reads
     * that contact's system photo. It is an inner class because it calls that instance method of
     * the repository.
     */
    final class ContactPhotoLoader implements BitmapCache.BitmapLoader {

        @Override
        public Bitmap loadBitmap(Object i) {
            final Contact.Entry number = (Contact.Entry) i;

            String phone = number.uri.user;

            final Contact contact = findContactByAddress(phone, true);

            if (contact != null) {
                final long id = contact.getId();
                final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                final InputStream is = Contacts.openContactPhotoInputStream(VippieApplication.getAppContentResolver(), uri);
                if (is != null) {
                    return decodeAndClose(is);
                }
            }
            return null;
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

    }

}
