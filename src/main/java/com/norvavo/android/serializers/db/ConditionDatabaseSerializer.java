package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.ConditionDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ConditionModel;

class ConditionDatabaseSerializer implements DatabaseSerializer {

    static final ConditionDatabaseSerializer INSTANCE = new ConditionDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        ConditionModel condition = (ConditionModel) model;
        ContentValues cv = new ContentValues();
        cv.put(ConditionDb.Contract.TIMESTAMP, condition.getTimestamp());
        cv.put(ConditionDb.Contract.DATA, condition.getData() == null ? "{}" : condition.getDataStr());
        return cv;
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        ConditionModel condition = new ConditionModel();
        condition.setRowId(Columns.rowId(cursor));
        condition.setTimestamp(Columns.getLong(cursor, ConditionDb.Contract.TIMESTAMP, condition.getTimestamp()));
        condition.setData(Columns.getJson(cursor, ConditionDb.Contract.DATA));
        return condition;
    }
}
