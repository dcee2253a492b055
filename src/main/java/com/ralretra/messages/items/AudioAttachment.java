/*
 * Renders audio messages as an icon row. When the file named attachmentName exists under the
 * attachments directory, the row shows a play icon, and a click opens the file in an external
 * audio player. For an incoming message without the file, the row shows a download prompt whose
 * click runs AudioDownloadTask. The task downloads in the background, and if the file then exists,
 * it asks the adapter to rebind so the play layout appears.
 */
package com.ralretra.messages.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.util.StorageUtils;

import java.io.File;

/**
 * Displays audio messages
 */
public final class AudioAttachment extends AttachmentRow {
    /**
     * Parameters in order are the resource id, the extension and the local file name. The result
     * is the file name that is checked after the download.
     */
    private class AudioDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(final String... prams) {
            // Runs on a worker thread. The return value of downloadFile is not read; success is
            // judged in onPostExecute by whether the file exists.
            sipService.getAttachmentManager().downloadFile(VippieApplication.getSettings().getUserName(), Long.parseLong(prams[0]), prams[1]);

            final var path = prams[2];
            return path;
        }

        @Override
        protected void onPostExecute(final String toLoad) {
            super.onPostExecute(null);

            if (new File(StorageUtils.resolvePath("attachments/"), toLoad).exists()) {
                // onPostExecute runs on the UI thread, so notifying the adapter here is allowed.
                // The rebind lets bindDetails find the file and switch to the play layout.
                context.adapter.notifyDataSetChanged();
            }
        }
    }

    protected AudioAttachment(final Message2 m, final AdapterContext c) {
        super(m, c);
    }

    @Override
    public void bindDetails(final AttachmentHolder viewHolder) {
        // -1 is outside the known orientation states, so the later loadThumbnail uses the default
        // size: full thumbnail width, narrowed by thumbOffset, and avatar-size height.
        viewHolder.viewState = -1;
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // check if the audio has been downloaded to local storage yet
        final var filePath = new File(StorageUtils.resolvePath("attachments/"), attachmentName);
        if (filePath.exists()) {
            // bindClickListeners hides the view button, so it has to be made visible again after
            // this call.
            bindClickListeners(viewHolder);
            loadRemoteImage(viewHolder, "drawable://2130837687");
            viewHolder.viewButton.setVisibility(View.VISIBLE);
            viewHolder.viewButton.setImageResource(R.drawable.audio_play);
        } else if (!message.isOwn()) {
            // show the download Prompt
            showDownloadPrompt(viewHolder);
            loadRemoteImage(viewHolder, "drawable://2130837686");
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setImageResource(R.drawable.audio_play);

        }
    }

    @Override
    public void openAttachment() {
        final var viewIntent = new Intent();
        viewIntent.setAction(android.content.Intent.ACTION_VIEW);
        // The path is joined by plain concatenation, so resolvePath must return a path that ends
        // with a separator.
        final var url = "file://" + StorageUtils.resolvePath("attachments/") + attachmentName;
        final var outputUri = Uri.parse(url);
        Log.d("MessagesList: open audio" + outputUri);
        viewIntent.setDataAndType(outputUri, "audio/*");
        context.context.startActivity(viewIntent);
    }

    @Override
    public int thumbOffset() {
        // Makes the audio row one avatar size narrower than image rows: with the numbers above,
        // 1080 - 120 - 30 - 120 = 810.
        return -context.context.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
    }

    @Override
    public void showPlaceholder(final View layout) {
        // Hides the text, shows an empty attachment frame with the background drawable, and lets
        // the message container wrap its content.
        final AttachmentHolder viewHolder = (AttachmentHolder) layout.getTag();
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        viewHolder.text.setVisibility(View.GONE);
        viewHolder.attachmentContainer.setVisibility(View.VISIBLE);

        viewHolder.image.setImageResource(R.drawable.background_attachments);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.viewButton.setVisibility(View.GONE);

        viewHolder.messageContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Load an image uri into the image view of the holder
     * 
     * @param url the image uri
     */
    private void loadRemoteImage(final AttachmentHolder viewHolder, final String url) {
        // The background plus a transparent image makes the loaded icon draw on top of this
        // background.
        viewHolder.image.setBackgroundResource(R.drawable.bck);
        viewHolder.image.setImageResource(android.R.color.transparent);
        // Uses displayOptions rather than placeholderOptions, so there is no loading image and no
        // disc cache for these drawable icons.
        imageLoader.displayImage(url, viewHolder.image, AttachmentRow.displayOptions, new AttachmentLoadListener(viewHolder.position) {

            @Override
            public void onLoadStarted(final View view) {
                viewHolder.spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCancelled(final View view) {
                viewHolder.spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadComplete(final View view, final Bitmap loadedImage) {
                viewHolder.spinner.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void startDownload() {
        // Delegate to Download Manager
        final var download = new AudioDownloadTask();
        // The argument order must match the order in which doInBackground reads its parameters.
        download.execute(String.valueOf(attachmentId), attachmentType.extension, attachmentName);

    }

}
