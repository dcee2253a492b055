/*
 * Draws a frozen snapshot of a TextureView as an ordinary View. setView grabs the texture view's
 * current frame, draw paints that frame at the texture view's position in the window, and recycle
 * frees the bitmap.
 */
package com.norvavo.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

public class TextureViewWrapper extends View {
    private TextureView view;
    private Bitmap viewBitmap;

    public TextureViewWrapper(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // Draws nothing at all, background included, until setView has supplied a view and that
        // view's getBitmap returned non-null.
        if (view != null && viewBitmap != null) {
            int[] locationInView = new int[2];
            view.getLocationInWindow(locationInView);

            int[] locationOnScreen = new int[2];
            view.getLocationOnScreen(locationOnScreen);
            // Only the window coordinates are used as the drawing offset.
            canvas.drawBitmap(viewBitmap, locationInView[0], locationInView[1], null);
        }
    }

    public TextureView getView() {
        return view;
    }

    public void setView(TextureView view) {
        this.view = view;
        this.viewBitmap = view.getBitmap();
    }

    public void recycle() {
        if (viewBitmap != null) {
            viewBitmap.recycle();
        }
    }
}
