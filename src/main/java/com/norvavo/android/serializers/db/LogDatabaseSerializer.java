package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.LogDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.LogModel;

class LogDatabaseSerializer implements DatabaseSerializer {

    static final LogDatabaseSerializer INSTANCE = new LogDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        LogModel log = (LogModel) model;
        ContentValues cv = new ContentValues();
        cv.put(LogDb.Contract.TIMESTAMP, log.getTimestamp());
        cv.put(LogDb.Contract.LEVEL, log.getLevelStr());
        cv.put(LogDb.Contract.TAG, log.getTag());
        cv.put(LogDb.Contract.MESSAGE, log.getMessage());
        cv.put(LogDb.Contract.DEBUG_INFO, log.getDebugInfo() == null ? null : log.getDebugInfo().toJson().toString());
        return cv;
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        LogModel log = new LogModel();
        log.setRowId(Columns.rowId(cursor));
        log.setTimestamp(Columns.getLong(cursor, LogDb.Contract.TIMESTAMP, log.getTimestamp()));
        log.setLevel(Columns.getString(cursor, LogDb.Contract.LEVEL));
        log.setTag(Columns.getString(cursor, LogDb.Contract.TAG));
        log.setMessage(Columns.getString(cursor, LogDb.Contract.MESSAGE));
        log.setDebugInfo(Columns.getString(cursor, LogDb.Contract.DEBUG_INFO));
        return log;
    }
}
