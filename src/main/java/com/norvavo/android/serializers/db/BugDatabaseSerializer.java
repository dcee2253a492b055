package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.IssueDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A problem report in ISSUES; its attachments are stored in IMAGES under the same issue id.
 */
class BugDatabaseSerializer implements DatabaseSerializer {

    static final BugDatabaseSerializer INSTANCE = new BugDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        BugModel bug = (BugModel) model;
        JSONObject data = new JSONObject();
        JsonUtils.safePut(data, "title", bug.getTitle());
        JsonUtils.safePut(data, "actions", bug.getActions());
        JsonUtils.safePut(data, "actual_result", bug.getActualResult());
        JsonUtils.safePut(data, "expected_result", bug.getExpectedResult());
        JsonUtils.safePut(data, "severity", bug.getSeverity().getValueStr());
        return IssueDb.build(bug, bug.getIssueId(), data);
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        BugModel bug = new BugModel();
        bug.setRowId(Columns.rowId(cursor));
        bug.setTimestamp(Columns.getLong(cursor, IssueDb.Contract.TIMESTAMP, bug.getTimestamp()));
        bug.setIssueId(Columns.getString(cursor, IssueDb.Contract.ISSUE_ID));
        JSONObject data = Columns.getJson(cursor, IssueDb.Contract.DATA);
        bug.setTitle(data.optString("title", ""));
        JSONArray actions = data.optJSONArray("actions");
        if (actions != null) {
            bug.setActions(actions.toString());
        }
        bug.setActualResult(data.optString("actual_result", ""));
        bug.setExpectedResult(data.optString("expected_result", ""));
        bug.setSeverity(data.optString("severity", null));
        return bug;
    }
}
