package com.norvavo.android.serializers.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads columns by name; a missing column or NULL gives null (strings) or the fallback (numbers).
 */
final class Columns {

    private Columns() { }

    static long rowId(Cursor cursor) {
        return cursor.getLong(0);
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column, long fallback) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getLong(index);
    }

    /**
     * The JSON text of the column; unparseable or missing text gives an empty object.
     */
    static JSONObject getJson(Cursor cursor, String column) {
        String text = getString(cursor, column);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}
