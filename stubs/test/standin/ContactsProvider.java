// Stand-in for the device's contacts provider (authority com.android.contacts), which every phone has
// and Robolectric has not (its ContentResolver answers null for an unknown authority). It keeps the
// address book in an in-memory SQLite database, empty at first, and answers the queries the app makes
// on Contacts, Contacts/<id>, Contacts/lookup/<key>, Contacts/<id>/photo, Data, Data/phones and
// PhoneLookup with the columns, selection and order asked for. Contacts are added the way the app adds
// them (a RawContacts insert, then Data rows pointing at it), starred by a Contacts update and deleted
// with their raw contacts; each change is notified to the app's observers.
// The start command and tests install it with Robolectric.setupContentProvider(ContactsProvider.class,
// ContactsContract.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, DATA = 3, PHONES = 4, RAW_CONTACTS = 5, LOOKUP = 6,
            PHOTO = 7, PHONE_LOOKUP = 8;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, has_phone_number INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER NOT NULL,"
                + " account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL,"
                + " contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, contacts.lookup AS lookup,"
                + " contacts.display_name AS display_name FROM data JOIN contacts ON contacts._id = data.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        switch (URIS.match(uri)) {
            case CONTACT:
                query.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
                // fall through
            case CONTACTS:
                query.setTables("contacts");
                break;
            case LOOKUP:
                query.setTables("contacts");
                query.appendWhere("lookup = ");
                query.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case PHOTO:
                query.setTables("data_view");
                query.appendWhere("contact_id = " + Long.parseLong(uri.getPathSegments().get(1)) + " AND mimetype = ");
                query.appendWhereEscapeString(Photo.CONTENT_ITEM_TYPE);
                break;
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection, sortOrder);
            case PHONES:
                query.appendWhere("mimetype = ");
                query.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
                // fall through
            case DATA:
                query.setTables("data_view");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The phone rows whose number is the same phone number as the one looked up. */
    private Cursor phoneLookup(String number, String[] projection, String sortOrder) {
        List<String> ids = new ArrayList<>();
        Cursor phones = db.query("data", new String[] {"_id", "data1"}, "mimetype = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE}, null, null, null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                ids.add(phones.getString(0));
            }
        }
        phones.close();
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        return db.query("data_view", projection, "_id IN (" + in + ")", ids.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * A raw contact makes a new contact of its own; a Data row goes to the contact of its raw contact, and
     * its name or phone number shows on that contact.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        switch (URIS.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues contact = new ContentValues();
                contact.putNull("display_name");
                long contactId = db.insert("contacts", null, contact);
                contact.put("lookup", String.valueOf(contactId));
                db.update("contacts", contact, "_id = ?", new String[] {String.valueOf(contactId)});
                ContentValues raw = new ContentValues(values);
                raw.put("contact_id", contactId);
                result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insert("raw_contacts", null, raw));
                break;
            }
            case DATA: {
                String rawId = values.getAsString("raw_contact_id");
                Cursor raw = db.query("raw_contacts", new String[] {"contact_id"}, "_id = ?", new String[] {rawId},
                        null, null, null);
                if (!raw.moveToFirst()) {
                    raw.close();
                    throw new IllegalArgumentException("No raw contact " + rawId);
                }
                String contactId = raw.getString(0);
                raw.close();
                ContentValues row = new ContentValues(values);
                row.put("contact_id", contactId);
                long id = db.insert("data", null, row);
                ContentValues contact = new ContentValues();
                String mimetype = values.getAsString("mimetype");
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && values.getAsString("data1") != null) {
                    contact.put("display_name", values.getAsString("data1"));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.put("has_phone_number", 1);
                }
                if (contact.size() > 0) {
                    db.update("contacts", contact, "_id = ?", new String[] {contactId});
                }
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange();
        return result;
    }

    /** Raw contacts go with their Data rows, and a contact goes with its last raw contact. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String match = selection == null ? "1" : selection;
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + match + ")", selectionArgs);
        int count = db.delete("raw_contacts", selection, selectionArgs);
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.update("contacts", values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
