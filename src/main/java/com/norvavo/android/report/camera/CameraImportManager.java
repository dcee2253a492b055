package com.norvavo.android.report.camera;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.report.ScreenshotHelper;

import java.io.File;

/**
 * Holds the file the camera app writes its photo to, and imports that photo into the bug once
 * the camera returns.
 */
public class CameraImportManager {

    private static final String TAG = CameraImportManager.class.getSimpleName();

    /**
     * The provider is declared in the manifest under the app's package name plus this suffix.
     */
    public static final String AUTHORITY_SUFFIX = ".applause.files";

    private File currentFile;

    /**
     * The same URI is handed out until the photo is processed, so a repeated capture overwrites
     * the previous try. The camera app gets a content URI of the SDK's file provider.
     */
    public synchronized Uri getCurrentUri() {
        Context context = DaggerInjector.get().getContext();
        if (currentFile == null) {
            currentFile = ScreenshotHelper.newAttachmentFile(context, "camera_", ".jpg");
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, currentFile);
    }

    /**
     * Scales and rotates the captured photo into an attachment on the image executor.
     */
    public synchronized void processCurrentFile() {
        final File photo = currentFile;
        currentFile = null;
        if (photo == null) {
            return;
        }
        DaggerInjector.get().getImageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Context context = DaggerInjector.get().getContext();
                File target = ScreenshotHelper.newAttachmentFile(context, "photo_", ".jpg");
                boolean imported = DaggerInjector.get().getBitmapUtils().copyAndTrim(photo, target);
                photo.delete();
                if (!imported) {
                    LibLog.e(TAG, "Cannot import camera photo " + photo);
                    return;
                }
                final ImageAttachmentModel attachment = new ImageAttachmentModel(target.getAbsolutePath());
                DaggerInjector.get().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DaggerInjector.get().getBug().addAttachment(attachment);
                        DaggerInjector.get().getImageOperationManager().notifyImageOperationFinished();
                    }
                });
            }
        });
    }
}
