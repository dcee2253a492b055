/*
 * Draws incoming video frames onto a SurfaceView. onVideoFrame copies each frame into an RGB_565
 * bitmap and draws it centred, rotated and scaled to fit the surface. Surface callbacks supply the
 * holder and size, and an orientation listener turns device tilt into a rotation; the drawing code
 * and setRotation/surfaceChanged share this state under one lock. release, run when the surface is
 * destroyed or the view detached, stops drawing until surfaceCreated runs again.
 */
package com.ralretra.dialer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralretra.commons.util.Log;
import com.jalvatra.media.video.frame.FrameListener;
import com.jalvatra.media.video.frame.VideoFrame;

import java.nio.ByteBuffer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback, FrameListener {

    private VideoListener listener;

    private SurfaceHolder surfaceHolder;

    private Bitmap bitmap;
    private Rect clipRect;

    private Paint paint;

    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * updateScale sets this true, and onVideoFrame recomputes the scale only while it is false,
     * which is after surfaceCreated or after a frame size change.
     */
    private boolean layoutDirty;
    private float scale = 1f;
    /**
     * Last snapped device orientation in degrees: 0, 90 or 270.
     */
    private int orientation = 0;

    /**
     * Canvas rotation in degrees as derived in setRotation; it is 0 or negative.
     */
    private int rotation;
    private int defaultRotation;

    private boolean released;

    private OrientationEventListener orientationListener;

    /**
     * Set after a timeout is reported, so the next frame reports a resume.
     */
    boolean idleNotified = false;
    private long lastFrameTime = 0;

    /**
     * Guards frame size, bitmap, holder, scale and rotation between onVideoFrame and the surface
     * and orientation callbacks.
     */
    private final Object lock = new Object();

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupOrientationListener();
    }

    public VideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setupOrientationListener();
        }
    }

    private void setupOrientationListener() {
        getHolder().addCallback(this);
        orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public final void onOrientationChanged(int eventOrientation) {
                int newOrientation = orientation;

                // OrientationEventListener reports -1 when no angle is known, and that value is
                // ignored. Angles below 15 or above 345 snap to 0, 76 to 104 snap to 90, and 256
                // to 284 snap to 270. Any other angle, such as 40 or 180, keeps the current
                // orientation, so 180 is never chosen.
                if (eventOrientation >= 0) {
                    if ((eventOrientation <= 345) && (eventOrientation >= 15)) {
                        if ((eventOrientation > 75) && (eventOrientation < 105)) {
                            newOrientation = 90;
                        } else if ((eventOrientation > 255) && (eventOrientation < 285)) {
                            newOrientation = 270;
                        }
                    } else {
                        newOrientation = 0;
                    }

                    if (newOrientation != orientation) {
                        orientation = newOrientation;
                        setRotation(orientation);
                    }
                }

            }
        };

        // Without a usable sensor the listener stays disabled and rotation only changes through
        // setRotation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceHolder = holder;

        clearSurface();

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        final Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                defaultRotation = 0;
                break;
            case Surface.ROTATION_90:
                defaultRotation = 90;
                break;
            case Surface.ROTATION_180:
                defaultRotation = 180;
                break;
            case Surface.ROTATION_270:
                defaultRotation = 270;
                break;
            default:
                defaultRotation = 0;
                break;
        }
        Log.d("VideoView: default rotation: " + defaultRotation);
        // This re-derives rotation from the new defaultRotation and recomputes the scale.
        setRotation(0);
        paint = new Paint();
        paint.setColor(Color.WHITE);

        // Resetting both flags lets frames draw again after release and makes the first frame
        // recompute the scale.
        released = false;
        layoutDirty = false;
    }

    private void clearSurface() {
        // Nothing is painted before surfaceCreated or after release, because the holder is null
        // then.
        final SurfaceHolder holder = surfaceHolder;
        if (holder != null) {
            // Clear display
            final Canvas clearCanvas = surfaceHolder.lockCanvas(null);
            if (clearCanvas != null) {
                clearCanvas.drawRGB(0, 0, 0);
                clearCanvas.save();
                holder.unlockCanvasAndPost(clearCanvas);
            }
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateScale();
        }
        clearSurface();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        release();
    }

    public final void release() {
        // release clears state under the lock, so a frame already drawing finishes first;
        // onVideoFrame checks released again once it holds the lock.
        synchronized (lock) {
            released = true;
            frameWidth = 0;
            frameHeight = 0;
            bitmap = null;
            clipRect = null;
            surfaceHolder = null;
            paint = null;
            bitmap = null;
        }
    }

    public void setRotation(final int rotation) {
        synchronized (lock) {
            // Java's % keeps the sign, so results are 0, -90, -180 or -270. For example, default 0
            // with orientation 90 gives -90, and default 90 with orientation 270 gives -360 % 360
            // = 0.
            this.rotation = (-rotation - defaultRotation) % 360;
            Log.d("VideoView: new rotation: " + rotation + " calculated rotation: " + this.rotation);
            updateScale();
        }
    }

    /**
     * Every caller holds the lock. The scale first fits the width; if the scaled height would
     * overflow, it fits the height instead. Example: a 1920x1080 surface at rotation 0 with a
     * 640x480 frame gives 1920/640 = 3, a height of 1440 > 1080, so the scale becomes 1080/480 =
     * 2.25.
     */
    private void updateScale() {
        // A rotation of -90 gives -90 % 180 = -90, which is not 0, so width and height are
        // swapped.
        final boolean isPortrait = rotation % 180 == 0;
        final int displayWidth = isPortrait ? surfaceWidth : surfaceHeight;
        final int displayHeight = isPortrait ? surfaceHeight : surfaceWidth;

        scale = 1.0f * displayWidth / frameWidth;
        final int height = displayHeight - (int) (frameHeight * scale);
        if (height < 0) {
            scale = 1.0f * displayHeight / frameHeight;
        }

        layoutDirty = true;
    }

    @Override
    public final void onVideoFrame(final VideoFrame videoFrame) {
        Canvas topCanvas = null;
        SurfaceHolder holder = null;

        if (released) {
            return;
        }

        if (idleNotified) {
            idleNotified = false;
            if (listener != null) {
                listener.onFrameResumed();
            }
        }

        // A gap of more than five seconds between frames is reported as a timeout
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastFrameTime > 5000) {
            if (listener != null) {
                listener.onFrameTimeout();
            }
            idleNotified = true;
        }
        lastFrameTime = currentTime;


        try {
            synchronized (lock) {
                // This second check catches a release that happened between the first check and
                // taking the lock.
                if (released) {
                    return;
                }

                // A new frame size needs a new bitmap, and clearing layoutDirty forces the scale
                // recompute below.
                if (frameWidth != videoFrame.width || frameHeight != videoFrame.height) {
                    frameWidth = videoFrame.width;
                    frameHeight = videoFrame.height;

                    bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);

                    layoutDirty = false;
                }

                if (!layoutDirty) {
                    updateScale();
                }

                holder = surfaceHolder;
                topCanvas = holder.lockCanvas(null);

                // lockCanvas returns null when the surface cannot be drawn, and the frame is then
                // dropped.
                if (topCanvas == null) {
                    return;
                }

                topCanvas.drawRGB(0, 0, 0);
                topCanvas.save();

                // The canvas is moved to the surface centre, rotated and scaled about it, and the
                // bitmap is drawn offset by half its size so the two centres meet; a 640x480 frame
                // is drawn at (-320, -240).
                topCanvas.translate(surfaceWidth / 2, surfaceHeight / 2);

                if (rotation != 0) {
                    topCanvas.rotate(rotation, 0, 0);
                }
                topCanvas.scale(scale, scale);

                // Rewinding makes the copy start at byte 0. RGB_565 needs width*height*2 bytes,
                // and copyPixelsFromBuffer throws on a shorter buffer, which the catch below logs.
                videoFrame.buffer.rewind();
                if (videoFrame.buffer.hasArray()) {
                    bitmap.copyPixelsFromBuffer(videoFrame.buffer);
                } else {
                    // Without an accessible array the bytes go through a heap buffer first;
                    // get(array) leaves bb at position 0, so the copy reads from the start.
                    ByteBuffer bb = ByteBuffer.allocate(videoFrame.buffer.capacity());
                    if (bb.hasArray()) {
                        videoFrame.buffer.get(bb.array());
                        bitmap.copyPixelsFromBuffer(bb);
                    }
                }

                topCanvas.drawBitmap(bitmap, -frameWidth / 2, -frameHeight / 2, null);
                // Restoring first means clipRect is drawn in unrotated, unscaled surface
                // coordinates.
                topCanvas.restore();

                if (clipRect != null) {
                    topCanvas.drawRect(clipRect, paint);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            // The canvas is posted even when drawing throws, so the surface is not left locked.
            if ((holder != null) && (topCanvas != null)) {
                holder.unlockCanvasAndPost(topCanvas);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
        getHolder().removeCallback(this);
        if (orientationListener != null) {
            // Disabling the listener stops further setRotation calls after detach.
            orientationListener.disable();
            orientationListener = null;
        }
        bitmap = null;
        listener = null;
    }

    public void setListener(final VideoListener listener) {
        this.listener = listener;
    }
    
	public interface VideoListener {
		void onFrameTimeout();
		
		void onFrameResumed();
	}

}
