/*
 * Stores and queries SIP call history in a local "calllog" table and copies some calls into the
 * Android system call log. Writes (addCall, addEntry and the removals) go through the app content
 * resolver at CallsLogImplProvider.CALLS_URI and then call every registered listener on the
 * calling thread. Most reads query the SQLite database from DatabaseHelper directly and map each
 * row with readEntry. Every list query orders by the date text descending, which is newest first
 * because dates are stored as "yyyy-MM-dd HH:mm:ss". Callers share one instance obtained through
 * getInstance.
 */
package com.ralretra.recents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.ralretra.DatabaseHelper;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class CallLogImpl implements CallsLogDao {

    /**
     * Created lazily; only getInstance assigns it, and only while holding the lock on the class.
     */
    private static CallLogImpl instance;
    /**
     * The column order is fixed. readEntry reads id, number, type, duration, date and display_name
     * by indexes 0 to 5, so reordering this array breaks every mapped result.
     */
    private static final String[] PROJECTION = new String[] {
            "id",
            "number",
            "type",
            "duration",
            "date",
            "display_name"
    };

    /**
     * Writes dates zero-padded with the largest unit first. Sorting the text therefore sorts by
     * time, and a "yyyy-MM-dd" prefix selects one day, which findIdsByNumberAndDate relies on.
     */
    private final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm:ss");

    /**
     * Filled by addListener. notifyListeners calls these in registration order on whichever thread
     * made the change.
     */
    private List<CallsLogListener> listeners;
    /**
     * Used for the read queries; inserts and deletes go through the content resolver instead.
     */
    private SQLiteDatabase database;

    private CallLogImpl() {
        super();
        database = DatabaseHelper.getDatabase();

        listeners = new LinkedList<CallsLogDao.CallsLogListener>();
    }

    /**
     * Holding the class lock means concurrent first calls still build only one instance. The
     * database handle is taken when that instance is built.
     */
    public static CallsLogDao getInstance() {
        synchronized (CallLogImpl.class) {
            if (instance == null) {
                instance = new CallLogImpl();
            }
        }
        return instance;
    }

    @Override
    public void addListener(CallsLogListener listener) {
        // The same listener added twice receives onChanged twice per change. removeListener drops
        // only one occurrence.
        listeners.add(listener);
    }

    @Override
    public void removeListener(CallsLogListener listener) {
        listeners.remove(listener);
    }

    /**
     * Normalises the address, inserts one row into the app call log, may copy the call into the
     * system call log, and then notifies listeners. Example: user "int0123" with country code "44"
     * is stored as number "int44123".
     */
    @Override
    public void addCall(SipUri uri, int type, int duration, Date date) {
        ContentValues values = new ContentValues();
        SipSettings settings = VippieApplication.getSettings();
        String user = uri.user;
        String displayName = uri.displayName;
        // A leading "int" is stripped from displayName. A leading "int0" in user becomes "int"
        // followed by the settings country code.
        if (displayName.startsWith("int")) {
            displayName = displayName.replaceFirst("int", "");
        }
        if (user.startsWith("int0")) {
            user = user.replaceFirst("int0", "int" + settings.getCountryCode());
        }

        // Builds a new SipUri instead of changing the caller's object; the caller's uri is only
        // read here.
        uri = SipUri.obtain(user, uri.host, displayName, uri.suffix);
        // Re-reads the display name from the rebuilt uri, so the "+" check below sees exactly what
        // obtain stored.
        displayName = uri.displayName;
        // Types 0 and 2 prefix "+" to a numeric displayName that lacks one. Alphanumeric display
        // names are left as they are.
        if ((type == 0 || type == 2)
                && !SipContactsSyncManager.isAlphaAddress(displayName) && !displayName.startsWith("+")) {
            displayName = "+" + displayName;
        }
        // Example: a type 0 call with display name "123456" is stored as "+123456". "alice" and
        // "+123456" stay as they are.
        uri = SipUri.obtain(uri.user, uri.host, displayName, uri.suffix);
        // user is stored as number and displayName as display_name. id_history is always 0 here.
        values.put("number", uri.user);
        values.put("display_name", uri.displayName);
        values.put("type", type);
        values.put("duration", duration);
        // Uses the same text format as addEntry, so readEntry can parse both back.
        values.put("date", dateFormat.formatDate(date));
        values.put("id_history", Long.valueOf(0));
        // The row goes through the content provider, while the find methods below read the same
        // table straight from the database.
        VippieApplication.getAppContentResolver().insert(CallsLogImplProvider.CALLS_URI, values);

        StringUtils.isNull(uri.displayName);
        // Only phone-number display names with the native call log setting on are copied to the
        // system call log. Types 1 and 3 map to outgoing, 0 to incoming, and 2 or any other type to
        // missed. The copy is marked new.
        if (SipUri.isPhoneNumber(uri.displayName)
                && VippieApplication.getSettings().isNativeCallLogEnabled()) {
            ContentResolver cr = VippieApplication.getAppContentResolver();
            ContentValues cv = new ContentValues();

            if (!StringUtils.isNull(uri.displayName)) {
                cv.put(android.provider.CallLog.Calls.NUMBER, uri.displayName);
                // The system log takes epoch milliseconds, unlike the text date in the app table.
                cv.put(android.provider.CallLog.Calls.DATE, date.getTime());
                cv.put(android.provider.CallLog.Calls.DURATION, duration);
                int type1;
                switch (type) {
                    case 0:
                        type1 = CallLog.Calls.INCOMING_TYPE;
                        break;
                    case 1:
                    case 3:
                        type1 = CallLog.Calls.OUTGOING_TYPE;
                        break;
                    case 2:
                        type1 = CallLog.Calls.MISSED_TYPE;
                        break;
                    default:
                        type1 = CallLog.Calls.MISSED_TYPE;
                        break;
                }
                cv.put(android.provider.CallLog.Calls.TYPE, type1);
                cv.put(android.provider.CallLog.Calls.NEW, 1);
                // The cached name is the same number string, so the system log shows the number as
                // the name.
                cv.put(android.provider.CallLog.Calls.CACHED_NAME, uri.displayName);
                cr.insert(android.provider.CallLog.Calls.CONTENT_URI, cv);
            }
        }
        // Runs even when the system-log copy was skipped. Listeners run synchronously before
        // addCall returns.
        notifyListeners();
    }

    /**
     * A null number returns every row. Otherwise it returns rows whose number or display_name
     * matches the given text as a LIKE pattern. The text is used as the pattern unchanged, so only
     * % or _ inside it act as wildcards. Unlike queryEntries, this always returns an array, which
     * is empty when nothing matches.
     */
    @Override
    public CallsLogEntry2[] findByNumber(String number) {
        CallsLogEntry2[] results = null;
        if (number == null) {
            long start = System.currentTimeMillis();
            // The first argument makes the query DISTINCT. Since id is in the projection, every
            // row is already distinct.
            Cursor cursor = database.query(true, "calllog", PROJECTION, null, null, null, null,
                    "date desc", null);
            // getCount sizes the array up front, so each moveToNext fills the next slot.
            results = new CallsLogEntry2[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                results[i++] = readEntry(cursor);
            }
            cursor.close();
            Log.i("CallLogImpl: fetching All took: " + (System.currentTimeMillis() - start) + "ms");
        } else if (number != null) {
            String[] args = new String[] {
                    String.valueOf(number), String.valueOf(number)
            };

            Cursor cursor = database.query(true, "calllog", PROJECTION, "number LIKE ?" +
                    " OR " + "display_name LIKE ?", args, null, null, "date desc",
                    null);

            results = new CallsLogEntry2[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                results[i++] = readEntry(cursor);
            }
            cursor.close();

        }

        return results;

    }

    /**
     * Example: type 2 and number "123" give "type = ? AND (number LIKE ? OR display_name LIKE ?)"
     * with args "2", "123", "123". Through queryEntries it returns null, not an empty array, when
     * nothing matches.
     */
    @Override
    public CallsLogEntry2[] findByTypeAndNumber(int type, String number) {
        long start = System.currentTimeMillis();
        String selection = "type = ?";
        String[] selectionArgs;
        if (number != null) {
            selection = selection + " AND (number LIKE ? OR display_name LIKE ?)";
            selectionArgs = new String[] {
                    String.valueOf(type), number, number
            };
        } else {
            selectionArgs = new String[] {
                    String.valueOf(type)
            };
        }
        CallsLogEntry2[] results = queryEntries(selection, selectionArgs);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - start) + "ms");
        return results;
    }

    /**
     * Runs a DISTINCT, newest-first query over PROJECTION and maps each row with readEntry. With
     * no matching rows the array stays null; the loop then never runs, and null is returned.
     */
    private CallsLogEntry2[] queryEntries(String selection, String[] selectionArgs) {
        Cursor cursor = database.query(true, "calllog", PROJECTION, selection, selectionArgs, null,
                null, "date desc", null);
        CallsLogEntry2[] results = null;
        if (cursor.getCount() > 0)
            results = new CallsLogEntry2[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            results[i++] = readEntry(cursor);
        }
        cursor.close();
        return results;
    }

    /**
     * Keeps rows of types 0 to 3. With a number, only the number column is matched, not
     * display_name.
     */
    @Override
    public CallsLogEntry2[] findByGroup(String number) {
        long start = System.currentTimeMillis();
        String selection = "( type = ? OR type = ? OR type = ? OR type = ? )";
        String[] selectionArgs;
        if (number != null) {
            selection = selection + " AND number LIKE ?";

            selectionArgs = new String[] {
                    "0",
                    "2",
                    "1",
                    "3",
                    number
            };
        } else {
            selectionArgs = new String[] {
                    "0",
                    "2",
                    "1",
                    "3"
            };
        }
        CallsLogEntry2[] results = queryEntries(selection, selectionArgs);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - start) + "ms");
        return results;
    }

    /**
     * Deletes only the row whose id equals entry.getId().
     */
    @Override
    public void removeById(CallsLogEntry2 entry) {
        if (entry != null) {
            String where = "id = ?";
            String[] values = new String[] {
                    String.valueOf(entry.getId())
            };
            VippieApplication.getAppContentResolver().delete(CallsLogImplProvider.CALLS_URI, where, values);
            notifyListeners();
        }
    }

    /**
     * Saves the entry as a new row. The entry's name is the number column and its number the
     * display_name column, as readEntry fills them.
     */
    @Override
    public void addEntry(CallsLogEntry entry) {
        if (entry != null) {
            ContentValues values = new ContentValues();
            values.put("number", entry.getName());
            values.put("display_name", entry.getNumber());
            values.put("type", entry.getType());
            values.put("duration", entry.getDuration());
            // The timestamp is formatted like addCall's date, so readEntry parses it back the same
            // way.
            values.put("date", dateFormat.formatDate(entry.getTimestamp()));
            values.put("id_history", Long.valueOf(0));
            VippieApplication.getAppContentResolver().insert(CallsLogImplProvider.CALLS_URI, values);
            notifyListeners();
        }
    }

    /**
     * A CallsLogEntry can be passed to removeById because readEntry returns a CallsLogEntry as a
     * CallsLogEntry2. Only that entry's own id row is deleted.
     */
    @Override
    public void removeEntry(CallsLogEntry entry) {
        removeById(entry);
    }

    /**
     * Deletes every row whose id is in entry.getIds(). Example: ids 4, 7, 9 produce "id in
     * (4,7,9)". The ids are numbers written straight into the clause, so no selection args are
     * passed.
     */
    @Override
    public void removeRecord(CallsLogEntry2 entry) {

        if (entry != null) {
            StringBuilder where = new StringBuilder();
            where.append("id in ");
            ArrayList<Long> ids = entry.getIds();
            where.append("(");
            for (int i = 0; i < ids.size(); i++) {
                where.append(ids.get(i));
                if (i < ids.size() - 1) {
                    where.append(",");
                }
            }
            where.append(")");
            VippieApplication.getAppContentResolver().delete(CallsLogImplProvider.CALLS_URI, where.toString(), null);
            notifyListeners();
        }

    }

    /**
     * Maps the cursor's current row by PROJECTION index into a CallsLogEntry whose id list holds
     * just this row's id. A date that fails to parse is logged and left unset, and the entry is
     * still returned.
     */
    private static CallsLogEntry2 readEntry(Cursor cursor) {
        CallsLogEntry entry = new CallsLogEntry();
        entry.addId(cursor.getLong(0));
        entry.setNumber(cursor.getString(1));
        entry.setType(cursor.getInt(2));
        entry.setDuration(cursor.getInt(3));
        entry.setDisplayName(cursor.getString(5));
        try {
            Log.d("CursorDate: cursor.getString(Index_date): " + cursor.getString(4));
            // The stored text is parsed in the device's default time zone.
            Date date = DateUtils2.parseDate(cursor.getString(4), TimeZone.getDefault());
            entry.setDate(date);
        } catch (ParseException e) {
            Log.e(e);
        }
        return entry;
    }

    private void notifyListeners() {
        for (CallsLogListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * Returns the ids of rows whose group_id equals number and whose date text starts with that
     * day. The day formatted as "yyyy-MM-dd" plus "%" matches every time within it. This method
     * queries through the content resolver with ID_PROJECTION, reads column 0 as the id, and
     * returns an empty list when nothing matches.
     */
    @Override
    public ArrayList<Long> findIdsByNumberAndDate(String number, Date date) {
        DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd");
        String dateStr = dateFormat.formatDate(date);

        String selection = "group_id==?" + " AND ";
        selection += "date like ?";
        String[] selectionArgs = new String[] {
                String.valueOf(number), dateStr + "%"
        };
        Cursor cursor = VippieApplication.getAppContentResolver().query(CallsLogImplProvider.CALLS_URI,
                CallsLogImplProvider.ID_PROJECTION, selection, selectionArgs, null);
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(Long.valueOf(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Joins one "type = ?" per element with OR and passes the array itself as the args. Example:
     * three type strings give "type = ? OR type = ? OR type = ?". Returns null when nothing
     * matches.
     */
    @Override
    public CallsLogEntry2[] findByTypes(String[] types) {
        long start = System.currentTimeMillis();
        String selection = "type = ?";
        for (int i = 0; i < types.length - 1; i++) {
            selection += " OR type = ?";
        }
        CallsLogEntry2[] results = queryEntries(selection, types);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - start) + "ms");
        return results;
    }

}
