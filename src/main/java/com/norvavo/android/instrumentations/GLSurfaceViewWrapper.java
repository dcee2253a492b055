package com.norvavo.android.instrumentations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import com.norvavo.android.log.LibLog;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * An implementation of the GLWrapper interface that keeps the most recent GL instance of a GLSurfaceView.
 * This instance stores a snapshot of the GL pixels and allows the screenshot instrumentation to access
 * those pixels upon capture request.
 */
public class GLSurfaceViewWrapper implements GLSurfaceView.GLWrapper {
    private static final String TAG = GLSurfaceViewWrapper.class.getSimpleName();

    private GLSurfaceView glSurfaceView;
    private AtomicReference<GL> gl = new AtomicReference<>();

    private boolean screenshotCacheEnabled = false;
    private int[] pixels = null;
    private Bitmap screenshotCache = null;

    /**
     * Instantiates a GLSurfaceViewWrapper for later use in instrumentation.
     */
    public GLSurfaceViewWrapper(GLSurfaceView glSurfaceView) {
        if (glSurfaceView == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }

        this.glSurfaceView = glSurfaceView;
    }

    /**
     * Returns the underlying GLSurfaceView wrapped by this instance.
     */
    public GLSurfaceView getSurfaceView() {
        return glSurfaceView;
    }

    /**
     * Accesses the most recent GL instance supplied to the GLSurfaceView.
     */
    public GL getGL() {
        return gl.get();
    }

    private boolean allocateScreenshotCache() {
        boolean cacheAllocated = false;

        if (glSurfaceView == null) {
            throw new IllegalStateException("GLSurfaceView must be initialized");
        }

        try {
            int glWidth = glSurfaceView.getWidth();
            int glHeight = glSurfaceView.getHeight();

            // If the view has no size yet, fall back to the dimensions of the surface frame.

            if (glWidth <= 0 || glHeight <= 0) {
                Rect rect = glSurfaceView.getHolder().getSurfaceFrame();

                if (rect != null) {
                    glWidth = rect.width();
                    glHeight = rect.height();
                }
            }

            // Lastly, if we still have no dimensions, fall back to the measurement APIs.

            if (glWidth <= 0 || glHeight <= 0) {
                glSurfaceView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                glWidth = glSurfaceView.getMeasuredWidth();
                glHeight = glSurfaceView.getMeasuredHeight();
            }

            // A zero-sized Bitmap would throw an IllegalArgumentException, so the cache is only
            // allocated for positive dimensions.

            if (glWidth > 0 && glHeight > 0) {
                LibLog.d(TAG, "Allocating cache for OpenGL screenshots; width=" + glWidth + " height=" + glHeight);

                pixels = new int[glWidth * glHeight];
                screenshotCache = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888);
                cacheAllocated = true;
            }
        } catch (OutOfMemoryError oom) {
            LibLog.w(TAG, "Could not allocate memory for screenshot cache");
        }

        return cacheAllocated;
    }

    public void setScreenshotCacheEnabled(boolean enabled) {
        if (enabled != screenshotCacheEnabled) {
            if (enabled && allocateScreenshotCache()) {
                screenshotCacheEnabled = true;
            } else {
                pixels = null;
                if (screenshotCache != null) {
                    screenshotCache.recycle();
                }
                screenshotCache = null;
                screenshotCacheEnabled = false;
            }
        }
    }

    /**
     * Takes a snapshot of the current GL surface pixels and returns them in a cache Bitmap.
     * If there is an error capturing these pixels (for example you haven't supplied a valid GL
     * instance and the capture instrumentation request fires) the cache Bitmap may be null.
     */
    public Bitmap captureBitmap() {
        Bitmap result = null;
        GL10 gl10 = (GL10) gl.get();

        if (gl10 != null) {
            try {
                int glWidth = glSurfaceView.getWidth();
                int glHeight = glSurfaceView.getHeight();

                if (glWidth <= 0 || glHeight <= 0) {
                    return null;
                }

                if (pixels == null || glWidth * glHeight != pixels.length) {
                    pixels = new int[glWidth * glHeight];
                }

                pixels = captureGLPixels(gl10, glWidth, glHeight);
                pixels = correctCapturedPixels(pixels, glWidth, glHeight);

                // before we create a Bitmap, recycle the old one if it exists
                if (screenshotCache != null) {
                    LibLog.v(TAG, "Recycling old OpenGL screneshot cache bitmap");
                    screenshotCache.recycle();
                }

                result = screenshotCache = Bitmap.createBitmap(pixels, glWidth, glHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.w("Acme", "Unable to capture OpenGL screenshot due to lack of memory");
            }
        }

        return result;
    }

    private int[] captureGLPixels(GL10 gl10, int w, int h) {
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);

        gl10.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        return pixels;
    }

    // Flips the image vertically and swaps the red and blue channels of every pixel.
    private int[] correctCapturedPixels(int[] imageGlPixels, int width, int height) {
        int tempPixel;
        int pixel;

        for (int row = 0; row < (height + 1) / 2; row++) {
            for (int col = 0; col < width; col++) {
                pixel = imageGlPixels[row * width + col];
                tempPixel = imageGlPixels[(height - row - 1) * width + col];
                imageGlPixels[(height - row - 1) * width + col] =
                        pixel & 0xFF00FF00       |
                                (pixel << 16) & 0x00FF0000 |
                                (pixel >> 16) & 0x000000FF;

                imageGlPixels[row * width + col] =
                        tempPixel & 0xFF00FF00       |
                                (tempPixel << 16) & 0x00FF0000 |
                                (tempPixel >> 16) & 0x000000FF;
                // A R G B
            }
        }

        return imageGlPixels;
    }

    @Override
    public GL wrap(final GL gl) {
        this.gl.set(gl);
        return gl;
    }
}
