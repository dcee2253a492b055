/*
 * Reads and writes SESSIONS rows, turning query rows into SessionModel objects through the session
 * DatabaseSerializer. Queries select rowid explicitly before *, because * leaves out SQLite's
 * implicit rowid. Sessions link to packets only through PACKETS.session_id, which
 * removeAloneSessions uses as its subquery.
 */
package com.norvavo.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.SessionModel;
import com.norvavo.android.serializers.db.DatabaseSerializer;

import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

public class SessionDb {

    public static List<SessionModel> queryForAll(final SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(Contract.QUERY_ALL, null);
        List<SessionModel> sessions = new ArrayList<SessionModel>(cursor.getCount());
        DatabaseSerializer serializer = DatabaseSerializer.Factory.getSerializer(BaseModel.Type.SESSION);
            while (cursor.moveToNext()) {
                sessions.add((SessionModel) serializer.fromDatabase(cursor));
            }
        cursor.close();
        return sessions;
    }

    public static SessionModel queryForSession(final SQLiteDatabase db, long sessionId) {
        String query = String.format("SELECT %s, * FROM %s WHERE %s = ?", Contract.ID, Contract.TABLE_NAME, Contract.ID);
        String[] params = {Long.toString(sessionId)};
        Cursor cursor = db.rawQuery(query, params);
        SessionModel model;
        // Only the first row is read; with no row an empty SessionModel is returned instead of
        // null.
        if (cursor.moveToFirst()) {
            model = (SessionModel) DatabaseSerializer.Factory.getSerializer(BaseModel.Type.SESSION).fromDatabase(cursor);
        } else {
            model = new SessionModel();
        }
        cursor.close();
        return model;
    }

    // deletes sessions that no packet refers to
    public static int removeAloneSessions(SQLiteDatabase db) {
        // Selects every packet's session id, used below as a subquery that rowid is compared
        // against.
        String query = "SELECT {session_id} FROM {packet_table}";
        String sql = Phrase.from(query)
                .put("session_id", "session_id")
                .put("packet_table", PacketDb.Contract.TABLE_NAME)
                .format().toString();
        // With no packets the subquery is empty, and SQLite treats "NOT IN ()" as true, so every
        // session gets deleted.
        StringBuilder notQuery = new StringBuilder();
        // Builds the clause "rowid NOT IN (SELECT session_id FROM PACKETS)"; if any packet's
        // session_id is NULL, NOT IN yields NULL for every row and nothing is deleted.
        notQuery.append("{rowid} NOT IN (");
        notQuery.append(sql);
        notQuery.append(")");

        String query1 = Phrase.from(notQuery.toString())
                .put("rowid", "rowid")
                .format().toString();
        // No bind arguments are needed because the clause has no placeholders; the result is the
        // number of deleted rows.
        return db.delete(Contract.TABLE_NAME, query1, null);
    }

    public static List<SessionModel> queryForLocalSessions(SQLiteDatabase db) {
        String[] pattern = {"$local$%"};
        // Matches keys starting with $local$, the same prefix PacketDb.queryForSessionsToSend
        // leaves out.
        Phrase query = Phrase.from("SELECT    {session_id},    * FROM    {sessions_table} WHERE    {session_key} LIKE ?");
        query.put("session_id", "rowid");
        query.put("sessions_table", "SESSIONS");
        query.put("session_key", "session_key");
        Cursor cursor = db.rawQuery(query.format().toString(), pattern);
        List<SessionModel> sessions = new ArrayList<SessionModel>(cursor.getCount());
        DatabaseSerializer serializer = DatabaseSerializer.Factory.getSerializer(BaseModel.Type.SESSION);
            while (cursor.moveToNext()) {
                sessions.add((SessionModel) serializer.fromDatabase(cursor));
            }
        cursor.close();
        return sessions;
    }

    public static void updateLocalSession(SQLiteDatabase db, SessionModel model) {
        ContentValues values = new ContentValues();
        values.put(Contract.SESSION_KEY, model.getKey());
        // Only session_key is written, so the other columns keep their stored values; the row is
        // chosen by the model's row id.
        db.update(Contract.TABLE_NAME, values, Contract.ID + "=?", new String[]{Long.toString(model.getRowId())});
    }

    public interface Contract {
        String TABLE_NAME = "SESSIONS";
        String ID = "rowid";
        String SESSION_KEY = "session_key";
        String TEST_CYCLE_ID = "test_cycle_id";
        String TEST_CYCLE_NAME = "test_cycle_name";
        String INITIAL_CONDITION = "initial_condition";
        String CREATE_TABLE = String.format("CREATE TABLE %s (%s TEXT, %s INTEGER, %s TEXT, %s TEXT)"
                , TABLE_NAME, SESSION_KEY, TEST_CYCLE_ID, TEST_CYCLE_NAME, INITIAL_CONDITION);
        /**
         * LIMIT 50 caps queryForAll, so at most 50 sessions are returned.
         */
        String QUERY_ALL = String.format("SELECT %s, * FROM %s LIMIT 50; ", ID, TABLE_NAME);
    }
}
