package com.norvavo.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ConditionModel;
import com.norvavo.android.serializers.db.DatabaseSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the CONDITIONS table; data holds the condition snapshot as JSON text.
 */
public class ConditionDb {

    public interface Contract {
        String TABLE_NAME = "CONDITIONS";
        String ID = "rowid";
        String PACKET_ID = "packet_id";
        String TIMESTAMP = "timestamp";
        String DATA = "data";
        String CREATE_TABLE = String.format("CREATE TABLE %s (%s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, PACKET_ID, TIMESTAMP, DATA);
    }

    public static List<ConditionModel> queryForPacket(SQLiteDatabase db, long packetId) {
        String query = String.format("SELECT %s, * FROM %s WHERE %s = ? ORDER BY %s",
                Contract.ID, Contract.TABLE_NAME, Contract.PACKET_ID, Contract.ID);
        Cursor cursor = db.rawQuery(query, new String[] { Long.toString(packetId) });
        List<ConditionModel> conditions = new ArrayList<ConditionModel>(cursor.getCount());
        DatabaseSerializer serializer = DatabaseSerializer.Factory.getSerializer(BaseModel.Type.CONDITION);
        while (cursor.moveToNext()) {
            conditions.add((ConditionModel) serializer.fromDatabase(cursor));
        }
        cursor.close();
        return conditions;
    }
}
