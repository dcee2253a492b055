/*
 * The storage contract Dao implements. It covers starting sessions and packets, writing models
 * through put, listing and deleting packets, serializing a packet to JSON, test cycle updates and
 * image attachment bookkeeping. The long results are either row ids or counts of changed rows,
 * depending on the method.
 */
package com.norvavo.android.db;

import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.model.SessionModel;
import com.norvavo.android.session.TestCycle;

import java.util.List;

import org.json.JSONObject;

public interface DbInterface {

    /**
     * Returns the id of the stored row, or -1 when nothing was stored.
     */
    long put(BaseModel data);

    long startNewSession(String sessionKey, String condition);

    long startNewPacket();

    long updateCurrentSessionKey(String newKey);

    long deletePacket(long packetId);

    int cleanUpSessions();

    List<PacketDb> getPacketsToSend();

    List<PacketDb> getPacketsWithCrashes();

    List<PacketDb> getPacketWithoutCrashes();

    JSONObject serializePacket(PacketDb packetDb);

    SessionModel getCurrentSession();

    TestCycle getCurrentTestCycle();

    long updateTestCycle(TestCycle testCycle);

    long setAttachmentUploadUrlForId(ImageAttachmentModel attachment);

    List<ImageAttachmentModel> getAttachmentsToUpload();

    List<SessionModel> getLocalSessions();

    void updateLocalSession(SessionModel sessionModel);

    long updateAttachmentMergePath(ImageAttachmentModel modelImage);

    List<ImageAttachmentModel> getAttachmentsForIssue(String issueId);

    long deleteAttachment(ImageAttachmentModel attachment);
}
