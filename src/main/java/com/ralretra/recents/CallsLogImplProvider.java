/*
 * Content provider over the "calllog" table of the database from DatabaseHelper. CALLS_URI (match
 * code 1) returns plain rows, and GROUP_URI (code 2) folds rows by group and calendar day, newest
 * id first. Insert, update and delete accept either URI and act on the same table. Each write
 * notifies GROUP_URI, which lies under CALLS_URI, so cursors registered on either URI can refresh.
 */
package com.ralretra.recents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralretra.DatabaseHelper;
import com.ralretra.commons.util.Log;

public class CallsLogImplProvider extends ContentProvider {
    private static final String LOG_TAG = "CallsLogImplProvider";

    /**
     * The authority in this URI must stay equal to the one registered with URI_MATCHER, or
     * matching fails.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.ralretra.connect.db.provider");

    public static final Uri CALLS_URI = Uri.withAppendedPath(BASE_URI, "calllog");

    public static final Uri GROUP_URI = Uri.withAppendedPath(BASE_URI, "calllog/group");

    /**
     * The id column is aliased to _id, the name that Android cursor adapters require.
     */
    public static final String[] PROJECTION =
            new String[]{
                    "id as _id",
                    "number",
                    "type",
                    "duration",
                    "date",
                    "display_name",
                    "group_id",
                    "id_history"
            };

    public static final String[] ID_PROJECTION = new String[]{"id"};

    /**
     * COUNT(*) only has a useful value with the GROUP_URI grouping: it gives how many rows were
     * folded into each row. The other columns come from one row of the group, as SQLite picks it.
     */
    public static final String[] GROUP_PROJECTION =
            new String[]{
                    "id as _id",
                    "number",
                    "type",
                    "duration",
                    "date",
                    "display_name",
                    "group_id",
                    "COUNT(*) as count"
            };

    /**
     * A no-match code of -1 sends unknown URIs to the default branches, which throw
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI("com.ralretra.connect.db.provider", "calllog", 1);
        URI_MATCHER.addURI("com.ralretra.connect.db.provider", "calllog/group", 2);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each operation fetches the database from DatabaseHelper when it
        // runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("calllog");
        // Strict mode makes the builder check the selection so that it stays inside its own WHERE
        // clause.
        queryBuilder.setStrict(true);
        int match = URI_MATCHER.match(uri);
        String groupBy = null;
        String sortBy = sortOrder;
        switch (match) {
            case 1:
                break;

            case 2:
                Log.v(LOG_TAG + match + ": " + GROUP_URI);
                // Group entries by group and by calendar day
                groupBy = "group_id , " + "DATE(date)";
                // The caller's sortOrder is ignored for grouped queries.
                sortBy = "id DESC";
                break;

            default:
                throw new IllegalArgumentException(LOG_TAG + " Unknown URI: " + uri);
        }

        // The URI's encoded query string is passed as the LIMIT argument, so ".../calllog?20"
        // returns at most 20 rows.
        Cursor cursor =
                queryBuilder.query(
                        database,
                        projection,
                        selection,
                        selectionArgs,
                        groupBy,
                        null,
                        sortBy,
                        uri.getEncodedQuery());
        // Registering the URI lets the cursor learn of the changes that writers announce.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // Each row is logged at verbose level. The loop leaves the cursor past the last row, so
        // readers must move it back, for example with moveToFirst, before reading.
        if (cursor.moveToFirst()) {
            do {
                StringBuilder values = new StringBuilder();
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    values.append(cursor.getString(i));
                    if (i < columnCount - 1) {
                        values.append("; ");
                    }
                }
                Log.v(LOG_TAG + String.format("Row: %d, Values: %s", cursor.getPosition(), values
                        .toString()));
            } while (cursor.moveToNext());
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        String table = null;
        // Both codes map to the same table, so the grouped URI does not narrow which rows an
        // update touches.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                table = "calllog";
                break;

            default:
                throw new IllegalArgumentException(LOG_TAG + " Unknown URI: " + uri);
        }
        int updated = database.update(table, values, selection, selectionArgs);
        // Observers are notified only when at least one row changed. The URI with the count
        // appended is used only for logging.
        if (updated != 0) {
            Uri u = Uri.withAppendedPath(uri, Integer.toString(updated));
            getContext().getContentResolver().notifyChange(GROUP_URI, null);
            Log.d(LOG_TAG + " update done with uri:" + u);
        }
        return updated;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        String tables = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                tables = "calllog";
                break;

            default:
                throw new IllegalArgumentException(LOG_TAG + " Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLiteException
        // here.
        long id = database.insert(tables, null, initialValues);
        if (id == -1L) {
            throw new SQLiteException(LOG_TAG + " Insert error:" + uri);
        }
        // The returned URI ends in the new row id, for example ".../calllog/42". URI_MATCHER does
        // not match that path, so passing it back to this provider throws.
        Uri u = Uri.withAppendedPath(uri, Long.toString(id));
        getContext().getContentResolver().notifyChange(GROUP_URI, null);
        Log.d(LOG_TAG + " Insert done with uri:" + u);
        return u;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        String table;
        int deleted;
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                table = "calllog";
                break;

            default:
                throw new IllegalArgumentException(LOG_TAG + " Unknown URI: " + uri);
        }
        // A null whereClause deletes every row and returns how many were removed.
        deleted = database.delete(table, whereClause, whereArgs);
        if (-1 == deleted) {
            throw new SQLiteException(LOG_TAG + " delete error:" + uri);
        }
        Uri u = Uri.withAppendedPath(uri, Integer.toString(deleted));
        // Unlike update, observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(GROUP_URI, null);
        Log.d(LOG_TAG + " delete done with uri:" + u);
        return deleted;
    }
}
