/*
 * Shared base for message rows that show an attachment thumbnail. The constructor gets sipService
 * injected and parses the attachment descriptor from the message body. bindView then reads the
 * transfer progress, lets the subclass bind its details, sizes the thumbnail from viewState, and
 * shows or hides the progress bar. Subclasses supply thumbOffset, openAttachment and
 * startDownload, and from bindDetails they call loadFile or loadImage, bindClickListeners or
 * showDownloadPrompt. Image callbacks pass through AttachmentLoadListener, which drops events for
 * views that now show a different position.
 */
package com.ralretra.messages.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.ui.DensityUtils;
import com.ralretra.util.StringUtils;

import java.io.File;

/**
 * This class implements shared functionality for attachment displaying Views
 * to help prevent code duplication.
 *
 */
public abstract class AttachmentRow extends MessageItem implements AttachmentListener {
    /**
     * Used by loadImage for photos and maps. It shows the attachments background while loading,
     * downsamples by powers of two and caches both in memory and on disc.
     */
    protected static final com.nostra13.universalimageloader.core.DisplayImageOptions placeholderOptions;
    /**
     * Used by audio rows for their icons. It caches in memory only, resets the view before loading
     * and has no loading image.
     */
    public static final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    // create options for image loading
    static {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of alpha.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.resetViewBeforeLoading(true);
        displayOptions = displayOptionsBuilder.build();

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder loadingImageBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        loadingImageBuilder.showImageOnLoading(R.drawable.background_attachments);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder placeholderOptionsBuilder = loadingImageBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on of full size, so large photos are not
        // decoded at full resolution for a small view.
        placeholderOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        placeholderOptionsBuilder.cacheInMemory(true);
        placeholderOptionsBuilder.resetViewBeforeLoading(true);
        placeholderOptionsBuilder.cacheOnDisc(true);
        placeholderOptions = placeholderOptionsBuilder.build();
    }

    /**
     * The loader singleton must already have been initialised with a configuration before
     * displayImage is called on it.
     */
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Filled by the injection call in the constructor. bindView and subclasses use it for transfer
     * progress and downloads.
     */
    protected SipManager2 sipService;
    protected AdapterContext context;
    /**
     * Descriptor parsed from the message body. Its resourceId, extension, orientation and caption
     * feed the fields below and the caption text in bindView.
     */
    protected final AttachmentManager.Attachment attachmentType;
    protected final Long attachmentId;
    protected final String attachmentName;
    protected final int displayMode;

    protected AttachmentRow(final Message2 m, final AdapterContext c) {
        super(m);
        context = c;
        // Injection runs inside the constructor, so every row created by the factory has
        // sipService before any bind happens.
        VippieApplication.getInstance().components.inject(this);

        attachmentType = AttachmentManager.Attachment.parseFirst(message.body);
        attachmentId = attachmentType.resourceId;
        // The local file name is the resource id followed by the extension: id 42 with ".jpg"
        // gives "42.jpg". Subclasses look for this name under the attachments directory.
        attachmentName = attachmentId + attachmentType.extension;
        // Copied into the holder's viewState on every bind, so thumbnail sizing starts from the
        // orientation declared in the body.
        displayMode = attachmentType.orientation;
    }

    @Override
    public final void bindView(final View layout) {
        // The adapter must have stored the AttachmentHolder as the row view's tag before bindView
        // is called.
        final AttachmentHolder viewHolder = (AttachmentHolder) layout.getTag();
        // The Integer is unboxed further down, so getProgress must return a value for this
        // attachment id.
        final Integer progress = sipService.getAttachmentManager().getProgress(attachmentId);

        // set viewstate to given state as declared in the message body
        viewHolder.viewState = displayMode;
        // let the specific item do its magic
        bindDetails(viewHolder);

        // bind the text
        viewHolder.caption.setText(attachmentType.caption);
        // size the thumbnail
        loadThumbnail(viewHolder, (String) null);

        // handle progress visibility
        final int validProgress = progress.intValue();
        // Both a failed and a finished transfer hide the bar. Any other value counts as a transfer
        // in progress: a value of 40, for example, is passed to setProgress and the bar is shown.
        if (validProgress == AttachmentManager.PROGRESS_FAILED || validProgress == AttachmentManager.PROGRESS_COMPLETE) {
            setProgressVisible(false, viewHolder);
        } else {
            viewHolder.progressBar.setProgress(validProgress);
            setProgressVisible(true, viewHolder);
        }
    }

    public abstract void bindDetails(final AttachmentHolder viewHolder);

    /**
     * Hiding only affects the progress bar; the spinner is hidden by the image loader callbacks
     * when a load ends.
     */
    private static void setProgressVisible(final boolean visible, final AttachmentHolder viewHolder) {
        if (visible) {
            viewHolder.spinner.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the thumbnail view according to the view state of the holder
     * @param viewHolder
     * @param uri a local image in form file://path/to/item, used to detect the orientation of an unknown view state (or null)
     */
    protected final void loadThumbnail(final AttachmentHolder viewHolder,final String uri) {
        // Width and height of the default display in pixels; "window" is the WINDOW_SERVICE name.
        final var display = ((WindowManager) context.context.getSystemService("window")).getDefaultDisplay();
        // For example, a display width of 1080, an avatar size of 120, a dpToPx result of 30 and
        // an offset of 0 give 1080 - 120 - 30 + 0 = 930.
        int maxWidth = calcThumbWidth(display.getWidth());
        // The default case uses the avatar size dimension as the thumbnail height.
        final int maxHeight = context.context.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
        final LayoutParams lp = viewHolder.image.getLayoutParams();

        switch (viewHolder.viewState) {
        case 0:
            Log.d("MessagesListAdapter handle att as unknown");
            // With a uri, only the image bounds are decoded, not its pixels. An image wider than
            // it is tall becomes horizontal, and anything else, including an exact square, becomes
            // vertical. Without a uri the state becomes square.
            if (!StringUtils.isNull(uri)) {
                var path = uri.replace("file://", "");
                final var options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                if (options.outHeight < options.outWidth) {
                    viewHolder.viewState = 2;
                } else {
                    viewHolder.viewState = 1;
                }
                // The recursion stops after one level, because states 1, 2 and 3 never recurse.
                loadThumbnail(viewHolder, null);
            } else {
                viewHolder.viewState = 3;
                loadThumbnail(viewHolder, null);
            }
            break;
        case 1:
            Log.d("MessagesListAdapter handle att as vertical");
            sizeSquare(display, lp);
            // Starting from a square width of 930, halving gives 465 and the height becomes 465 *
            // 16 / 9 = 826 after integer division.
            lp.width /= 2;
            lp.height = (lp.width * 16) / 9;
            break;
        case 2:
            Log.d("MessagesListAdapter handle att as horizontal");
            lp.width = maxWidth;
            // With a width of 930, the height is 930 * 9 / 16 = 523 after integer division.
            lp.height = (lp.width * 9) / 16;
            break;
        case 3:
            Log.d("MessagesListAdapter handle att as square");
            sizeSquare(display, lp);
            break;
        default:
            // Reached for states outside 0 to 3, such as the -1 used by audio rows: full thumbnail
            // width and avatar-size height.
            Log.d("MessagesListAdapter handle att as default");
            lp.width = maxWidth;
            lp.height = maxHeight;
            break;
        }

    }

    /**
     * Added to the computed thumbnail width. Image and location rows return 0, and audio rows
     * return a negative value to get a narrower row.
     */
    public abstract int thumbOffset();

    private int calcThumbWidth(final int existingWidth) {
        return existingWidth - context.context.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size) - DensityUtils.dpToPx(context.context, 10) + thumbOffset();
    }

    private void sizeSquare(final Display d, final LayoutParams lp) {
        // Starts from the shorter display side so the square fits in either orientation; on a
        // 1080x1920 display it starts from 1080.
        lp.width = calcThumbWidth(Math.min(d.getWidth(), d.getHeight()));
        lp.height = lp.width;    
    }

    protected final void loadFile(final AttachmentHolder viewHolder, final File file) {
        loadImage(viewHolder, "file://" + file.getAbsolutePath());
    }

    protected final void loadImage(final AttachmentHolder viewHolder, final String uri) {
        Log.d("xxx start inJustDecodeBounds");
        // The prefix is stripped so that a row in state 0 can decode the bounds directly from the
        // path. The loader still receives the full uri.
        loadThumbnail(viewHolder, uri.replace("file://", ""));
        // The listener captures viewHolder.position when the request is made, so its callbacks are
        // ignored if the view is rebound to another row before the load ends.
        imageLoader.displayImage(uri, viewHolder.image, placeholderOptions, new AttachmentLoadListener(viewHolder.position) {
            @Override
            public void onLoadStarted(final View view) {
                Log.d("MessagesListAdapter onLoadingStarted");
                viewHolder.spinner.setVisibility(View.VISIBLE);
                // Clears any background left on the recycled image view, such as the one audio
                // rows set, before the image arrives.
                view.setBackgroundDrawable(null);
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadComplete(final View view, final Bitmap loadedImage) {
                viewHolder.spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadCancelled(final View view) {
                viewHolder.spinner.setVisibility(View.GONE);
            }
        });
    }

    protected final void bindClickListeners(final AttachmentHolder viewHolder) {
        // Mode 1 hides both buttons. A subclass can show the view button again afterwards, as
        // audio rows do.
        setLayoutMode(viewHolder, 1);

        // Returning false leaves the long press unconsumed by this listener.
        viewHolder.messageContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                return false;
            }
        });

        viewHolder.messageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                openAttachment();
            }
        });

        viewHolder.viewButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                return false;
            }
        });
        // The view button forwards to the container's click, so the button and the whole message
        // open the attachment through the same path.
        viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                viewHolder.messageContainer.performClick();
            }
        });
    }

    public abstract void openAttachment();

    private static void setLayoutMode(final AttachmentHolder viewHolder, final int mode) {
        // Mode 1 only hides the buttons. Mode 2 also makes the attachment container wrap its
        // content. Any other value changes nothing.
        switch (mode) {
        case 1: // free mode
            viewHolder.downloadButton.setVisibility(View.GONE);
            viewHolder.viewButton.setVisibility(View.GONE);
            break;
        case 2: // download mode
            viewHolder.downloadButton.setVisibility(View.GONE);
            viewHolder.viewButton.setVisibility(View.GONE);
            final LayoutParams lp = viewHolder.attachmentContainer.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;

            break;
        }
    }

    public abstract void startDownload();

    protected final void showDownloadPrompt(final AttachmentHolder viewHolder) {
        // Replaces the thumbnail with the download icon, centred and unscaled. Container clicks
        // now start the download, until a later bindClickListeners on the same view replaces that
        // listener.
        setLayoutMode(viewHolder, 2);
        viewHolder.spinner.setVisibility(View.GONE);
        viewHolder.image.setImageResource(R.drawable.button_attachments_download);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);

        viewHolder.messageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startDownload();
            }
        });

        // The download button forwards to the container, so both start the same download.
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                viewHolder.messageContainer.performClick();
            }
        });
    }

    /** Forwards loading events only while the view still shows the row at the given position */
    protected abstract static class AttachmentLoadListener extends com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener {
        /**
         * Row position the load was started for, compared with the integer tag of the view the
         * loader reports.
         */
        private int position;

        public AttachmentLoadListener(final int pos) {
            position = pos;
        }

        @Override
        public final void onLoadingStarted(final String imageUri, final View view) {
            // The view's tag must be an Integer, or this cast throws. A different value means the
            // view was recycled for another row, so the event is dropped.
            if (((Integer) view.getTag()).intValue() == position) {
                Log.d("zxz onStart");
                onLoadStarted(view);
            } else {
                Log.d("zxz onStartBlocked");
            }
        }

        public abstract void onLoadStarted(final View view);

        @Override
        public final void onLoadingCancelled(final String imageUri, final View view) {
            if (((Integer) view.getTag()).intValue() == position) {
                onLoadCancelled(view);
            }
        }

        public abstract void onLoadCancelled(final View view);

        @Override
        public final void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            if (((Integer) view.getTag()).intValue() == position) {
                Log.d("zzz not blocked for pos: " + position);
                onLoadComplete(view, loadedImage);
            } else {
                Log.d("zzz blocked");
            }
        }

        public abstract void onLoadComplete(final View view, final Bitmap loadedImage);

        @Override
        public final void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            // Both this and onLoadingCancelled forward to onLoadCancelled.
            if (((Integer) view.getTag()).intValue() == position) {
                onLoadCancelled(view);
            }
        }
    }

}
