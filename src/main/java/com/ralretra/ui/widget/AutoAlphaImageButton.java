/*
 * ImageButton that dims its image while disabled: setEnabled keeps the normal enabled handling,
 * then sets the image alpha to 255 (opaque) when enabled or to disabledAlpha (100 of 255) when
 * disabled.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AutoAlphaImageButton extends ImageButton {
  
  private int disabledAlpha = 100;
  
  public AutoAlphaImageButton(Context context) {
    super(context);
  }

  public AutoAlphaImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AutoAlphaImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    
    // ImageView.setAlpha(int) takes a value from 0 to 255.
    if(enabled) {
      setAlpha(255);
    } else {
      setAlpha(disabledAlpha);
    }
  }
}
