/*
 * On each draw pass, this view asks the rendering thread of the held GLSurfaceView to capture its
 * current frame through the GLSurfaceViewWrapper, and paints those pixels onto its own canvas.
 * When no wrapper is set or the capture yields no bitmap, it paints a bordered placeholder with
 * centred text instead. The calling thread waits on a CountDownLatch for the queued capture, and
 * the surface view is set to GONE after every draw. setGlView must be called before the first
 * draw, and setWrapper must be called before any capture can succeed.
 */
package com.norvavo.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.norvavo.android.instrumentations.GLSurfaceViewWrapper;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.util.Common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view that draws the content of a wrapped GLSurfaceView, or a placeholder
 * if that content cannot be read.
 *
 */
public class OpenGLViewWrapper extends View {

    private static final String TAG = OpenGLViewWrapper.class.getSimpleName();

    GLSurfaceViewWrapper glWrapper;

    private GLSurfaceView glView;

    private Paint borderPaint;

    private Paint watermarkPaint;

    public OpenGLViewWrapper(Context context) {
        super(context);
        borderPaint = new Paint();
        // The border is drawn in black at half alpha, as a one-pixel stroke with no fill, to
        // outline the placeholder rectangle.
        borderPaint.setARGB(128, 0, 0, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        watermarkPaint = new Paint();
        // Centre alignment makes the x passed to drawText the midpoint of the text rather than its
        // left edge.
        watermarkPaint.setTextAlign(Paint.Align.CENTER);
        watermarkPaint.setLinearText(true);
        watermarkPaint.setARGB(128, 64, 64, 64);
        watermarkPaint.setTypeface(Typeface.MONOSPACE);
        watermarkPaint.setTextSize(24);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // glView must be non-null here; drawGLView dereferences it before either the capture path
        // or the placeholder path is reached.
        drawGLView(glView, canvas);
        glView.setVisibility(GONE);
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public void setWrapper(GLSurfaceViewWrapper glWrapper) {
        this.glWrapper = glWrapper;
    }

    private void drawGLView(GLSurfaceView glView, Canvas canvas) {
        int[] location = new int[2];
        glView.getLocationOnScreen(location);
        LibLog.v(TAG, "Attempting to overlay actual OpenGL content...");
        if (!overlayGLSurfaceContent(glView, canvas)) {
            overlayGLWatermark(canvas);
        }
    }

    private void overlayGLWatermark(Canvas canvas) {
        LibLog.w(TAG, "Unable to overlay OpenGL content; using placeholder instead");
        // Worked example: a 200x100 view gives rect (0,0,200,100), inset by 4 on each side to
        // (4,4,196,96). The text is then centred at x = 4 + 192/2 = 100, with its baseline at y =
        // 4 + 92/2 = 50.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        rect.inset(4, 4);
        canvas.drawRect(rect, borderPaint);
        canvas.drawText("OpenGL", rect.left + rect.width()/2, rect.top + rect.height()/2, watermarkPaint);
    }

    /**
     * Captures the OpenGL content of the supplied {@link GLSurfaceView} into the supplied
     * {@link Canvas}. Note that this method works by reading the pixels of the GL surface
     * and drawing them manually onto the canvas.
     */
    private boolean overlayGLSurfaceContent(final GLSurfaceView glView, final Canvas canvas) {
        boolean result = false;

        // validate arguments
        if (glView == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }
        if (canvas == null) {
            throw new IllegalArgumentException("Canvas must not be null");
        }

        // The wrapper is read once into a final local, so the queued Runnable and this method use
        // the same wrapper even if setWrapper is called meanwhile.
        final GLSurfaceViewWrapper wrapper = glWrapper;
        if (wrapper == null) {
            LibLog.d(TAG, "No GLSurfaceViewWrapper found for this GLSurfaceView");
        } else {
            LibLog.v(TAG, "Waiting for GL rendering pass...");
            // When-dirty mode makes requestRender the trigger for the next frame; the queued
            // Runnable restores previousRenderMode on the rendering thread.
            final int previousRenderMode = glView.getRenderMode();
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            // force a GL update
            glView.requestRender();

            final CountDownLatch latch = new CountDownLatch(1);
            // The AtomicBoolean carries the capture outcome from the rendering thread back to this
            // one.
            final AtomicBoolean screenshotTaken = new AtomicBoolean();

            // make sure reading pixels is done on rendering thread
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    LibLog.d(TAG, "Frame rendered; attempting to read pixels...");
                    glView.setRenderMode(previousRenderMode);
                    final Bitmap bitmap = wrapper.captureBitmap();
                    if (bitmap != null) {
                        LibLog.v(TAG, "OpenGL pixels read successfully");
                        // draw the read pixels onto the canvas
                        canvas.drawBitmap(bitmap,
                                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                null);
                        screenshotTaken.set(true);
                    } else {
                        LibLog.i(TAG, "Could not read OpenGL pixels");
                        screenshotTaken.set(false);
                    }
                    // countDown runs on both the success and failure branches, so the waiting
                    // thread is released whether or not the pixels were read.
                    latch.countDown();
                }
            });

            // Common.waitOnLatch is given the latch that the queued event counts down;
            // screenshotTaken is read only after that call returns.
            Common.waitOnLatch(latch);
            result = screenshotTaken.get();
        }

        return result;
    }

}
