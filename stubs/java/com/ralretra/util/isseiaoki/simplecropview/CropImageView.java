// Stand-in for the app's copy of SimpleCropView's CropImageView (not served by Maven Central): an
// ImageView that, while crop is enabled, shows a crop frame over the image. Dragging inside the
// frame moves it; dragging its bottom-right corner resizes it. getCroppedBitmap gives the part of
// the image inside the frame. The frame starts over the whole image.
package com.ralretra.util.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final float MIN_FRAME = 0.1f;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_RESIZE = 2;

    /** The crop frame as fractions of the image's width and height. */
    private final RectF frame = new RectF(0, 0, 1, 1);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cropEnabled = true;
    private int drag = DRAG_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while ImageView's constructor sets the layout's image
        if (frame != null) {
            frame.set(0, 0, 1, 1);
        }
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public Bitmap getCroppedBitmap() {
        Bitmap image = getImageBitmap();
        if (image == null) {
            return null;
        }
        int x = Math.round(frame.left * image.getWidth());
        int y = Math.round(frame.top * image.getHeight());
        int width = Math.max(1, Math.min(image.getWidth() - x, Math.round(frame.width() * image.getWidth())));
        int height = Math.max(1, Math.min(image.getHeight() - y, Math.round(frame.height() * image.getHeight())));
        return Bitmap.createBitmap(image, x, y, width, height);
    }

    /** Where the image is drawn in the view, or null without one. */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private RectF frameOnView(RectF image) {
        return new RectF(image.left + frame.left * image.width(), image.top + frame.top * image.height(),
                image.left + frame.right * image.width(), image.top + frame.bottom * image.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF image = imageBounds();
        if (!cropEnabled || image == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF onView = frameOnView(image);
                float reach = 24 * getResources().getDisplayMetrics().density;
                if (Math.abs(x - onView.right) <= reach && Math.abs(y - onView.bottom) <= reach) {
                    drag = DRAG_RESIZE;
                } else if (onView.contains(x, y)) {
                    drag = DRAG_MOVE;
                } else {
                    drag = DRAG_NONE;
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / image.width();
                float dy = (y - lastY) / image.height();
                if (drag == DRAG_MOVE) {
                    dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else if (drag == DRAG_RESIZE) {
                    frame.right = Math.max(frame.left + MIN_FRAME, Math.min(1, frame.right + dx));
                    frame.bottom = Math.max(frame.top + MIN_FRAME, Math.min(1, frame.bottom + dy));
                }
                invalidate();
                break;
            default:
                drag = DRAG_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF image = imageBounds();
        if (!cropEnabled || image == null) {
            return;
        }
        RectF onView = frameOnView(image);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        canvas.drawRect(image.left, image.top, image.right, onView.top, paint);
        canvas.drawRect(image.left, onView.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, onView.top, onView.left, onView.bottom, paint);
        canvas.drawRect(onView.right, onView.top, image.right, onView.bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(onView.right, onView.bottom, 8 * getResources().getDisplayMetrics().density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(onView, paint);
    }
}
