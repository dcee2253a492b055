/*
 * Displays one screenshot or video attachment in full screen and returns any edits to the caller
 * as an activity result. onCreate stops when the injector is not ready. Otherwise it injects
 * dependencies, reads the attachment and the edit and delete flags from the start intent, and
 * builds either a video player or an image view; in edit mode the image sits inside an
 * OverlayLayout the user can draw on. Back or the save action writes the drawn overlay on a
 * background executor and returns ACTION_SAVE_OVERLAY. Confirming the delete dialog returns
 * ACTION_DELETE_ATTACHMENT and finishes.
 */
package com.norvavo.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.norvavo.android.R;
import com.norvavo.android.dialog.DeleteScreenshotDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.report.BitmapCompressor;
import com.norvavo.android.ui.operations.AddAttachmentOperationsImpl;
import com.norvavo.android.ui.overlay.OverlayLayout;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;
import com.norvavo.android.util.BitmapUtils;
import com.norvavo.android.util.Files;

import java.io.File;

/**
 * Activity which shows a bug screenshot or video
 * in full screen mode. In edit mode the user can
 * also draw on the screenshot.
 */
public class ScreenshotEditorActivity extends Activity implements OverlayLayout.UiOperations {
    /**
     * Key under which the Parcelable attachment travels in the start intent; onCreate reads it
     * back with getParcelableExtra.
     */
    public static final String EXTRA_ATTACHMENT = "report_item";

    /**
     * Boolean extra keys. When either is absent, onCreate treats it as true, so an intent built
     * without them opens an editable, deletable view.
     */
    public static final String EDIT = "edit";
    public static final String DELETE = "delete";

    /**
     * Bundle key for the video playback position in milliseconds, written in onSaveInstanceState
     * and passed to seekTo on restore.
     */
    public static final String BUNDLE_SEEK = "seek";

    /**
     * Id of dialog which is used to confirm deletion
     * of screenshot *
     */
    private static final int DELETE_DIALOG_ID = 1337;

    /**
     * Package-private so the members injector in this package can assign it; null until the
     * injection step in onCreate.
     */
    NavigationCenter navigationCenter;

    /**
     * Read from the intent in onCreate; most later callbacks use its type to choose between image
     * and video handling.
     */
    ImageAttachmentModel attachment;

    /**
     * Set only for images outside edit mode. overlayLayout is set only for images in edit mode,
     * and videoView only for videos, so the other two stay null.
     */
    ImageView screenshotImageView;

    OverlayLayout overlayLayout;

    BitmapUtils bitmapUtils;

    LocalAsyncImageLoader imageLoader;

    VideoView videoView;

    /**
     * inEditMode comes from the EDIT extra and decides whether images get the drawable overlay.
     * canDelete comes from DELETE and decides whether the discard menu item is kept.
     */
    boolean inEditMode;
    boolean canDelete;

    ActionBar actionBar;

    /**
     * Builds the launch intent. The target class comes from
     * ActivityWrapper.getScreenshotEditorActivityClass rather than from this class directly.
     */
    public static Intent getStartIntent(Context context, ImageAttachmentModel attachment,
                                        boolean canEdit, boolean canDelete) {
        Intent intent = new Intent(context, ActivityWrapper.getScreenshotEditorActivityClass(context));
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(DELETE, canDelete);
        intent.putExtra(EDIT, canEdit);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /** Could be used to start ScreenshotEditorActivity */
    protected static void startActivity(Context context, ImageAttachmentModel attachment,
                                        boolean canEdit, boolean canDelete) {
        Intent intent = getStartIntent(context, attachment, canEdit, canDelete);

        // A missing manifest entry is reported with a debug log and a long toast instead of an
        // exception reaching the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String errorMessage = String.format("Activity %s not found in AndroidManifest.xml - did you forget to add it?", ScreenshotEditorActivity.class.getSimpleName());
            LibLog.d("Applause", errorMessage);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the editor theme before calling super.onCreate(savedInstanceState)
        setTheme(R.style.applause_editor_theme);

        super.onCreate(savedInstanceState);

        // Without a ready injector the fields below cannot be filled, so the activity finishes at
        // once and skips the rest of setup.
        if (!DaggerInjector.isReady()) {
            finish();
            return;
        }

        DaggerInjector.get().inject(this);

        actionBar = getActionBar();

        // Hides the status bar. The action bar stays and can be toggled by the overlay through
        // toggleActionBar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        attachment = getIntent().getParcelableExtra(EXTRA_ATTACHMENT);
        inEditMode = getIntent().getBooleanExtra(EDIT, true);
        canDelete = getIntent().getBooleanExtra(DELETE, true);

        // Any type other than VIDEO goes through the image path.
        if (attachment.getType() == ImageAttachmentModel.Type.VIDEO) {
            createVideoEditor();
        } else {
            createImageEditor();
        }
    }

    private void createImageEditor() {
        setTitle(R.string.applause_edit_screenshot);

        // The overlay layout gets both the saved overlay path and the screenshot path, so earlier
        // drawings are shown over the screenshot; its bitmaps start loading in onResume.
        if (inEditMode) {
            overlayLayout = new OverlayLayout(this);
            overlayLayout.setUiOperations(this);

            String screenshotPath = attachment.getScreenshotPath();
            String overlayPath = attachment.getOverlayPath();
            overlayLayout.setImagePaths(overlayPath, screenshotPath);

            setContentView(overlayLayout.getContentView());
        } else {
            // Read-only mode loads the full-size image asynchronously, and loadNotify puts the
            // bitmap into screenshotImageView when it arrives.
            screenshotImageView = new ImageView(this);

            imageLoader.loadOriginal(
                    attachment.getScreenshotPath(), loadNotify);

            setContentView(screenshotImageView);
        }

        // Runs in both image modes. Videos never reach this call and keep the default orientation.
        setOrientation(attachment);
    }

    private void createVideoEditor() {
        setTitle(R.string.applause_edit_video);

        setContentView(R.layout.applause_video_player);
        videoView = (VideoView) findViewById(R.id.applause_video_view);

        MediaController mediaController = new MediaController(this);

        videoView.setMediaController(mediaController);

        mediaController.setAnchorView(videoView);
        // The video plays from the attachment's screenshot file, and playback starts in onResume.
        videoView.setVideoURI(Uri.fromFile(attachment.getScreenshotFile()));
    }

    private void setOrientation(ImageAttachmentModel attachment) {
        // Request an orientation matching the screenshot's rotation
        File screenshotFile = attachment.getScreenshotFile();
        // The returned value goes straight to setRequestedOrientation, so it has to be one of the
        // ActivityInfo screen orientation constants.
        int screenshotRotation = bitmapUtils.getScreenOrientationForBitmap(screenshotFile);

        setRequestedOrientation(screenshotRotation);
    }

    @Override
    public void onBackPressed() {
        // Only image attachments in edit mode have an overlay to save. saveOverlay runs before
        // super.onBackPressed so the result is set before the activity finishes.
        if (attachment.getType() == ImageAttachmentModel.Type.IMAGE &&
                inEditMode) {
            saveOverlay();
        }

        super.onBackPressed();
    }

    /**
     * If the overlay layout returns no bitmap, no file is written and no result is set, so the
     * caller gets any result set earlier, by default RESULT_CANCELED.
     */
    void saveOverlay() {
        Bitmap overlay = overlayLayout.getOverlayBitmap();
        if (overlay != null) {
            // Create new overlay file
            File overlayFile = Files.createOverlayFile(attachment.getScreenshotPath());
            // Attach this file to bug in order to associate
            // overlay file with bug screenshot
            attachment.setOverlayPath(overlayFile.getAbsolutePath());

            // Write overlay with user drawings to the file
            BitmapCompressor bitmapCompressor = new BitmapCompressor(overlay, overlayFile);

            // Images are stored using the image executor
            DaggerInjector.get().getImageExecutor().execute(bitmapCompressor);

            // Create return intent and mark that attachment is saved
            Intent resultIntent = new Intent(AddAttachmentOperationsImpl.ACTION_SAVE_OVERLAY);
            // The returned attachment already carries the new overlay path, even though the file
            // itself is written on the image executor rather than here.
            resultIntent.putExtra(AddAttachmentOperationsImpl.EXTRA_ATTACHMENT, attachment);

            setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Sets the delete result and finishes. In this class it is reached only from the positive
     * button of the delete dialog.
     */
    void deleteScreenshot() {
        // Create return intent and mark that attachment is marked for deletion
        Intent resultIntent = new Intent(AddAttachmentOperationsImpl.ACTION_DELETE_ATTACHMENT);
        resultIntent.putExtra(AddAttachmentOperationsImpl.EXTRA_ATTACHMENT, attachment);

        // Notify parent activity that current screenshot should be deleted
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For images in edit mode, overlay bitmap loading starts here and onPause stops it again,
        // so the two calls pair up across each foreground period. Videos restart playback on every
        // resume.
        switch (attachment.getType()) {
            case IMAGE:
                if (inEditMode) {
                    overlayLayout.startLoadingBitmaps();
                }
                break;
            case VIDEO:
                videoView.start();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.applause_editor_menu, menu);

        // The menu resource always contains the discard action, and it is removed after inflation
        // when deletion is not allowed.
        if (!canDelete) {
            menu.removeItem(R.id.applause_editor_discard_action);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.applause_editor_discard_action) {
            // Discard asks for confirmation through the managed dialog API. Save reuses
            // onBackPressed so it follows the same save-then-leave path.
            showDialog(DELETE_DIALOG_ID, new Bundle());
        } else if (item.getItemId() == R.id.applause_editor_save_action) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (attachment.getType() == ImageAttachmentModel.Type.IMAGE && inEditMode) {
            overlayLayout.stopLoadingBitmaps();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs each time the managed dialog is shown and reattaches the positive button listener to
     * this activity. The cast holds because onCreateDialog here creates only
     * DeleteScreenshotDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        final DeleteScreenshotDialog deleteScreenshotDialog = (DeleteScreenshotDialog) dialog;
        deleteScreenshotDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteScreenshotDialog.dismiss();
                deleteScreenshot();
            }
        });
    }

    /**
     * The id is ignored, so every managed dialog of this activity is a delete confirmation.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return new DeleteScreenshotDialog(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only videos add state here: the current playback position, which onRestoreInstanceState
        // passes back to seekTo.
        if (attachment.getType() == ImageAttachmentModel.Type.VIDEO) {
            outState.putInt(BUNDLE_SEEK, videoView.getCurrentPosition());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (attachment.getType() == ImageAttachmentModel.Type.VIDEO) {
            videoView.seekTo(savedInstanceState.getInt(BUNDLE_SEEK));
        }
    }

    /**
     * Called by the overlay layout through the UiOperations interface; flips the visibility of the
     * action bar.
     */
    @Override
    public void toggleActionBar() {
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    /**
     * Callback for the read-only image load; it writes the bitmap into screenshotImageView and
     * ignores the path.
     */
    LocalAsyncImageLoader.LoadNotify loadNotify = new LocalAsyncImageLoader.LoadNotify() {

        @Override
        public void onImageLoaded(Bitmap bitmap, String path) {
            screenshotImageView.setImageBitmap(bitmap);
        }
    };
}
