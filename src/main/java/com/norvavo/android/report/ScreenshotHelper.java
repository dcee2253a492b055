package com.norvavo.android.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.ScreenShotCallback;
import com.norvavo.android.ui.util.OpenGLViewWrapper;
import com.norvavo.android.ui.util.TextureViewWrapper;
import com.norvavo.android.util.Strings;

import java.io.File;

/**
 * Takes a screenshot of the app's last resumed activity. The window is drawn on the UI thread,
 * GL and texture views are painted in through their wrappers, and the file is written on the
 * image executor; the callback gets the file path on the UI thread.
 */
public class ScreenshotHelper {

    private static final String TAG = ScreenshotHelper.class.getSimpleName();

    Context context;

    public ScreenshotHelper(Context context) {
        this.context = context;
    }

    /**
     * A new file for an attachment image in the SDK's folder, which other apps (the camera) can
     * write to where the device allows it.
     */
    public static File newAttachmentFile(Context context, String prefix, String extension) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "applause");
        dir.mkdirs();
        return new File(dir, prefix + Strings.randomString() + extension);
    }

    /**
     * Returns false, and never calls the callback, when no app activity is known to draw from.
     */
    public boolean takeScreenshotImpl(final ScreenShotCallback callback) {
        final Activity activity = DaggerInjector.get().getNavigationCenter().getLastAppActivity();
        if (activity == null) {
            LibLog.w(TAG, "No activity to take a screenshot of");
            return false;
        }
        final Handler handler = DaggerInjector.get().getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = drawWindow(activity.getWindow().getDecorView().getRootView());
                if (bitmap == null) {
                    return;
                }
                DaggerInjector.get().getImageExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final File file = newAttachmentFile(context, "screenshot_", ".jpg");
                        if (BitmapCompressor.rotateAndCompress(file, 0, bitmap)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.screenShotTaken(file.getAbsolutePath());
                                    // Open attachment lists show the new screenshot.
                                    DaggerInjector.get().getImageOperationManager().notifyImageOperationFinished();
                                }
                            });
                        }
                    }
                });
            }
        });
        return true;
    }

    Bitmap drawWindow(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            LibLog.w(TAG, "The window has no size yet");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawSurfaces(root, canvas);
        return bitmap;
    }

    /**
     * GL and texture views draw nothing through View.draw, so their content is painted on top at
     * their place in the window.
     */
    void drawSurfaces(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextureView) {
            TextureViewWrapper wrapper = new TextureViewWrapper(context);
            wrapper.setView((TextureView) view);
            wrapper.draw(canvas);
            wrapper.recycle();
        } else if (view instanceof GLSurfaceView) {
            GLSurfaceView glView = (GLSurfaceView) view;
            OpenGLViewWrapper wrapper = new OpenGLViewWrapper(context);
            wrapper.setGlView(glView);
            wrapper.layout(0, 0, glView.getWidth(), glView.getHeight());
            int[] location = new int[2];
            glView.getLocationInWindow(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            wrapper.draw(canvas);
            canvas.restore();
            // The wrapper hides the GL view once it is drawn; the app's view is shown again.
            glView.setVisibility(View.VISIBLE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawSurfaces(group.getChildAt(i), canvas);
            }
        }
    }
}
