package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.IssueDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback in ISSUES; its attachments are stored in IMAGES under the same issue id.
 */
class FeedbackDatabaseSerializer implements DatabaseSerializer {

    static final FeedbackDatabaseSerializer INSTANCE = new FeedbackDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        FeedbackModel feedback = (FeedbackModel) model;
        JSONObject data = new JSONObject();
        JsonUtils.safePut(data, "feedback", feedback.getFeedback());
        JsonUtils.safePut(data, "rating", feedback.getRating());
        JsonUtils.safePut(data, "include_attachment", feedback.isIncludeAttachment());
        JsonUtils.safePut(data, "tags", new JSONArray(feedback.getTags()));
        return IssueDb.build(feedback, feedback.getIssueId(), data);
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        FeedbackModel feedback = new FeedbackModel();
        feedback.setRowId(Columns.rowId(cursor));
        feedback.setTimestamp(Columns.getLong(cursor, IssueDb.Contract.TIMESTAMP, feedback.getTimestamp()));
        feedback.setIssueId(Columns.getString(cursor, IssueDb.Contract.ISSUE_ID));
        JSONObject data = Columns.getJson(cursor, IssueDb.Contract.DATA);
        feedback.setFeedback(data.optString("feedback", ""));
        feedback.setRating(data.optInt("rating", 0));
        feedback.setIncludeAttachment(data.optBoolean("include_attachment", true));
        JSONArray tags = data.optJSONArray("tags");
        if (tags != null) {
            feedback.setTags(tags.toString());
        }
        return feedback;
    }
}
