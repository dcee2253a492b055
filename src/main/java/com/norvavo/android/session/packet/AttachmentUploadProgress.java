package com.norvavo.android.session.packet;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.FileUploadRequest;

/**
 * Adds up the bytes sent for one upload round and shows them on the upload notification as a
 * percentage of all attachments' bytes. The notification is only updated when the percentage
 * changes.
 */
public class AttachmentUploadProgress implements FileUploadRequest.FileUploadProgressCallback {

    final int totalBytes;
    long sentBytes = 0;
    int lastPercent = -1;

    public AttachmentUploadProgress(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public void uploadProgress(int bytes) {
        sentBytes += bytes;
        int percent = totalBytes <= 0 ? 100 : (int) Math.min(100, sentBytes * 100 / totalBytes);
        if (percent != lastPercent) {
            lastPercent = percent;
            DaggerInjector.get().getNotifier().updateUploadProgress(percent);
        }
    }
}
