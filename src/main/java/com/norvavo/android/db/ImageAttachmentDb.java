package com.norvavo.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.serializers.db.DatabaseSerializer;

import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the IMAGES table schema and reads attachment rows into ImageAttachmentModel objects. Both
 * queries are built from Phrase templates that fill in table and column names, while the issue id
 * is passed as a bound ? argument. Each query hands its cursor to cursorToList, which reads rows
 * through the attachment DatabaseSerializer and closes the cursor afterwards.
 */
public class ImageAttachmentDb {

    public interface Contract {

        String TABLE_NAME = "IMAGES";
        /**
         * rowid is SQLite's implicit row key and is not declared in CREATE_TABLE.
         */
        String ID = "rowid";
        String ISSUE_TYPE = "type";
        String ISSUE_ID = "issue_id";
        String SCREENSHOT_PATH = "screenshot_path";
        String OVERLAY_PATH = "overlay_path";
        String MERGED_PATH = "merged_path";
        String UPLOAD_URL = "upload_url";

        /**
         * Columns are created in this order: issue_id, screenshot_path, overlay_path, merged_path,
         * upload_url, type. All of them are TEXT.
         */
        String CREATE_TABLE = String.format(
                "CREATE TABLE %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME, ISSUE_ID, SCREENSHOT_PATH, OVERLAY_PATH, MERGED_PATH, UPLOAD_URL,
                ISSUE_TYPE);

        static final String QUERY_ALL = "SELECT * FROM IMAGES LIMIT 50;";

    }

    public static List<ImageAttachmentModel> queryForIssue(SQLiteDatabase database, String issueId) {
        // rowid is selected by name because SELECT * leaves out SQLite's implicit rowid column.
        Phrase query = Phrase
                .from("SELECT "
                   + "   {id}, "
                   + "   * "
                   + "FROM "
                   + "   {images} "
                   + "WHERE "
                   + "   {issue_id} = ?");
        query.put("id", ImageAttachmentDb.Contract.ID);
        query.put("images", ImageAttachmentDb.Contract.TABLE_NAME);
        query.put("issue_id", ImageAttachmentDb.Contract.ISSUE_ID);
        // The issue id is bound as an argument rather than placed into the SQL text.
        Cursor cursor = database.rawQuery(query.format().toString(),
                new String[] { issueId });
        return cursorToList(cursor);
    }

    public static List<ImageAttachmentModel> queryForAttachmentsToUpload(SQLiteDatabase database) {
        Phrase query = Phrase
                .from("SELECT "
                   + "   {id}, "
                   + "   * "
                   + "FROM "
                   + "   {images} "
                   + "WHERE "
                   + "   {upload_url} IS NOT NULL");
        query.put("id", Contract.ID);
        query.put("images", Contract.TABLE_NAME);
        query.put("upload_url", Contract.UPLOAD_URL);
        Cursor cursor = database.rawQuery(query.format().toString(),
                null);
        return cursorToList(cursor);
    }

    static List<ImageAttachmentModel> cursorToList(Cursor cursor) {
        // An empty cursor makes moveToNext return false at once, so the result is an empty list.
        List<ImageAttachmentModel> list = new ArrayList<ImageAttachmentModel>();
        DatabaseSerializer serializer = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.ATTACHMENT);
        while (cursor.moveToNext()) {
            // The cast relies on the factory handing back the attachment serializer for the
            // ATTACHMENT type.
            ImageAttachmentModel model = (ImageAttachmentModel) serializer.fromDatabase(cursor);
            list.add(model);
        }
        // The cursor is closed here, so callers of the query methods must not close it or use it
        // again.
        cursor.close();
        return list;
    }
}
