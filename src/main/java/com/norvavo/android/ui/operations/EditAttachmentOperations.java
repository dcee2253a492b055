package com.norvavo.android.ui.operations;

import android.app.Activity;

import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.ui.ScreenshotEditorActivity;

/**
 * Opens an attachment in the editor. Subclasses decide whether it may be edited or deleted; the
 * editor's result comes back to the activity with EDIT_IMAGE_REQUEST_CODE.
 */
public abstract class EditAttachmentOperations {

    private final Activity activity;

    public EditAttachmentOperations(Activity activity) {
        this.activity = activity;
    }

    public void edit(ImageAttachmentModel attachment) {
        activity.startActivityForResult(
                ScreenshotEditorActivity.getStartIntent(activity, attachment, isEditEnabled(attachment), isDeleteEnabled()),
                AddAttachmentOperationsImpl.EDIT_IMAGE_REQUEST_CODE);
    }

    public abstract boolean isEditEnabled(ImageAttachmentModel imageAttachmentModel);

    public abstract boolean isDeleteEnabled();
}
