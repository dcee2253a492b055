/*
 * Creates the six tables (logs, sessions, issues, images, conditions, packets) from each
 * contract's CREATE_TABLE statement. On a version upgrade it drops all six and creates them again,
 * so all stored data is discarded.
 */
package com.norvavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Child of {@link SQLiteOpenHelper} responsible for creating database tables.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * every table.
     */
    public static final int DATABASE_VERSION = 3;

    public DbHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LogDb.Contract.CREATE_TABLE);
        db.execSQL(SessionDb.Contract.CREATE_TABLE);
        db.execSQL(IssueDb.Contract.CREATE_TABLE);
        db.execSQL(ImageAttachmentDb.Contract.CREATE_TABLE);
        db.execSQL(ConditionDb.Contract.CREATE_TABLE);
        db.execSQL(PacketDb.Contract.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Table names here must match those in the contracts' CREATE_TABLE statements, or the old
        // tables would survive and onCreate would fail on them.
        db.execSQL(dropTable("LOGS"));
        db.execSQL(dropTable("SESSIONS"));
        db.execSQL(dropTable("ISSUES"));
        db.execSQL(dropTable(ImageAttachmentDb.Contract.TABLE_NAME));
        db.execSQL(dropTable("CONDITIONS"));
        db.execSQL(dropTable("PACKETS"));
        onCreate(db);
    }

    public String dropTable(String tableName) {
        // IF EXISTS lets the drop succeed on a database that lacks the table.
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
