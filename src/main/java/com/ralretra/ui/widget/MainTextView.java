/*
 * TextView whose static helpers load the app's asset font once, cache it in a static field, and
 * apply it to any TextView. The instances themselves keep the default typeface; callers apply the
 * font with setCustomFont.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralretra.VippieApplication;

/**
 * TextView (android.widget.TextView) with access to the main font typeface <br/>
 */
public class MainTextView extends TextView {
  
  private static Typeface typeface;

  public MainTextView(Context context) {
    super(context);
    isInEditMode();
  }

  public MainTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    isInEditMode();
  }

  public MainTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    isInEditMode();
  }
  
  public static void setCustomFont(TextView textView) {
    // This call fills the static field before it is read below.
    getCustomTypeface();
    if (null != textView.getTypeface()) {
      // Reusing the current style keeps bold or italic.
      textView.setTypeface(typeface, textView.getTypeface().getStyle());
    } else {
      textView.setTypeface(typeface);
    }
  }
  
  public static Typeface getCustomTypeface() {
    if (typeface == null) {
      typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Solomon_Sans_Book.ttf");
    }
    return typeface;
  }
}
