package com.ralretra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralretra.commons.util.Log;

/**
 * The app's one SQLite database: call log, contacts' SIP data, number lookups, app-number
 * mapping, avatars, messages and group chats. Repositories keep the handle that getDatabase()
 * returns, so reset() empties the tables rather than deleting the file.
 */
public final class DatabaseHelper {
    private static final String DATABASE_NAME = "vippie.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {
            "calllog", "contacts", "check_number_for_vippie", "vippie_numbers", "vippie_avatars",
            "messages", "group_chat_messages", "group_chat_groups", "group_chat_members"
    };

    private static OpenHelper instance;

    private DatabaseHelper() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new OpenHelper(context.getApplicationContext());
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            init(VippieApplication.getAppContext());
        }
        return instance.getWritableDatabase();
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.close();
        }
    }

    /**
     * Deletes every row of every table.
     */
    public static synchronized void reset() {
        Log.d("DatabaseHelper: clearing all tables");
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            for (String table : TABLES) {
                database.delete(table, null, null);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Dates are text "yyyy-MM-dd HH:mm:ss". group_id is the party a call was with; the
            // grouped view and the per-day lookup of a row's ids use it.
            db.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text, type integer, "
                    + "duration integer, date text, display_name text, group_id text, id_history integer);");
            db.execSQL("CREATE TRIGGER calllog_group AFTER INSERT ON calllog WHEN NEW.group_id IS NULL "
                    + "BEGIN UPDATE calllog SET group_id = NEW.number WHERE id = NEW.id; END;");
            db.execSQL("CREATE TABLE contacts (key text, sip_login text, sip_number text, defoult_number text);");
            db.execSQL("CREATE TABLE check_number_for_vippie (number text, sip_user text);");
            db.execSQL("CREATE TABLE vippie_numbers (phone_number text, vippie_number text, vippie_mark integer, "
                    + "vippie_id text, vippie_os text);");
            db.execSQL("CREATE TABLE vippie_avatars (vippie_login text, avatar_last_change text, downloaded text, "
                    + "avatar_thumbnail_fialename text, avatar_filename text);");
            db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, "
                    + "date date text, folder text, att_type text, delivery_conf_id text, login text not null, raw_body text "
                    + ");");
            db.execSQL("CREATE TABLE group_chat_messages (id integer primary key autoincrement, chat_id integer not null, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, chat_message_type integer not null , raw_body text );");
            db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");
            db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
