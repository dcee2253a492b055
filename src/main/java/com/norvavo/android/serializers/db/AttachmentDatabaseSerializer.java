package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.db.ImageAttachmentDb;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ImageAttachmentModel;

class AttachmentDatabaseSerializer implements DatabaseSerializer {

    static final AttachmentDatabaseSerializer INSTANCE = new AttachmentDatabaseSerializer();

    @Override
    public ContentValues toDatabase(BaseModel model) {
        ImageAttachmentModel attachment = (ImageAttachmentModel) model;
        ContentValues cv = new ContentValues();
        cv.put(ImageAttachmentDb.Contract.ISSUE_ID, attachment.getIssueId());
        cv.put(ImageAttachmentDb.Contract.SCREENSHOT_PATH, attachment.getScreenshotPath());
        cv.put(ImageAttachmentDb.Contract.OVERLAY_PATH, attachment.getOverlayPath());
        cv.put(ImageAttachmentDb.Contract.MERGED_PATH, attachment.getMergedPath());
        cv.put(ImageAttachmentDb.Contract.UPLOAD_URL, attachment.getUploadUrl());
        cv.put(ImageAttachmentDb.Contract.ISSUE_TYPE,
                attachment.getIssueType() == null ? null : attachment.getIssueType().type);
        return cv;
    }

    @Override
    public BaseModel fromDatabase(Cursor cursor) {
        ImageAttachmentModel attachment = new ImageAttachmentModel(
                Columns.getString(cursor, ImageAttachmentDb.Contract.SCREENSHOT_PATH),
                Columns.getString(cursor, ImageAttachmentDb.Contract.OVERLAY_PATH));
        attachment.setRowId(Columns.rowId(cursor));
        attachment.setIssueId(Columns.getString(cursor, ImageAttachmentDb.Contract.ISSUE_ID));
        attachment.setMergedPath(Columns.getString(cursor, ImageAttachmentDb.Contract.MERGED_PATH));
        attachment.setUploadUrl(Columns.getString(cursor, ImageAttachmentDb.Contract.UPLOAD_URL));
        attachment.setIssueType(Columns.getString(cursor, ImageAttachmentDb.Contract.ISSUE_TYPE));
        return attachment;
    }
}
