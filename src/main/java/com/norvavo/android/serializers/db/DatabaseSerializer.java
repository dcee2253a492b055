package com.norvavo.android.serializers.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvavo.android.model.BaseModel;

/**
 * Turns a model into the column values of its table and back. Cursors handed to fromDatabase
 * select rowid as their first column.
 */
public interface DatabaseSerializer {

    ContentValues toDatabase(BaseModel model);

    BaseModel fromDatabase(Cursor cursor);

    final class Factory {

        private Factory() { }

        public static DatabaseSerializer getSerializer(BaseModel.Type type) {
            switch (type) {
                case BUG:
                    return BugDatabaseSerializer.INSTANCE;
                case FEEDBACK:
                    return FeedbackDatabaseSerializer.INSTANCE;
                case CRASH:
                    return CrashDatabaseSerializer.INSTANCE;
                case LOG:
                    return LogDatabaseSerializer.INSTANCE;
                case CONDITION:
                    return ConditionDatabaseSerializer.INSTANCE;
                case SESSION:
                    return SessionDatabaseSerializer.INSTANCE;
                case ATTACHMENT:
                    return AttachmentDatabaseSerializer.INSTANCE;
                default:
                    throw new IllegalArgumentException("No database serializer for " + type);
            }
        }
    }
}
