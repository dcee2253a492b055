/*
 * Replaces the upload run so that only packets containing crashes are sent, each deleted once the
 * reply is handled. Every packet without crashes is deleted unsent. No attachments are uploaded
 * here, unlike the base run, and sessions are cleaned up at the end.
 */
package com.norvavo.android.session.packet;

import android.util.Log;

import com.norvavo.android.db.PacketDb;
import com.norvavo.android.protocol.ApiInterface;

import java.util.List;

import org.json.JSONObject;

public class ProductionPacketUploader extends PacketUploader {

    @Override
    void sendData() {
        List<PacketDb> packetsWithCrashes = dao.getPacketsWithCrashes();

        for (PacketDb packet : packetsWithCrashes) {
            Log.d(TAG, "Sending packet " + packet.id + " session_key" + packet.session.getKey());
            // There is no EMPTY_PACKET check here, unlike the base class, so every crash packet is
            // posted.
            JSONObject data = dao.serializePacket(packet);
            try {
                JSONObject response = apiInterface.messages(data.toString());
                boolean success = processResponse(response);
                if (success) {
                    dao.deletePacket(packet.id);
                    Log.d(TAG, "Sent: " + packet.id);
                }
            } catch (ApiInterface.ApiException e) {
                Log.d(TAG, "Failed: " + packet.id, e);
            }
        }

        List<PacketDb> packetsWithoutCrashes = dao.getPacketWithoutCrashes();

        for (PacketDb packet : packetsWithoutCrashes) {
            dao.deletePacket(packet.id);
            Log.d(TAG, "Prod deleted: " + packet.id);
        }

        dao.cleanUpSessions();
    }
}
