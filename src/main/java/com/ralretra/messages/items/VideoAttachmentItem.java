/*
 * Shows a video attachment row and handles its download, thumbnail and playback. bindDetails looks
 * for the file under the attachments directory. If it is there, it wires the click listeners and
 * shows a cached JPEG thumbnail, creating it on a worker thread once the download has ended. If it
 * is missing, it offers a download for incoming messages. startDownload runs the download in an
 * AsyncTask that refreshes the whole adapter afterwards, so the row binds again and now finds the
 * file. Every path into the directory is checked with isInsideAttachments before the file is used
 * or opened.
 */
package com.ralretra.messages.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.camera.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class VideoAttachmentItem extends AttachmentRow {

    protected VideoAttachmentItem(Message2 message, AdapterContext context) {
        super(message, context);
    }

    @Override
    public int thumbOffset() {
        return 0;
    }

    @Override
    public void showPlaceholder(View listItem) {
        AttachmentHolder holder = (AttachmentHolder) listItem.getTag();
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.image.setImageResource(R.drawable.background_attachments);
        holder.downloadButton.setVisibility(View.GONE);
        holder.viewButton.setVisibility(View.GONE);
        holder.messageContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void startDownload() {
        // The arguments go in as strings in the order id, extension, name, which is the order
        // doInBackground reads them back.
        new AttachmentUpdateTask().execute(String.valueOf(attachmentId), attachmentType.extension, attachmentName);
    }

    @Override
    public void bindDetails(final AttachmentHolder holder) {
        holder.viewState = 3;
        holder.image.setBackgroundResource(R.drawable.bck_video);
        holder.image.setImageResource(android.R.color.transparent);

        // The name is resolved against the attachments directory. The second check rejects names
        // whose canonical path falls outside it, for example ones containing "..".
        final File file = new File(StorageUtils.resolvePath("attachments/"), attachmentName);
        if (file.exists() && isInsideAttachments(file)) {
            bindClickListeners(holder);

            final File parentFile = file.getParentFile();
            String fileName = file.getName();
            // The extension is stripped before the thumbnail name is built, so "clip.mp4" becomes
            // "_thumbclip" in the same directory. pos > 0 keeps a name such as ".mp4" whole.
            int pos = fileName.lastIndexOf(".");
            if (pos > 0) {
                fileName = fileName.substring(0, pos);
            }
            final File thumbFile = new File(parentFile + File.separator + "_thumb" + fileName);
            Log.d("MessagesListAdapter: video thumb file: " + thumbFile);
            // A thumbnail created on an earlier bind is reused, so the video is decoded only once.
            if (thumbFile.exists()) {
                loadThumbnail(holder, thumbFile);
            } else {

                AttachmentManager.Attachment attachment = AttachmentManager.Attachment.parseFirst(message.body);

                Integer state = sipService.getAttachmentManager().getProgress(Long.valueOf(attachment.resourceId));
                Log.d("MessagesListAdapter: getThumbForVideoFile: " + state);
                // A thumbnail is created only when the download progress equals complete or
                // failed. In any other state nothing is drawn beyond the plain video background.
                if (state == AttachmentManager.PROGRESS_FAILED || state == AttachmentManager.PROGRESS_COMPLETE) {
                    // Decoding a frame and encoding it as JPEG at quality 90 is slow, so it runs
                    // off the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            Log.d("MessagesListAdapter: obtain bitmap for video thumb");
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(),
                                    MediaStore.Video.Thumbnails.MINI_KIND);

                            FileOutputStream thumbStream = null;
                            try {
                                thumbStream = new FileOutputStream(thumbFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, thumbStream);
                                thumbStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                StreamUtils.closeQuietly(thumbStream);
                                thumbFile.delete();
                            }

                            // View updates must happen on the UI thread. This post runs even when
                            // writing failed, and loadThumbnail then falls back through its cancel
                            // callback.
                            context.handler.post(new Runnable() {
                                public void run() {
                                    loadThumbnail(holder, thumbFile);
                                }
                            });
                        }
                    }).start();
                }
            }
        } else {
            // Your own messages never get a download prompt; only incoming ones do.
            if (!message.isOwn())
                showDownloadPrompt(holder);
        }
    }

    /**
     * Canonical paths resolve ".." and links. Adding the separator stops a sibling such as
     * "attachments2" from matching the prefix. An IOException counts as outside.
     */
    private static boolean isInsideAttachments(File file) {
        try {
            String base = new File(StorageUtils.resolvePath("attachments/")).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadThumbnail(final AttachmentHolder holder, File file) {
        // The image loader is given a file URI built from the absolute path.
        String URI = "file://" + file.getAbsolutePath();
        imageLoader.displayImage(URI, holder.image,
                displayOptions, new AttachmentLoadListener(holder.position) {
                    @Override
                    public void onLoadCancelled(View view) {
                        holder.spinner.setVisibility(View.GONE);
                        ImageView image = (ImageView) view;
                        image.setBackgroundResource(R.drawable.bck_video_play);
                        image.setImageResource(R.drawable.button_attachments_play);
                        image.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    @Override
                    public void onLoadStarted(View imageView) {
                        holder.spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadComplete(View imageView, Bitmap loadedImage) {
                        holder.spinner.setVisibility(View.GONE);
                        ImageView image = (ImageView) imageView;
                        // The thumbnail becomes the background and the play button the foreground
                        // image, so the button is drawn over the frame.
                        image.setBackgroundDrawable(new BitmapDrawable(
                                context.context.getResources(), loadedImage));
                        image.setImageResource(R.drawable.button_attachments_play);
                        image.setScaleType(ImageView.ScaleType.CENTER);
                    }
                });
    }

    @Override
    public void openAttachment() {
        // The same containment check as in bindDetails stops an intent from being sent for a path
        // outside the directory.
        if (!isInsideAttachments(new File(StorageUtils.resolvePath("attachments/"), attachmentName)))
            return;
        final Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + StorageUtils.resolvePath("attachments/") + attachmentName);
        Log.d("MessagesList: open video" + uri);
        // The generic video MIME type lets any installed video viewer handle the file.
        i.setDataAndType(uri, "video/*");
        context.context.startActivity(i);
    }

    private final class AttachmentUpdateTask extends AsyncTask<String, Void, String> {

        // Background thread.
        @Override
        protected String doInBackground(String... attachment) {
            sipService.getAttachmentManager().downloadFile(VippieApplication.getSettings().getUserName(),
                            Long.parseLong(attachment[0]), attachment[1]);
            // The name is passed through so the UI-thread step can look for the downloaded file.
            return attachment[2];
        }

        // UI thread.
        @Override
        protected void onPostExecute(String attachmentName) {
            super.onPostExecute(null);
            File file = new File(StorageUtils.resolvePath("attachments/"), attachmentName);
            // The list is refreshed only if the file actually arrived; a failed download leaves
            // the rows unchanged.
            if (file.exists() && isInsideAttachments(file))
                context.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
