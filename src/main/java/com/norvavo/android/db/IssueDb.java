package com.norvavo.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.AbstractAttachmentModel;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.serializers.db.DatabaseSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads rows of the ISSUES table: bugs, feedback and crashes, told apart by the type column. The
 * fields of each kind are kept as JSON text in data.
 */
public class IssueDb {

    public interface Contract {
        String TABLE_NAME = "ISSUES";
        String ID = "rowid";
        String PACKET_ID = "packet_id";
        String ISSUE_ID = "issue_id";
        String TYPE = "type";
        String TIMESTAMP = "timestamp";
        String DATA = "data";
        String CREATE_TABLE = String.format("CREATE TABLE %s (%s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
                TABLE_NAME, PACKET_ID, ISSUE_ID, TYPE, TIMESTAMP, DATA);
    }

    /**
     * Insert values for an issue; the caller adds packet_id.
     */
    public static ContentValues build(BaseModel model, String issueId, JSONObject data) {
        ContentValues cv = new ContentValues();
        cv.put(Contract.ISSUE_ID, issueId);
        cv.put(Contract.TYPE, model.getModelType().name());
        cv.put(Contract.TIMESTAMP, model.getTimestamp());
        cv.put(Contract.DATA, data.toString());
        return cv;
    }

    /**
     * The issues of one kind stored in the packet, each bug or feedback with the attachments
     * stored under its issue id.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> query(SQLiteDatabase db, long packetId, BaseModel.Type type) {
        String query = String.format("SELECT %s, * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s",
                Contract.ID, Contract.TABLE_NAME, Contract.PACKET_ID, Contract.TYPE, Contract.ID);
        Cursor cursor = db.rawQuery(query, new String[] { Long.toString(packetId), type.name() });
        List<T> issues = new ArrayList<T>(cursor.getCount());
        List<String> issueIds = new ArrayList<String>(cursor.getCount());
        DatabaseSerializer serializer = DatabaseSerializer.Factory.getSerializer(type);
        while (cursor.moveToNext()) {
            issues.add((T) serializer.fromDatabase(cursor));
            int index = cursor.getColumnIndex(Contract.ISSUE_ID);
            issueIds.add(cursor.isNull(index) ? null : cursor.getString(index));
        }
        cursor.close();

        for (int i = 0; i < issues.size(); i++) {
            Object issue = issues.get(i);
            if (issue instanceof AbstractAttachmentModel && issueIds.get(i) != null) {
                AbstractAttachmentModel model = (AbstractAttachmentModel) issue;
                for (ImageAttachmentModel attachment : ImageAttachmentDb.queryForIssue(db, issueIds.get(i))) {
                    model.addAttachment(attachment);
                }
            }
        }
        return issues;
    }
}
