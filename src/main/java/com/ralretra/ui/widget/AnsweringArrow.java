/*
 * Animated arrow indicator built on SendingIndicator: it reuses the base class's handler-driven
 * frame cycle through frameIndex values 1, 2 and 3, supplies its own three arrow bitmaps, and
 * slows the cycle to 700 ms per step with a 1000 ms pause after returning to the first frame.
 * loadFrame is called by the base class on construction, on start and on every tick, so a rotation
 * set with setRotation shows up from the next frame load onward.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.ralretra.connect.R;

public class AnsweringArrow extends SendingIndicator {

    /**
     * Rotation of the frames in degrees
     */
    private int rotationDegrees = 0;

    /**
     * Creates an {@code AnsweringArrow} with the given context and the default
     * drawable resources.
     * @param context         the context of the view
     */
    public AnsweringArrow(Context context) {
        super(context);
        // The delays are assigned after super() returns; the base constructor has already loaded
        // the first frame by then, which does not depend on them.
        updateDelay = 700;
        pauseDelay = 1000;
    }

    public AnsweringArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateDelay = 700;
        pauseDelay = 1000;
    }

    public AnsweringArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDelay = 700;
        pauseDelay = 1000;
    }

    @Override
    protected final void loadFrame() {
        Resources r = context.getResources();
        // Indexes 1 to 3 map to the arrow frames; any other index falls back to the third frame.
        switch (frameIndex) {
            case 1:
               frame = BitmapFactory.decodeResource(r, R.drawable.ic_arrow_1);
               break;
            case 2:
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_arrow_2);
                break;
            case 3:
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_arrow_3);
                break;
            default:
                frame = BitmapFactory.decodeResource(r, R.drawable.ic_arrow_3);
                break;
        }

        // Only a positive angle rotates; 0 or a negative value keeps the decoded bitmap. With a
        // rotation matrix, createBitmap sizes the result to the rotated bounds, so 90 degrees on a
        // 20x40 frame yields a 40x20 bitmap.
        if(rotationDegrees > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
    }
    
    /**
     * This takes an int, so it overloads View.setRotation(float) rather than overriding it and
     * never rotates the view itself.
     */
    public void setRotation(int degrees) {
        rotationDegrees = degrees;
        
    }

}
