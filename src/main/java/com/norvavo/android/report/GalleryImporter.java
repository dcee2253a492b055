package com.norvavo.android.report;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Imports a picture picked in the gallery into the bug as an attachment. Runs on the image
 * executor; the bug is changed on the UI thread.
 */
public class GalleryImporter implements Runnable {

    private static final String TAG = GalleryImporter.class.getSimpleName();

    Handler handler;

    BugModel bug;

    BitmapUtils bitmapUtils;

    Context context;

    private final Uri uri;

    public GalleryImporter(Uri uri) {
        this.uri = uri;
        DaggerInjector.get().inject(this);
    }

    @Override
    public void run() {
        File copy = ScreenshotHelper.newAttachmentFile(context, "gallery_", ".tmp");
        File target = ScreenshotHelper.newAttachmentFile(context, "gallery_", ".jpg");
        // Content URIs can only be read through the resolver, so the picture is copied to a file
        // first; copyAndTrim then reads its EXIF rotation.
        boolean imported = copyToFile(copy) && bitmapUtils.copyAndTrim(copy, target);
        copy.delete();
        if (!imported) {
            LibLog.e(TAG, "Cannot import " + uri);
            return;
        }
        final ImageAttachmentModel attachment = new ImageAttachmentModel(target.getAbsolutePath());
        handler.post(new Runnable() {
            @Override
            public void run() {
                bug.addAttachment(attachment);
                DaggerInjector.get().getImageOperationManager().notifyImageOperationFinished();
            }
        });
    }

    private boolean copyToFile(File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
