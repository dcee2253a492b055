/*
 * Typing indicator built on SendingIndicator: it reuses the base class's timed cycle through
 * frameIndex 1, 2 and 3, draws its own three typing bitmaps, and runs the cycle at an even pace of
 * 500 ms per step, with the same 500 ms after returning to the first frame. The frames can be
 * drawn at a fixed angle set with setRotation, which applies from the next frame load.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.ralretra.connect.R;

public class TypingIndicator extends SendingIndicator {

    /**
     * Rotation of the frames in degrees
     */
    private int rotationDegrees = 0;


    /**
     * Creates an {@code TypingIndicator} with the given context and the default
     * drawable resources.
     * @param context         the context of the view
     */
    public TypingIndicator(Context context) {
        super(context);
        // These are set after super() has already loaded the first frame, which does not use the
        // delays.
        updateDelay = 500;
        pauseDelay = 500;
    }

    public TypingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateDelay = 500;
        pauseDelay = 500;

    }

    public TypingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDelay = 500;
        pauseDelay = 500;

    }

    @Override
    protected final void loadFrame() {
        Resources r = context.getResources();
        // Indexes 1 to 3 pick the typing frames; any other value falls back to the first frame.
        switch (frameIndex) {
            case 1:
               frame = BitmapFactory.decodeResource(r, R.drawable.typing_1);
               break;
            case 2:
                frame = BitmapFactory.decodeResource(r, R.drawable.typing_2);
                break;
            case 3:
                frame = BitmapFactory.decodeResource(r, R.drawable.typing_3);
                break;
            default:
                frame = BitmapFactory.decodeResource(r, R.drawable.typing_1);
                break;
        }

        // Only positive angles rotate the bitmap; createBitmap sizes the copy to the rotated
        // bounds, so 90 degrees turns a 30x10 frame into 10x30.
        if(rotationDegrees > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
    }

    /**
     * The int parameter makes this an overload of View.setRotation(float), so the view itself is
     * not rotated; only frames decoded later use the angle.
     */
    public void setRotation(int degrees) {
        rotationDegrees = degrees;
    }
}
