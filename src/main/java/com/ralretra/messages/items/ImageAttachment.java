/*
 * Renders image messages as photo thumbnails. When no transfer is in progress, bindDetails loads
 * the local copy from the attachments directory if it exists. For a missing incoming image, it
 * starts ImageDownloadTask instead. The task fetches the file in the background, registers it with
 * the media scanner and refreshes the list, so the next bind finds the file. Click listeners that
 * open ImageViewer are set only once the file exists.
 */
package com.ralretra.messages.items;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.attachment.ImageViewer;
import com.ralretra.messages.widget.DefaultMessageAdapter;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;

import java.io.File;

/**
 * Display image attachments
 *
 */
public final class ImageAttachment extends AttachmentRow {
    /**
     * Parameters in order are the resource id, mode, size, local file name and extension.
     */
    private class ImageDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(final String... prams) {
            Log.d("ImageAtt run download id: " + prams[0]);
            // Mode and size are parsed back into ints; both callers pass 0 for each.
            var path = sipService.getAttachmentManager().downloadAttachment(VippieApplication.getSettings().getUserName(), Long.parseLong(prams[0]), Integer.parseInt(prams[1]),
                    Integer.parseInt(prams[2]), prams[4]);
            // When downloadAttachment returns a path, it is replaced by the local file name so
            // that onPostExecute can look the file up under the attachments directory. Otherwise
            // the returned value is passed on unchanged, and onPostExecute logs that the download
            // was dropped.
            if (!StringUtils.isNull(path)) {
                path = prams[3];
            }
            return path;
        }

        @Override
        protected void onPostExecute(final String toLoad) {
            super.onPostExecute(null);
            if (!StringUtils.isNull(toLoad)) {
                final var file = new File(StorageUtils.resolvePath("attachments/"), toLoad);
                if (file.exists()) {
                    // Announces the new file to the media scanner as image/jpg, then rebinds so
                    // that bindDetails finds and loads it.
                    DefaultMessageAdapter.scanMediaFile(context.context, file, "image/jpg");
                    context.adapter.notifyDataSetChanged();
                }
            } else {
                Log.e("ImageAtt download droped");
            }
        }
    }

    protected ImageAttachment(final Message2 m, final AdapterContext c) {
        super(m, c);
    }

    @Override
    public int thumbOffset() {
        return 0;
    }

    @Override
    public void bindDetails(final AttachmentHolder viewHolder) {
        String filePath;
        // Sent and received images resolve to the same path.
        if (message.isOwn()) {
            filePath = StorageUtils.resolvePath("attachments/") + attachmentName;
        } else {
            filePath = StorageUtils.resolvePath("attachments/") + attachmentName;
        }

        final var file = new File(filePath);

        final AttachmentManager.Attachment attachment = AttachmentManager.Attachment.parseFirst(message.body);
        final var progress = sipService.getAttachmentManager().getProgress(Long.valueOf(attachment.resourceId));
        // A running transfer leaves the image unloaded, and bindView shows the progress bar
        // instead. When progress reports failure and an incoming file is missing, every bind
        // starts a new download.
        if (progress == AttachmentManager.PROGRESS_FAILED || progress == AttachmentManager.PROGRESS_COMPLETE) {
            if (file.exists()) {
                loadFile(viewHolder, file);
            } else if (!message.isOwn()) {
                // Delegate to Download Manager
                final ImageDownloadTask download = new ImageDownloadTask();
                final var id = String.valueOf(attachment.resourceId);
                int mode = 0;
                int size = 0;
                final var extension = attachment.extension;

                download.execute(id, String.valueOf(mode), String.valueOf(size), attachmentName, extension);
            }
        }

        // Checked again here because a download started above is still running at this point. The
        // listeners appear on the bind that follows a finished download.
        if (new File(StorageUtils.resolvePath("attachments/"), attachmentName).exists()) {
            bindClickListeners(viewHolder);
        }
    }

    @Override
    public void openAttachment() {
        if (!StringUtils.isNull(attachmentName)) {
            final var url = "file://" + StorageUtils.resolvePath("attachments/") + attachmentName;

            final var outputUri = Uri.parse(url);
            Log.d("MessagesList: open image" + outputUri);

            final var showIntent = new Intent(context.context, ImageViewer.class);
            ImageViewer.putUriExtra(showIntent, outputUri.toString());
            context.context.startActivity(showIntent);
        }
    }

    @Override
    public void showPlaceholder(final View layout) {
        // Same placeholder as the other rows: no text, an empty attachment frame and a container
        // that wraps its content.
        final AttachmentHolder viewHolder = (AttachmentHolder) layout.getTag();
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        viewHolder.text.setVisibility(View.GONE);
        viewHolder.attachmentContainer.setVisibility(View.VISIBLE);

        viewHolder.image.setImageResource(R.drawable.background_attachments);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.viewButton.setVisibility(View.GONE);

        viewHolder.messageContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void startDownload() {
        // Runs the same task with the same arguments as the automatic download in bindDetails,
        // taken from the constructor's fields.
        final ImageDownloadTask download = new ImageDownloadTask();
        final var id = String.valueOf(attachmentId);
        var mode = 0;
        var size = 0;

        download.execute(id, String.valueOf(mode), String.valueOf(size), attachmentName, attachmentType.extension);
    }
}
