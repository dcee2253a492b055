package com.ralretra.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.ralretra.ui.widget.MainTextView;

/**
 * Span that draws its text in the app's main font (MainTextView's typeface), keeping the style.
 */
public class CustomTextSpan extends MetricAffectingSpan {

    @Override
    public void updateDrawState(final TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        apply(paint);
    }

    private static void apply(final Paint paint) {
        final Typeface old = paint.getTypeface();
        final int style = old == null ? Typeface.NORMAL : old.getStyle();
        paint.setTypeface(Typeface.create(MainTextView.getCustomTypeface(), style));
    }
}
