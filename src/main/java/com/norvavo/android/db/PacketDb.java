/*
 * Reads packet rows joined to their sessions from SQLite and turns each result row into a PacketDb
 * holding the packet rowid plus a SessionModel with only key and test cycle id set. Every list
 * query selects the same three aliased columns, named table_column, and readCursor finds them by
 * building the same names with join. The issue-aware queries first take packet ids from the ISSUES
 * table, map them to distinct session rowids, and then bind those ids as strings into an IN or NOT
 * IN list sized by makePlaceholders. Each query method closes its cursor before returning.
 */
package com.norvavo.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.model.SessionModel;

import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PacketDb {
    /**
     * Holds only the session rowid, since the packet table declares that single column; the
     * packet's own id is SQLite's implicit rowid assigned on insert.
     */
    public static ContentValues build(long sessionRowId){
        ContentValues values = new ContentValues();
        values.put(Contract.SESSION_ID, sessionRowId);
        return values;
    }

    public interface Contract {
        String TABLE_NAME = "PACKETS";
        String ID = "rowid";
        String SESSION_ID = "session_id";
        /**
         * Only session_id is declared; ID names SQLite's implicit rowid, which exists without
         * being listed here.
         */
        String CREATE_TABLE =  String.format("CREATE TABLE %s (%s INTEGER)", TABLE_NAME, SESSION_ID);

        /**
         * The aliases give column names PACKETS_rowid, SESSIONS_session_key and
         * SESSIONS_test_cycle_id, exactly the names readCursor looks up, so an alias changed here
         * must change in readCursor too.
         */
        String QUERY_ALL = Phrase.from("SELECT    {packets}.{packet_id} AS {packets}_{packet_id},    {sessions}.{session_key} AS {sessions}_{session_key},    {sessions}.{test_cycle_id} AS {sessions}_{test_cycle_id} FROM    {packets} INNER JOIN    {sessions}    ON {packets}.{packet_session_id} = {sessions}.{session_id}")
                .put("packets", TABLE_NAME)
                .put("packet_id", ID)
                .put("packet_session_id", SESSION_ID)
                .put("sessions", SessionDb.Contract.TABLE_NAME)
                .put("session_id", SessionDb.Contract.ID)
                .put("session_key", SessionDb.Contract.SESSION_KEY)
                .put("test_cycle_id", SessionDb.Contract.TEST_CYCLE_ID)
                .format().toString();
    }

    public static final JSONObject EMPTY_PACKET = new JSONObject();

    /**
     * Filled by readCursor with only key and test cycle id; other SessionModel fields keep their
     * defaults.
     */
    public SessionModel session;
    public long id;

    public static List<PacketDb> queryForAll(final SQLiteDatabase db){
        Cursor cursor = db.rawQuery(Contract.QUERY_ALL, null);
        List<PacketDb> packets = readCursor(cursor);
        cursor.close();
        return packets;
    }

    public static PacketDb queryForPacket(final SQLiteDatabase db, long rowId){
        String query = Phrase.from("SELECT    {packets}.{packet_id} AS {packets}_{packet_id},    {sessions}.{session_key} AS {sessions}_{session_key},    {sessions}.{test_cycle_id} AS {sessions}_{test_cycle_id} FROM    {packets} INNER JOIN    {sessions}    ON {packets}.{packet_session_id} = {sessions}.{session_id} WHERE    {packets}.{packet_id} = ?")
                .put("packets", Contract.TABLE_NAME)
                .put("packet_id", Contract.ID)
                .put("packet_session_id", Contract.SESSION_ID)
                .put("sessions", SessionDb.Contract.TABLE_NAME)
                .put("session_id", SessionDb.Contract.ID)
                .put("session_key", SessionDb.Contract.SESSION_KEY)
                .put("test_cycle_id", SessionDb.Contract.TEST_CYCLE_ID)
                .format().toString();
        String[] args = {Long.toString(rowId)};
        Cursor cursor = db.rawQuery(query, args);
        List<PacketDb> packets = readCursor(cursor);
        cursor.close();
        // rowid is unique, so at most one row comes back; with no match a fresh PacketDb is
        // returned, with id 0 and a null session, rather than null.
        return packets.size() == 0 ? new PacketDb() : packets.get(0);
    }

    public static List<PacketDb> queryForSessionsToSend(SQLiteDatabase db, long packetIdToExclude){
        String query = Phrase.from("SELECT    {packets}.{packet_id} AS {packets}_{packet_id},    {sessions}.{session_key} AS {sessions}_{session_key},    {sessions}.{test_cycle_id} AS {sessions}_{test_cycle_id} FROM    {packets} INNER JOIN    {sessions}    ON {packets}.{packet_session_id} = {sessions}.{session_id} WHERE    {packets}.{packet_id} != ?    AND    {sessions}.{session_key} not like ?")
                .put("packets", Contract.TABLE_NAME)
                .put("packet_id", Contract.ID)
                .put("packet_session_id", Contract.SESSION_ID)
                .put("sessions", SessionDb.Contract.TABLE_NAME)
                .put("session_id", SessionDb.Contract.ID)
                .put("session_key", SessionDb.Contract.SESSION_KEY)
                .put("test_cycle_id", SessionDb.Contract.TEST_CYCLE_ID)
                .format().toString();
        // local sessions are skipped
        String[] args = {Long.toString(packetIdToExclude), "$local$%"};
        // The pattern matches keys starting with $local$; a row whose session_key is NULL makes
        // NOT LIKE evaluate to NULL, so that row is dropped too.
        Cursor cursor = db.rawQuery(query, args);
        List<PacketDb> packets = readCursor(cursor);
        cursor.close();

        return packets;
    }

    static ArrayList<PacketDb> readCursor(Cursor cursor) {
        // getCount only presizes the list; moveToNext from the position before the first row
        // visits each row once.
        ArrayList<PacketDb> packets = new ArrayList<PacketDb>(cursor.getCount());
        while (cursor.moveToNext()) {
            PacketDb packet = new PacketDb();
            // For example join("PACKETS", "rowid") gives PACKETS_rowid, matching the select alias;
            // these literal table names must equal the Contract TABLE_NAME values the aliases are
            // built from, or getColumnIndex finds no column.
            packet.id = cursor.getLong(cursor.getColumnIndex(join("PACKETS", Contract.ID)));
            SessionModel session = new SessionModel();
            session.setKey(cursor.getString(cursor.getColumnIndex(join("SESSIONS", SessionDb.Contract.SESSION_KEY))));
            session.setTestCycleId(cursor.getLong(cursor.getColumnIndex(join("SESSIONS", SessionDb.Contract.TEST_CYCLE_ID))));
            packet.session = session;
            packets.add(packet);
        }
        return packets;
    }

    static String join(String table, String field){
        return table + "_" + field;
    }

    public static List<PacketDb> queryForIssuedSessions(SQLiteDatabase db, long excludedPacketId){
        // sessions owning packets that have issues, apart from the excluded packet
        String[] sessionsToNotSend = getSessionsForPackets(db, getIssuesForNotPacket(db, excludedPacketId));

        List<PacketDb> packets;
        // An empty id list would produce "IN ()", so the query is skipped and an empty list
        // returned.
        if (sessionsToNotSend.length == 0) {
            packets = new ArrayList<PacketDb>();
        } else {
            String sql = Phrase.from("SELECT    {packets}.{packet_id} AS {packets}_{packet_id},    {sessions}.{session_key} AS {sessions}_{session_key},    {sessions}.{test_cycle_id} AS {sessions}_{test_cycle_id} FROM    {packets} INNER JOIN    {sessions}    ON {packets}.{packet_session_id} = {sessions}.{session_id} WHERE    {sessions}.{session_id} IN (" + makePlaceholders(sessionsToNotSend.length) + ")")
                    .put("packets", Contract.TABLE_NAME)
                    .put("packet_id", Contract.ID)
                    .put("packet_session_id", Contract.SESSION_ID)
                    .put("sessions", SessionDb.Contract.TABLE_NAME)
                    .put("session_id", SessionDb.Contract.ID)
                    .put("session_key", SessionDb.Contract.SESSION_KEY)
                    .put("test_cycle_id", SessionDb.Contract.TEST_CYCLE_ID)
                    .format().toString();
            // Session rowids are bound as strings, one per placeholder, so the count of ? always
            // equals the argument count.
            Cursor cursor = db.rawQuery(sql, sessionsToNotSend);
            packets = readCursor(cursor);
            cursor.close();
        }
        return packets;
    }

    static String[] getSessionsForPackets(SQLiteDatabase db, String[] packets){
        String[] sessionsToNotSend;

        // No issue packets means no sessions to look up, and skipping the query avoids an empty IN
        // list.
        if (packets.length == 0) {
            sessionsToNotSend = new String[]{};
        } else {
            String query = Phrase.from("SELECT    {sessions}.{session_id} FROM    {sessions} INNER JOIN    {packets}    on {packets}.{packet_session_id} = {sessions}.{session_id} WHERE    {packets}.{packet_id} IN (" + makePlaceholders(packets.length) + ")")
                    .put("packet_id", Contract.ID)
                    .put("packets", Contract.TABLE_NAME)
                    .put("packet_session_id", Contract.SESSION_ID)
                    .put("sessions", SessionDb.Contract.TABLE_NAME)
                    .put("session_id", SessionDb.Contract.ID)
                    .format().toString();
            Cursor cursor = db.rawQuery(query, packets);
            // The set drops duplicates when several issue packets share a session, so each session
            // id is bound only once later.
            Set<String> sessions = new HashSet<String>();
            while(cursor.moveToNext()){
                sessions.add(cursor.getString(0));
            }
            cursor.close();
            sessionsToNotSend = sessions.toArray(new String[sessions.size()]);
        }
        return sessionsToNotSend;
    }

    static String[] getIssuesForNotPacket(SQLiteDatabase db, long excludedPacketId){
        String[] packetParams = {Long.toString(excludedPacketId)};
        // ISSUES and packet_id are literal names here, not taken from any Contract.
        String sql = Phrase.from("SELECT    {packet_id} FROM    {issues} WHERE    {packet_id} != ?")
                .put("packet_id", "packet_id")
                .put("issues", "ISSUES")
                .format().toString();

        Cursor cursor = db.rawQuery(sql, packetParams);
        // Ids are read as strings because they go on unchanged as bind arguments to
        // getSessionsForPackets; the set keeps each packet id once.
        Set<String> packetIds = new HashSet<String>();
        while(cursor.moveToNext()){
            packetIds.add(cursor.getString(0));
        }
        cursor.close();
        return packetIds.toArray(new String[packetIds.size()]);
    }

    static String makePlaceholders(int len) {
        if (len <= 0){
            return "";
        }
        // Capacity is exact: len 3 gives "?" plus two ",?", which is "?,?,?", 5 characters, 3*2-1.
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    public static List<PacketDb> queryForNotIssuedSessions(SQLiteDatabase db, long excludedPacketId, long excludedSessionId) {
        String[] sessionsToExclude = getSessionsForPackets(db, getIssuesForNotPacket(db, excludedPacketId));

        // sessions with issues plus the explicitly excluded session
        String[] combinedArgs = new String[sessionsToExclude.length + 1];
        System.arraycopy(sessionsToExclude, 0, combinedArgs, 0, sessionsToExclude.length);
        // The excluded session goes last, so the list holds at least one id and NOT IN is never
        // empty; for example issue sessions 4 and 7 in set order plus excluded session 9 give args
        // [4,7,9] and placeholders "?,?,?".
        combinedArgs[sessionsToExclude.length] = Long.toString(excludedSessionId);

        String query = Phrase.from("SELECT    {packets}.{packet_id} AS {packets}_{packet_id},    {sessions}.{session_key} AS {sessions}_{session_key},    {sessions}.{test_cycle_id} AS {sessions}_{test_cycle_id} FROM    {packets} INNER JOIN    {sessions}    ON {packets}.{packet_session_id} = {sessions}.{session_id} WHERE    {sessions}.{session_id} NOT IN (" + makePlaceholders(combinedArgs.length) + ")")
                .put("packets", Contract.TABLE_NAME)
                .put("packet_id", Contract.ID)
                .put("packet_session_id", Contract.SESSION_ID)
                .put("sessions", SessionDb.Contract.TABLE_NAME)
                .put("session_id", SessionDb.Contract.ID)
                .put("session_key", SessionDb.Contract.SESSION_KEY)
                .put("test_cycle_id", SessionDb.Contract.TEST_CYCLE_ID)
                .format().toString();

        Cursor cursor = db.rawQuery(query, combinedArgs);
        List<PacketDb> packets = readCursor(cursor);
        cursor.close();
        return packets;
    }
}
