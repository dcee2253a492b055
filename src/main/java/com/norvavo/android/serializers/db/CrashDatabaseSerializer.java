package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.db.IssueDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.CrashModel;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * A crash in ISSUES. Dao.putCrash gives each row its own random issue id.
 */
class CrashDatabaseSerializer implements DatabaseSerializer {

    static final CrashDatabaseSerializer INSTANCE = new CrashDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        CrashModel crash = (CrashModel) model;
        JSONObject data = new JSONObject();
        JsonUtils.safePut(data, "message", crash.getMessage());
        if (crash.getDebugInfo() != null) {
            JsonUtils.safePut(data, "debug_info", crash.getDebugInfo().toJson());
        }
        return IssueDb.build(crash, null, data);
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        CrashModel crash = new CrashModel();
        crash.setRowId(Columns.rowId(cursor));
        crash.setTimestamp(Columns.getLong(cursor, IssueDb.Contract.TIMESTAMP, crash.getTimestamp()));
        JSONObject data = Columns.getJson(cursor, IssueDb.Contract.DATA);
        crash.setMessage(data.optString("message", ""));
        JSONObject debugInfo = data.optJSONObject("debug_info");
        if (debugInfo != null) {
            crash.setDebugInfo(DebugInfo.fromJsonString(debugInfo.toString()));
        }
        return crash;
    }
}
