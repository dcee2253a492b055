/*
 * Launches the ways of adding an attachment to a bug report and handles their results.
 * addFromGallery, takePhoto and takeVideo start activities for result through activityController,
 * each with its own request code. The hosting activity must pass the results to processResult,
 * which routes them by code to gallery import, camera import, starting a screen recording, or
 * applying edits to an image attachment. Collaborators are mostly fetched from DaggerInjector at
 * call time.
 */
package com.norvavo.android.ui.operations;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.dialog.AttachmentTypeChooserDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.report.GalleryImporter;
import com.norvavo.android.report.video.RecordingSession;
import com.norvavo.android.ui.controller.ActivityController;
import com.norvavo.android.ui.controller.DialogController;

public class AddAttachmentOperationsImpl implements AddAttachmentOperations {
    public static final String TAG = AddAttachmentOperationsImpl.class.getSimpleName();
    /**
     * These actions are prefixed with the class name. processResult compares them with the action
     * of the intent returned for EDIT_IMAGE_REQUEST_CODE.
     */
    public static final String ACTION_DELETE_ATTACHMENT = TAG + "/ACTION_DELETE_ATTACHMENT";
    public static final String ACTION_SAVE_OVERLAY = TAG + "/ACTION_SAVE_OVERLAY";
    public static final String EXTRA_ATTACHMENT = TAG + "/EXTRA_ATTACHMENT";


    /**
     * Each request code must differ from the others so that processResult can tell the results
     * apart.
     */
    static final int EDIT_IMAGE_REQUEST_CODE = 0x8130;
    static final int GET_GALLERY_REQUEST_CODE = 0x1026;
    static final int GET_CAMERA_REQUEST_CODE = 0x204C;
    static final int SCREEN_CAPTURE_REQUEST_CODE = 0x4098;

    private Activity activity;
    /**
     * Both controllers are public and non-final, so other instances can replace them for starting
     * activities and showing dialogs.
     */
    public DialogController dialogController = new DialogController();
    public ActivityController activityController = new ActivityController();

    public AddAttachmentOperationsImpl(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    public void addFromGallery() {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), activity.getString(R.string.applause_select_picture));
        activityController.startActivityForResult(getActivity(), intent, GET_GALLERY_REQUEST_CODE);

    }

    /**
     * Only shows a hint and closes the activity; no screenshot is captured here.
     */
    public void takeScreenshot() {
        Toast.makeText(getActivity(), R.string.applause_shake_for_next_screenshot, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }


    public void takeVideo() {
        Intent i = DaggerInjector.get().getMediaProjectionManagerWrapper().createScreenCaptureIntent();
        activityController.startActivityForResult(getActivity(), i, SCREEN_CAPTURE_REQUEST_CODE);
    }

    @Override
    public void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the URI the camera import manager currently holds, and
        // processAddFromCamera later processes that same file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DaggerInjector.get().getCameraImportManager().getCurrentUri());
        // Skips the launch when no app can handle the capture intent.
        if (intent.resolveActivity(DaggerInjector.get().getPackageManager()) != null) {
            activityController.startActivityForResult(getActivity(), intent, GET_CAMERA_REQUEST_CODE);
        }
    }

    public void onAddButtonClicked() {
        // With exactly one supported type, the chooser is skipped and the screenshot flow starts
        // directly. With zero types, or two or more, the dialog is shown.
        if (DaggerInjector.get().getSupportedAttachmentTypes().size() == 1) {
            takeScreenshot();
        } else {
            showTypeChooserDialog();
        }
    }

    void showTypeChooserDialog() {
        AttachmentTypeChooserDialog dialog = new AttachmentTypeChooserDialog();
        dialogController.show(dialog, getFragmentManager());
    }

    private FragmentManager getFragmentManager() {
        return activity.getFragmentManager();
    }

    public void processResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == GET_GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            processAddFromGallery(intent);
        } else if (requestCode == GET_CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            processAddFromCamera();
        } else if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            RecordingSession session = DaggerInjector.get().getRecordingSession();
            session.setResultCodeAndData(resultCode, intent);
            boolean started = session.startRecording();
            if (started) {
                Toast.makeText(getActivity(), R.string.applause_video_recording_has_started, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.applause_video_recording_failed_to_start, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == EDIT_IMAGE_REQUEST_CODE && intent != null) {
            String action = intent.getAction();
            ImageAttachmentModel attachment = (ImageAttachmentModel) intent.getParcelableExtra(EXTRA_ATTACHMENT);
            BugModel bug = DaggerInjector.get().getBug();
            if (ACTION_DELETE_ATTACHMENT.equals(action)) {
                bug.removeAttachment(attachment);
            } else if (ACTION_SAVE_OVERLAY.equals(action)) {
                bug.updateAttachment(attachment);
            }
        }
    }

    void processAddFromGallery(Intent intent) {
        // The import is handed to the image executor instead of running in this method.
        Uri selectedImage = intent.getData();
        GalleryImporter importer = new GalleryImporter(selectedImage);
        DaggerInjector.get().getImageExecutor().execute(importer);
    }

    void processAddFromCamera() {
        DaggerInjector.get().getCameraImportManager().processCurrentFile();
    }
}
