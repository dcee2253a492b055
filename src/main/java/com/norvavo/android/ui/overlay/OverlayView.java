/*
 * Shows a screenshot with an editable overlay bitmap on top and lets the user draw onto that
 * overlay by touch. Both are scaled to fit the view's width or height and centered, and
 * onTouchEvent inverts the same transform so touches land in bitmap coordinates. With the pen
 * tool, a touch sequence builds a smoothed Path that draw previews and touchUp commits to the
 * overlay through bitmapCanvas; with the blur tool, each move stamps squares of random gray noise
 * straight into it. Nothing is drawn or consumed until setOverlayBitmap has supplied a bitmap.
 */
package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class OverlayView extends View {

    /**
     * Last touch Y position, kept between touch events
     */
    private float mY;

    /**
     * Last touch X position, kept between touch events
     */
    private float mX;

    /**
     * Minimum movement in bitmap pixels along either axis before a pen segment is added, and also
     * the tap distance below which an empty stroke is dropped.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    /**
     * Geometrical path of the stroke currently being drawn
     */
    private Path path;

    /**
     * This variable contains information of what colour every stroke should have
     */
    private Paint penPaint;

    private OverlayLayout overlayLayout;
    /**
     * Draws into bitmap and is created together with it in setOverlayBitmap, so a non-null value
     * means an overlay is loaded.
     */
    private Canvas bitmapCanvas;

    Bitmap bitmap;
    /**
     * Bounding box of all touches since the last clearBounds, in view coordinates; while empty,
     * its left is greater than its right.
     */
    Rect touchBounds;
    private Bitmap screenshotBitmap;
    /**
     * A 5x5 tile that is refilled with random gray on each blur stamp and stretched over a 60x60
     * square.
     */
    private Bitmap noiseBitmap;
    private Paint noisePaint=new Paint();

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public OverlayView(Context context) {
        super(context);
        init(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A single tile is reused for every stamp, so moves do not allocate bitmaps.
        noiseBitmap=Bitmap.createBitmap(5, 5,
                Bitmap.Config.ARGB_8888);
        path = new Path();
        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setColor(0xFFFF0000);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(5);
        touchBounds = new Rect();
        clearBounds();
        setDrawingCacheEnabled(false);
    }

    public Bitmap createEmptyBitmap() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Bitmap.createBitmap(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                Bitmap.Config.ARGB_8888);
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        if (overlayBitmap == null) {
            bitmap = createEmptyBitmap();
        } else {
            // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
            bitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmapCanvas = new Canvas(bitmap);
    }

    public boolean isOverlaySet() {
        return bitmapCanvas != null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        if (!isInEditMode() && bitmap != null) {

            /**
             * Comparing view and bitmap sizes. Based on result scale and translate image.
             */
            if (bitmap.getWidth() > this.getWidth()) {
                // A bitmap wider than the view is scaled by view width over bitmap width and
                // centered vertically. For example, with a 1000x1600 view and a 2000x1000 bitmap
                // the scale is 0.5, the scaled height is 500, and the shift is (1600 - 500) / 2 =
                // 550.
                canvas.translate(0, (this.getHeight() - ((float) this.getWidth() / (float) bitmap.getWidth()) * bitmap.getHeight()) / 2);
                canvas.scale(((float) this.getWidth() / (float) bitmap.getWidth()), ((float) this.getWidth() / (float) bitmap.getWidth()));
            } else if (bitmap.getHeight() > this.getHeight()) {
                // Otherwise a taller bitmap is scaled by height and centered horizontally; a
                // bitmap that fits is drawn unscaled at the top left.
                canvas.translate((this.getWidth() - ((float) this.getHeight() / (float) bitmap.getHeight()) * bitmap.getWidth()) / 2, 0);
                canvas.scale(((float) this.getHeight() / (float) bitmap.getHeight()), ((float) this.getHeight() / (float) bitmap.getHeight()));
            }

            // The clip is in bitmap coordinates, so anything outside the overlay's area, including
            // the pen preview, is hidden.
            canvas.clipRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), Region.Op.INTERSECT);

            if (screenshotBitmap != null) {
                // The screenshot goes underneath, then the committed overlay, then the unfinished
                // stroke on top.
                canvas.drawBitmap(screenshotBitmap, 0, 0, null);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(path, penPaint);
            canvas.restore();
        }
    }

    private void touchStart(float x, float y) {
        path.reset();
        // Each pen gesture starts a fresh path at the touch point.
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curving to the midpoint with the previous point as control smooths the stroke; moves
            // below tolerance leave mX and mY unchanged, so small jitters add up until one is
            // large enough.
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp(float upX, float upY) {
        // Only a short tap that added no segment is dropped, since a path holding just its moveTo
        // counts as empty.
        if (Math.hypot(mX - upX, mY - upY) < TOUCH_TOLERANCE && path.isEmpty()) {
            return;
        }

        // commit the path to our offscreen
        path.lineTo(mX, mY);
        bitmapCanvas.drawPath(path, penPaint);

        // kill this so we don't double draw
        path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        // Every event reaches the layout's detector first, so single taps toggle the UI even while
        // drawing.
        overlayLayout.gestureDetector.onTouchEvent(event);

        float eventX = event.getX();
        float eventY = event.getY();

        // These bounds use raw view coordinates, not the mapped bitmap ones.
        touchBounds.left = Math.min(touchBounds.left, (int) eventX);
        touchBounds.top = Math.min(touchBounds.top, (int) eventY);
        touchBounds.right = Math.max(touchBounds.right, (int) eventX);
        touchBounds.bottom = Math.max(touchBounds.bottom, (int) eventY);

        if (bitmap != null) {

            /**
             * Imitating scaling and translating while drawing. It is similar to implementation in draw( Canvas ) method.
             */
            Matrix matrix = new Matrix();
            if (bitmap.getWidth() > this.getWidth()) {
                // Calling preTranslate after preScale makes the translation apply first, undoing
                // draw's shift and then its scale. With the sizes above, a touch at (500, 800)
                // becomes (500, 250) and then (1000, 500), the centre of the bitmap.
                matrix.preScale(((float) bitmap.getWidth() / (float) this.getWidth()), (float) bitmap.getWidth() / (float) this.getWidth());
                matrix.preTranslate(0, -(this.getHeight() - ((float) this.getWidth() / (float) bitmap.getWidth()) * bitmap.getHeight()) / 2);
            } else if (bitmap.getHeight() > this.getHeight()) {
                matrix.preScale(((float) bitmap.getHeight() / (float) this.getHeight()), (float) bitmap.getHeight() / (float) this.getHeight());
                matrix.preTranslate(-(this.getWidth() - ((float) this.getHeight() / (float) bitmap.getHeight()) * bitmap.getWidth()) / 2, 0);
            }

            float[] pts = new float[]{eventX, eventY};
            matrix.mapPoints(pts);

            // The pen runs through touchStart, touchMove and touchUp; any other tool is handled as
            // blur.
            if (overlayLayout.currentTool == OverlayLayout.DrawingTool.PEN) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStart(pts[0], pts[1]);
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMove(pts[0], pts[1]);
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancel commits the stroke just like a lift.
                    case MotionEvent.ACTION_CANCEL:
                        touchUp(pts[0], pts[1]);
                        this.invalidate();
                        break;
                }
            } else {
                // Down and up events only update the last position; stamping happens on moves.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //Create noise
                    Random random = new Random(System.currentTimeMillis());

                    noisePaint.setAntiAlias(false);
                    // One stamp per 30 pixels moved since the last event, with at least one. For
                    // example, a 75-pixel move gives ceil(2.5) = 3 stamps.
                    float numCircles = (float) Math.ceil(Math.max(1.0F, (float) Math.hypot(mX - pts[0], mY - pts[1]) / 30.0F));
                    for (int i = 0; i < numCircles; i++) {
                        for (int j = 0; j < 5; j++) {
                            for (int k = 0; k < 5; k++) {
                                // Gray levels from 100 to 249, the same on every channel.
                                int color = random.nextInt(150) + 100;
                                noiseBitmap.setPixel(j, k, Color.rgb(color, color, color));
                            }
                        }
                        // Stamps lie at fractions i/numCircles of the way from the current point
                        // back toward the previous one; with 3 stamps, that is 0, 1/3 and 2/3.
                        int centerX = (int) (i / numCircles * (mX - pts[0]) + pts[0]);
                        int centerY = (int) (i / numCircles * (mY - pts[1]) + pts[1]);
                        bitmapCanvas.drawBitmap(noiseBitmap, new Rect(0, 0, noiseBitmap
                                        .getWidth() - 1, noiseBitmap.getHeight() - 1),
                                new RectF(centerX - 30, centerY - 30, centerX + 30, centerY + 30), noisePaint);
                    }
                    invalidate();

                }
                // Updated on every event, including down, so the next move measures its distance
                // from here.
                mX = pts[0];
                mY = pts[1];
            }
            // Events are consumed only once a bitmap exists; returning false for a down means
            // Android sends no further events of that gesture.
            returnValue = true;
        }
        return returnValue;
    }

    public void clearBounds() {
        // The box starts inverted so the first touch's min and max replace every side.
        touchBounds.left = Integer.MAX_VALUE;
        touchBounds.top = Integer.MAX_VALUE;
        touchBounds.right = Integer.MIN_VALUE;
        touchBounds.bottom = Integer.MIN_VALUE;
    }

    public void clear() {
        clearBounds();
        if (bitmapCanvas != null) {
            // CLEAR mode makes every pixel transparent, and the given color is ignored.
            bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        }
        path.reset();
        // postInvalidate allows this to be called from off the UI thread.
        postInvalidate();
    }

    public void setScreenshotBitmap(Bitmap screenshotBitmap) {
        this.screenshotBitmap = screenshotBitmap;
    }

    public boolean isScreenshotSet() {
        return screenshotBitmap != null;
    }

}
