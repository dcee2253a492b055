// Stand-in for the device's contacts provider (authority com.android.contacts), which every phone has
// and Robolectric has not (its ContentResolver answers null for an unknown authority). It keeps the
// address book in an in-memory SQLite database, empty at first, and answers the queries the app makes
// on Contacts, Contacts/<id>, Data and Data/phones with the columns, selection and order asked for.
// The start command and tests install it with Robolectric.setupContentProvider(ContactsProvider.class,
// ContactsContract.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, DATA = 3, PHONES = 4;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, has_phone_number INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
