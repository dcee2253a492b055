package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Square TextView: the width always matches the height.
 * 
 * The height is the larger of the measured height and the maxHeight value.
 * 
 */
public class TextViewRectangle extends TextView {

    public TextViewRectangle(Context context) {
        super(context);
        
    }

    public TextViewRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // The measured width is discarded. Each side becomes the larger of the measured height and
        // getMaxHeight(), so 48 measured and 60 max give 60 × 60.
        int measuredHeight = this.getMeasuredHeight();
        int maxHeight = this.getMaxHeight();
        
        if (measuredHeight > maxHeight) {
        	maxHeight = measuredHeight;
        }
        
        setMeasuredDimension(maxHeight, maxHeight);
    }
}
