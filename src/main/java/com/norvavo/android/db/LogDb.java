package com.norvavo.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.LogModel;
import com.norvavo.android.serializers.db.DatabaseSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the LOGS table; each log is stamped with the packet it was stored in.
 */
public class LogDb {

    public interface Contract {
        String TABLE_NAME = "LOGS";
        String ID = "rowid";
        String PACKET_ID = "packet_id";
        String TIMESTAMP = "timestamp";
        String LEVEL = "level";
        String TAG = "tag";
        String MESSAGE = "message";
        String DEBUG_INFO = "debug_info";
        String CREATE_TABLE = String.format("CREATE TABLE %s (%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME, PACKET_ID, TIMESTAMP, LEVEL, TAG, MESSAGE, DEBUG_INFO);
    }

    /**
     * The logs of one packet in insertion order.
     */
    public static List<LogModel> queryForPacket(SQLiteDatabase db, long packetId) {
        String query = String.format("SELECT %s, * FROM %s WHERE %s = ? ORDER BY %s",
                Contract.ID, Contract.TABLE_NAME, Contract.PACKET_ID, Contract.ID);
        Cursor cursor = db.rawQuery(query, new String[] { Long.toString(packetId) });
        List<LogModel> logs = new ArrayList<LogModel>(cursor.getCount());
        DatabaseSerializer serializer = DatabaseSerializer.Factory.getSerializer(BaseModel.Type.LOG);
        while (cursor.moveToNext()) {
            logs.add((LogModel) serializer.fromDatabase(cursor));
        }
        cursor.close();
        return logs;
    }
}
