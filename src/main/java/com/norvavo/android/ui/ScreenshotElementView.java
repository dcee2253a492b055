/*
 * Shows one attachment as a thumbnail that opens the editor when tapped. After inflation,
 * onFinishInflate looks up the child views. setAttachment then starts asynchronous loads through
 * the shared image loader: a thumbnail for videos, otherwise scaled screenshot and overlay images.
 * The shared loadNotify callback matches the returned path against the attachment to pick the
 * target view, hides the spinner and only then enables clicks. Clicks forward the attachment to
 * EditAttachmentOperations.edit, so setReportOperations has to be called before any image finishes
 * loading.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.ui.operations.EditAttachmentOperations;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;

/**
 * View which shows screenshot attachment in form
 * of thumbnail which can be re-edited.
 */
public class ScreenshotElementView extends LinearLayout implements View.OnClickListener {
    ImageAttachmentModel attachment;
    EditAttachmentOperations operations;

    ImageView screenshotSmall;
    ImageView screenshotOverlay;
    View screenshotContainer;
    View screenshotLoader;

    ImageView videoPlayButton;

    public ScreenshotElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        loadNotify = null;
        super.onDetachedFromWindow();
    }

    public void setAttachment(ImageAttachmentModel attachment) {
        this.attachment = attachment;

        loadImages();
    }

    /**
     * Videos load one thumbnail from the screenshot path. Images load the screenshot and the
     * overlay separately, each only if its ImageView was found in the layout, and both results
     * arrive through the same callback.
     */
    private void loadImages() {
        LocalAsyncImageLoader imageLoader = DaggerInjector.get().getLocalAsyncImageLoader();

        if (attachment.getType() == ImageAttachmentModel.Type.VIDEO) {
            imageLoader.loadThumbnail(
                    attachment.getScreenshotPath(), loadNotify);
        } else {
            if (screenshotSmall != null) {
                imageLoader.loadScaled(
                        attachment.getScreenshotPath(), loadNotify);
            }
            if (screenshotOverlay != null) {
                imageLoader.loadScaled(
                        attachment.getOverlayPath(), loadNotify);
            }
        }
    }

    @Override
    public void onClick(View v) {
        operations.edit(attachment);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        screenshotSmall = (ImageView) findViewById(R.id.applause_screenshot_small);
        screenshotOverlay = (ImageView) findViewById(R.id.applause_screenshot_overlay);
        screenshotContainer = findViewById(R.id.applause_screenshot_container);
        screenshotLoader = findViewById(R.id.applause_screenshot_loader);

        videoPlayButton = (ImageView) findViewById(R.id.applause_video_play_button);
        videoPlayButton.setImageLevel(1000);
    }

    public void setReportOperations(EditAttachmentOperations operations) {
        this.operations = operations;
    }

    LocalAsyncImageLoader.LoadNotify loadNotify = new LocalAsyncImageLoader.LoadNotify() {

        @Override
        public void onImageLoaded(Bitmap bitmap, String path) {
            // The spinner is hidden when the first image arrives, without waiting for the second.
            screenshotLoader.setVisibility(View.GONE);
            if (attachment.getScreenshotPath().equals(path)) {
                screenshotSmall.setImageBitmap(bitmap);
            } else if (path.equals(attachment.getOverlayPath())) {
                screenshotOverlay.setImageBitmap(bitmap);
            }

            // Click listeners are set only once an image has loaded
            screenshotContainer.setOnClickListener(ScreenshotElementView.this);
            videoPlayButton.setOnClickListener(ScreenshotElementView.this);

            // The play button is a click target for both types but is visible only for videos.
            videoPlayButton.setVisibility(attachment.getType() == ImageAttachmentModel.Type.VIDEO
                    ? View.VISIBLE : View.GONE);
        }
    };
}
