/*
 * Feedback Button that applies a font loaded from the app's assets, except in the layout editor.
 * The typeface is created once into a static field and shared by all instances. An existing style
 * such as bold is kept when the view already has a typeface.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ralretra.VippieApplication;

/**
 * Button with main font typeface <br/>
 * @see MainEditText 
 * @see DefocusableEditText
 */
public class MainButton extends Button {
  
  private static Typeface typeface; 

  public MainButton(Context context) {
    super(context);
    if(!isInEditMode()) {
      applyTypeface();
    }
  }

  public MainButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    if(!isInEditMode()) {
      applyTypeface();
    }
  }

  public MainButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if(!isInEditMode()) {
      applyTypeface();
    }
  }
  
  private void applyTypeface() {
    if(typeface == null) {
      // The font is loaded on the first construction outside the editor; the application's asset
      // manager must be available by then.
      typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Solomon_Sans_Book.ttf");
    }

    if (null != getTypeface()) {
      // Passing the current style keeps bold or italic from XML.
      setTypeface(typeface, getTypeface().getStyle());
    } else {
      setTypeface(typeface);
    }
  }

}
