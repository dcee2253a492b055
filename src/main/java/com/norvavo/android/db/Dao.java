/*
 * Keeps one writable SQLite database open from construction and records sessions, packets, logs,
 * conditions, issues and image attachments in it. startNewSession inserts a session row and then
 * opens a packet, and its row id is kept in currentPacketId. Every later log, condition, bug,
 * feedback or crash written through put is stamped with that packet id, so startNewSession or
 * startNewPacket must run first. serializePacket reads a packet's rows back through the network
 * serializers and builds the JSON body for that packet. deletePacket removes the packet together
 * with the rows that point to it.
 */
package com.norvavo.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.ConditionModel;
import com.norvavo.android.model.CrashModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.model.LogModel;
import com.norvavo.android.model.SessionModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.serializers.db.DatabaseSerializer;
import com.norvavo.android.serializers.net.BugNetworkSerializer;
import com.norvavo.android.serializers.net.ConditionNetworkSerializer;
import com.norvavo.android.serializers.net.CrashNetworkSerializer;
import com.norvavo.android.serializers.net.FeedbackNetworkSerializer;
import com.norvavo.android.serializers.net.LogNetworkSerializer;
import com.norvavo.android.session.TestCycle;
import com.norvavo.android.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal component responsible for storing and reading sessions, packets, logs,
 * conditions, issues and attachments in the database.
 */
public class Dao implements DbInterface {

    /**
     * Owns the schema; its getWritableDatabase call in the constructor creates or upgrades the
     * tables before any query runs.
     */
    DbHelper dbHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Row id of the session made by the last startNewSession call. It stays 0 until then, so the
     * session updates and lookups below match no session row.
     */
    long sessionId;
    /**
     * Row id of the open packet, stamped into each log, condition and issue row. It is -1 until a
     * packet is inserted, and it is also -1 if that insert fails.
     */
    long currentPacketId = -1;

    public Dao(Context context, String databaseName) {
        dbHelper = new DbHelper(context, databaseName);
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    @Override
    public long startNewSession(String sessionKey, String condition) {
        SessionModel sessionModel = new SessionModel();
        sessionModel.setKey(sessionKey);
        sessionModel.setInitialCondition(condition);
        // -1 marks a session with no test cycle. serializePacket only writes ut_test_cycle_id when
        // the id is above 0, so it is left out until updateTestCycle stores a positive id.
        sessionModel.setTestCycleId(-1L);
        // sessionId must be set before startNewPacket, because PacketDb.build reads it to link the
        // new packet to this session.
        sessionId = putSession(sessionModel);
        return startNewPacket();
    }

    @Override
    public long startNewPacket() {
        ContentValues packetValues = PacketDb.build(sessionId);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is passed
        // on to the caller.
        currentPacketId = sqLiteDatabase.insert("PACKETS", null, packetValues);
        return currentPacketId;
    }

    @Override
    public long updateCurrentSessionKey(String newKey) {
        ContentValues cv = new ContentValues();
        cv.put("session_key", newKey);
        // Returns the number of rows changed, which is at most one because the match is on the
        // current session's rowid.
        return sqLiteDatabase.update("SESSIONS", cv,
                "rowid=?", new String[] { Long.toString(sessionId) });
    }

    @Override
    public List<SessionModel> getLocalSessions() {
        return SessionDb.queryForLocalSessions(sqLiteDatabase);
    }

    @Override
    public void updateLocalSession(SessionModel sessionModel) {
        SessionDb.updateLocalSession(sqLiteDatabase, sessionModel);
    }

    /**
     * Messages are grouped by type rather than by time: all logs, then conditions, crashes,
     * feedback and bugs. Each group is converted by its own network serializer.
     */
    List<BaseMessage> getMessages(long packetId) {
        List<BaseMessage> result = new ArrayList<BaseMessage>();
        List<LogModel> logs = getLogs(packetId);
        for (LogModel model : logs) {
            result.add(LogNetworkSerializer.toNetwork(model));
        }
        List<ConditionModel> conditions = getConditions(packetId);
        for (ConditionModel condition : conditions) {
            result.add(ConditionNetworkSerializer.toNetwork(condition));
        }
        List<CrashModel> crashes = getCrashes(packetId);
        for (CrashModel crash : crashes) {
            result.add(CrashNetworkSerializer.toNetwork(crash));
        }
        List<FeedbackModel> feedbacks = getFeedbacks(packetId);
        for (FeedbackModel feedback : feedbacks) {
            result.add(FeedbackNetworkSerializer.toNetwork(feedback));
        }
        List<BugModel> bugs = getBugs(packetId);
        for (BugModel bug : bugs) {
            result.add(BugNetworkSerializer.toNetwork(bug));
        }
        return result;
    }

    List<FeedbackModel> getFeedbacks(long packetId) {
        return IssueDb.query(sqLiteDatabase, packetId, BaseModel.Type.FEEDBACK);
    }

    List<BugModel> getBugs(long packetId) {
        return IssueDb.query(sqLiteDatabase, packetId, BaseModel.Type.BUG);
    }

    @Override
    public long deletePacket(long id) {
        // Sums the counts from all four deletes. For example, one packet row, three logs, one
        // issue and no conditions give 5. Image rows are linked by issue id rather than packet id,
        // so they are not part of this count.
        long result = 0;
        String[] whereArguments = new String[] { Long.toString(id) };
        // The packet row is matched by its own rowid, while log, issue and condition rows are
        // matched by their packet_id column. One argument array serves all four deletes.
        result += sqLiteDatabase.delete("PACKETS",
                "rowid = ?", whereArguments);
        result += sqLiteDatabase.delete("LOGS",
                "packet_id = ?", whereArguments);
        result += sqLiteDatabase.delete("ISSUES",
                "packet_id = ?", whereArguments);
        result += sqLiteDatabase.delete("CONDITIONS",
                "packet_id = ?", whereArguments);
        return result;
    }

    @Override
    public int cleanUpSessions() {
        return SessionDb.removeAloneSessions(sqLiteDatabase);
    }

    @Override
    public JSONObject serializePacket(PacketDb packetDb) {
        JSONObject result = new JSONObject();
        JsonUtils.safePut(result, "session_key", packetDb.session.getKey());
        if (packetDb.session.getTestCycleId() > 0) {
            JsonUtils.safePut(result, "ut_test_cycle_id", packetDb.session.getTestCycleId());
        }
        JsonUtils.safePut(result, "packet_id", packetDb.id);
        JSONArray jsonMessages = new JSONArray();
        // The array is added to result before it is filled; the messages put into it later still
        // show up in result.
        JsonUtils.safePut(result, "messages", jsonMessages);
        List<BaseMessage> messages = getMessages(packetDb.id);
        // A packet with no stored messages gets the shared PacketDb.EMPTY_PACKET object back
        // instead of result, which carries the session key and packet id.
        if (messages.size() == 0) {
            return PacketDb.EMPTY_PACKET;
        }
        for (BaseMessage message : messages) {
            jsonMessages.put(message.toJson());
        }
        return result;
    }

    @Override
    public SessionModel getCurrentSession() {
        return SessionDb.queryForSession(sqLiteDatabase, sessionId);
    }

    @Override
    public TestCycle getCurrentTestCycle() {
        // The session row is read again on every call, so a value written by updateTestCycle is
        // seen at once.
        SessionModel sessionModel = getCurrentSession();
        return new TestCycle(sessionModel.getTestCycleId(), sessionModel.getTestCycleName());
    }

    /**
     * Writes the id and name to the current session only. Returns the number of rows changed.
     */
    @Override
    public long updateTestCycle(TestCycle testCycle) {
        ContentValues cv = new ContentValues();
        cv.put("test_cycle_id", testCycle.getId());
        cv.put("test_cycle_name", testCycle.getName());
        return sqLiteDatabase.update("SESSIONS", cv,
                "rowid=?", new String[] { Long.toString(sessionId) });
    }

    @Override
    public long setAttachmentUploadUrlForId(ImageAttachmentModel attachment) {
        ContentValues cv = new ContentValues();
        cv.put(ImageAttachmentDb.Contract.UPLOAD_URL, attachment.getUploadUrl());
        // Setting upload_url to a non-null value makes this row match getAttachmentsToUpload,
        // which selects rows whose upload_url IS NOT NULL.
        return sqLiteDatabase.update(ImageAttachmentDb.Contract.TABLE_NAME, cv,
                "rowid=?",
                new String[] { Long.toString(attachment.getRowId()) });
    }

    @Override
    public List<ImageAttachmentModel> getAttachmentsToUpload() {
        return ImageAttachmentDb.queryForAttachmentsToUpload(sqLiteDatabase);
    }

    @Override
    public long updateAttachmentMergePath(ImageAttachmentModel modelImage) {
        ContentValues cv = new ContentValues();
        cv.put(ImageAttachmentDb.Contract.MERGED_PATH, modelImage.getMergedPath());
        return sqLiteDatabase.update(ImageAttachmentDb.Contract.TABLE_NAME, cv,
                "rowid=?",
                new String[] { Long.toString(modelImage.getRowId()) });
    }

    public List<LogModel> getLogs(long packetId) {
        return LogDb.queryForPacket(sqLiteDatabase, packetId);
    }

    @Override
    public List<ImageAttachmentModel> getAttachmentsForIssue(String issueId) {
        return ImageAttachmentDb.queryForIssue(sqLiteDatabase, issueId);
    }

    @Override
    public long deleteAttachment(ImageAttachmentModel attachment) {
        // The row is deleted first and the model's files after it. deleteFiles runs even when no
        // row matched the given row id.
        long rowsDeleted = sqLiteDatabase.delete(ImageAttachmentDb.Contract.TABLE_NAME,
                "rowid=?", new String[] { Long.toString(attachment
                        .getRowId()) });
        attachment.deleteFiles();
        return rowsDeleted;
    }

    public List<ConditionModel> getConditions(long packetId) {
        return ConditionDb.queryForPacket(sqLiteDatabase, packetId);
    }

    public List<CrashModel> getCrashes(long packetId) {
        return IssueDb.query(sqLiteDatabase, packetId, BaseModel.Type.CRASH);
    }

    @Override
    public List<PacketDb> getPacketsToSend() {
        // The in-memory currentPacketId is passed to each of these packet queries along with the
        // database.
        return PacketDb.queryForSessionsToSend(sqLiteDatabase, currentPacketId);
    }

    @Override
    public List<PacketDb> getPacketsWithCrashes() {
        return PacketDb.queryForIssuedSessions(sqLiteDatabase, currentPacketId);
    }

    @Override
    public List<PacketDb> getPacketWithoutCrashes() {
        return PacketDb.queryForNotIssuedSessions(sqLiteDatabase, currentPacketId, sessionId);
    }

    public PacketDb getCurrentPacket() {
        return PacketDb.queryForPacket(sqLiteDatabase, currentPacketId);
    }

    /**
     * Returns the inserted row id for known types. Unknown types return -1, which is the same
     * value SQLiteDatabase.insert gives on failure.
     */
    @Override
    public long put(BaseModel data) {
        switch (data.getModelType()) {
            case BUG:
                return putBug((BugModel) data);
            case FEEDBACK:
                return putFeedback((FeedbackModel) data);
            case LOG:
                return putLog((LogModel) data);
            case CONDITION:
                return putCondition((ConditionModel) data);
            case CRASH:
                return putCrash((CrashModel) data);
            case SESSION:
                return putSession((SessionModel) data);
            case ATTACHMENT:
                return putAttachment((ImageAttachmentModel) data);
            default:
                return -1;
        }
    }

    long putFeedback(FeedbackModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.FEEDBACK)
                .toDatabase(data);
        cv.put("packet_id", currentPacketId);
        // The issue row is inserted before the attachments. Each attachment is then given this
        // feedback's issue id, so queryForIssue can find it later. Row ids returned for the
        // attachments are discarded, and the issue row id is returned.
        long result = sqLiteDatabase.insert("ISSUES", null, cv);
        for (ImageAttachmentModel attachment : data.getAttachments()) {
            attachment.setIssueId(data.getIssueId());
            putAttachment(attachment);
        }
        return result;
    }

    /**
     * Attachments get no packet_id; they are tied to a packet only through the issue id set by the
     * caller.
     */
    long putAttachment(ImageAttachmentModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.ATTACHMENT)
                .toDatabase(data);
        long imageId = sqLiteDatabase.insert(ImageAttachmentDb.Contract.TABLE_NAME, null, cv);
        return imageId;
    }

    /**
     * Session rows carry no packet id, because packets point to sessions through PacketDb.build.
     */
    long putSession(SessionModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.SESSION)
                .toDatabase(data);
        return sqLiteDatabase.insert("SESSIONS", null, cv);
    }

    long putBug(BugModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.BUG)
                .toDatabase(data);
        // Same as putFeedback: the issue row is inserted first, then each attachment is given the
        // bug's issue id before it is stored.
        cv.put("packet_id", currentPacketId);
        long result = sqLiteDatabase.insert("ISSUES", null, cv);
        for (ImageAttachmentModel attachment : data.getAttachments()) {
            attachment.setIssueId(data.getIssueId());
            putAttachment(attachment);
        }
        return result;
    }

    long putCondition(ConditionModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.CONDITION)
                .toDatabase(data);
        cv.put("packet_id", currentPacketId);
        return sqLiteDatabase.insert("CONDITIONS", null, cv);
    }

    long putCrash(CrashModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.CRASH)
                .toDatabase(data);
        cv.put("packet_id", currentPacketId);
        // ContentValues.put replaces any issue_id the serializer wrote with a new value from
        // Strings.randomString. Crash rows are not given attachments here.
        cv.put("issue_id", Strings.randomString());
        return sqLiteDatabase.insert("ISSUES", null, cv);
    }

    long putLog(LogModel data) {
        ContentValues cv = DatabaseSerializer.Factory
                .getSerializer(BaseModel.Type.LOG)
                .toDatabase(data);
        cv.put("packet_id", currentPacketId);
        return sqLiteDatabase.insert("LOGS", null, cv);
    }
}
