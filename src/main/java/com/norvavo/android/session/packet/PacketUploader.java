/*
 * Sends pending data to the server on the network executor. trigger queues a run of sendData,
 * which serializes each waiting packet, posts it, deletes it once the reply counts as handled, and
 * then uploads image attachments. An OK reply may carry upload URLs per issue key, which are
 * stored on that issue's attachments for the later file upload. Attachments are skipped while WiFi
 * is disconnected unless cellular uploads are allowed. Each attachment is merged into one file if
 * needed, and all of them share one progress callback sized to their total bytes.
 */
package com.norvavo.android.session.packet;

import android.util.Log;

import com.norvavo.android.db.DbInterface;
import com.norvavo.android.db.PacketDb;
import com.norvavo.android.executors.NetworkExecutor;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.util.FileUploadRequest;
import com.norvavo.android.util.Network;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.WifiState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketUploader {
    class PacketSenderRunnable implements Runnable {

        @Override
        public void run() {
            sendData();
        }

    }

    static final String TAG = "APPLAUSE_UPLOADER";

    NetworkExecutor executorService;

    DbInterface dao;

    ApiInterface apiInterface;

    PreferencesStore preferencesStore;

    Network network = new Network();

    public PacketUploader() {
        DaggerInjector.get().inject(this);
    }

    public void trigger() {
        executorService.execute(new PacketSenderRunnable());
    }

    void sendData() {
        List<PacketDb> packets = dao.getPacketsToSend();

        for (PacketDb packet : packets) {
            Log.d(TAG, "Sending packet " + packet.id + " session_key" + packet.session.getKey());
            JSONObject data = dao.serializePacket(packet);
            // Identity comparison: only the shared EMPTY_PACKET object counts as empty, and such a
            // packet is deleted without a request.
            if (data == PacketDb.EMPTY_PACKET) {
                Log.d(TAG, "Skipping -- no messages");
                dao.deletePacket(packet.id);
                continue;
            }

            try {
                JSONObject response = apiInterface.messages(data.toString());
                boolean success = processResponse(response);
                // A false result keeps the packet in the database, so it is sent again on a later
                // run; an ApiException likewise keeps it.
                if (success) {
                    dao.deletePacket(packet.id);
                    Log.d(TAG, "Sent: " + packet.id);
                }
            } catch (ApiInterface.ApiException e) {
                Log.d(TAG, "Failed: " + packet.id, e);
            }

        }

        sendAttachments();
        dao.cleanUpSessions();
    }

    void sendAttachments() {
        // The upload goes ahead when cellular use is allowed or WiFi is not reported as
        // DISCONNECTED.
        if (!preferencesStore.uploadViaCellular() && DaggerInjector.get().getWifiState() == WifiState.DISCONNECTED) {
            Log.d(TAG, "WiFi not available: not sending attachments");
            return;
        }

        List<ImageAttachmentModel> imageAttachments = dao.getAttachmentsToUpload();

        if (imageAttachments.size() > 0) {
            List<ImageAttachmentModel> mergedAttachments = new ArrayList<>();
            for (ImageAttachmentModel image : imageAttachments) {
                if (prepareAttachmentForUpload(dao, image)) {
                    mergedAttachments.add(image);
                }
            }
            imageAttachments = mergedAttachments;

            Notifier notifier = DaggerInjector.get().getNotifier();
            notifier.showUploadNotification();

            // Summed only over prepared attachments, so deleted ones do not count toward the
            // progress total.
            int totalSize = 0;
            for (ImageAttachmentModel image : imageAttachments) {
                totalSize += image.getFileSize();
            }

            AttachmentUploadProgress progressCallback = new AttachmentUploadProgress(totalSize);

            for (ImageAttachmentModel image : imageAttachments) {
                uploadFile(dao, image, progressCallback);
            }

            // The notification is cancelled once every upload call returns. uploadFile catches
            // ApiException, so one failed file does not stop the rest.
            notifier.cancelUploadNotification();
        }
    }

    /**
     * Returns false and deletes the record when there is no screenshot. Creates and stores a
     * merged file when none exists yet; otherwise it only logs. True means the image should be
     * uploaded.
     */
    boolean prepareAttachmentForUpload(DbInterface dao, ImageAttachmentModel image) {
        if (image.getScreenshotPath() == null) {
            dao.deleteAttachment(image);
            return false;

        } else if (image.getMergedPath() == null) {
            image.setMergedPath(image.merge().getAbsolutePath());
            dao.updateAttachmentMergePath(image);

        } else {
            Log.d(TAG, "Send attachment " + image.toString());
        }

        return true;
    }

    void uploadFile(DbInterface dao, ImageAttachmentModel image, FileUploadRequest.FileUploadProgressCallback progressCallback) {
        try {
            apiInterface.uploadFile(image, progressCallback);

            // Deleting only after a successful upload keeps failed images in the database for a
            // later run.
            long count = dao.deleteAttachment(image);
            if (count > 0) {
                Log.d(TAG, "Image deleted " + image.getMergedPath());
            }

        } catch (ApiInterface.ApiException e) {
            Log.d(TAG, "Image stays " + image.getIssueId());
        }
    }

    boolean processResponse(JSONObject response) {
        Protocol.SC.StatusType status = retrievePacketResponseStatus(response);
        // BAD_SESSION returns true, so the packet is deleted even though the status was not OK.
        // INTERNAL_ERROR and any other status return false, which keeps it.
        switch (status) {
            case OK:
                processUploadUrlKeys(response.optJSONObject("upload_urls"));
                break;
            case BAD_SESSION:
                break;
            case INTERNAL_ERROR:
                Log.w(TAG, "Internal server error occurred while trying to send packet " + response);
                return false;
            default:
                Log.e(TAG, "Unexpected status response from the server: " + status);
                return false;
        }

        return true;
    }

    Protocol.SC.StatusType retrievePacketResponseStatus(JSONObject response) {
        // A null response is mapped through fromString(null); a reply without a status reads as
        // INTERNAL_ERROR, so the packet is kept.
        return response == null ? Protocol.SC.StatusType.fromString(null) : Protocol.SC.StatusType.fromString(response.optString("status",
                Protocol.SC.StatusType.INTERNAL_ERROR.name()));
    }

    JSONArray convertUploadUrls(JSONObject uploadUrls, String issueKey) {
        JSONArray urlsArray;

        try {
            // Example: a single value u becomes the array [u], while an array [a, b] is used as
            // is. Any JSONException yields an empty array.
            if (uploadUrls.get(issueKey) instanceof JSONArray) {
                urlsArray = uploadUrls.getJSONArray(issueKey);
            } else {
                urlsArray = new JSONArray();
                urlsArray.put(uploadUrls.getString(issueKey));
            }

        } catch (JSONException e) {
            urlsArray = new JSONArray();
        }

        return urlsArray;
    }

    void setUploadUrlForIssue(JSONArray urlsArray, String issueKey) {
        List<ImageAttachmentModel> images = dao.getAttachmentsForIssue(issueKey);

        // URLs are matched to attachments by position, and extras on either side are ignored, so 3
        // URLs and 2 images set 2 URLs.
        int numImages = Math.min(urlsArray.length(), images.size());
        for (int i = 0; i < numImages; i++) {
            ImageAttachmentModel image = images.get(i);
            try {
                // A URL entry that cannot be read is skipped without stopping the loop.
                image.setUploadUrl(urlsArray.getString(i));
                dao.setAttachmentUploadUrlForId(image);
            } catch (JSONException ignore) {
            }
        }
    }

    void processUploadUrlKeys(JSONObject uploadUrls) {
        if (uploadUrls == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        Iterator<String> keys = uploadUrls.keys();

        while (keys.hasNext()) {
            String issueKey = keys.next().toString();
            setUploadUrlForIssue(convertUploadUrls(uploadUrls, issueKey), issueKey);
            Log.d(TAG, "Uploaded attachments for message " + issueKey);
        }
    }

}
