package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.SessionDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.SessionModel;

class SessionDatabaseSerializer implements DatabaseSerializer {

    static final SessionDatabaseSerializer INSTANCE = new SessionDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        SessionModel session = (SessionModel) model;
        ContentValues cv = new ContentValues();
        cv.put(SessionDb.Contract.SESSION_KEY, session.getKey());
        cv.put(SessionDb.Contract.TEST_CYCLE_ID, session.getTestCycleId());
        cv.put(SessionDb.Contract.TEST_CYCLE_NAME, session.getTestCycleName());
        cv.put(SessionDb.Contract.INITIAL_CONDITION, session.getInitialCondition());
        return cv;
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        SessionModel session = new SessionModel();
        session.setRowId(Columns.rowId(cursor));
        session.setKey(Columns.getString(cursor, SessionDb.Contract.SESSION_KEY));
        session.setTestCycleId(Columns.getLong(cursor, SessionDb.Contract.TEST_CYCLE_ID, -1));
        session.setTestCycleName(Columns.getString(cursor, SessionDb.Contract.TEST_CYCLE_NAME));
        session.setInitialCondition(Columns.getString(cursor, SessionDb.Contract.INITIAL_CONDITION));
        return session;
    }
}
