package com.norvavo.android.ui.operations;

/**
 * The ways a report screen can add an attachment.
 */
public interface AddAttachmentOperations {

    void takeScreenshot();

    void takePhoto();

    void addFromGallery();

    void takeVideo();

    void onAddButtonClicked();
}
