/*
 * EditText that uses the system sans-serif normal typeface, shared through a static field. It also
 * reports the Back key to an optional listener before the input method handles it, so a screen can
 * react while the keyboard is shown.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText (android.widget.EditText) with main font typeface <br/>
 * @see MainButton 
 * @see DefocusableEditText
 */
public class MainEditText extends EditText {
  
  private static Typeface typeface; 
  
  private OnBackWhenShowKeyboardListener backListener;
  
  public interface  OnBackWhenShowKeyboardListener {
    void onBackWhenKeyboardShown();
  }

  public MainEditText(Context context) {
    super(context);
    if (!isInEditMode()) {
      applyTypeface();
    }
  }

  public MainEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      applyTypeface();
    }
  }

  public MainEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (!isInEditMode()) {
      applyTypeface();
    }
  }
  
  private void applyTypeface() {
    if(typeface == null) {
      // The typeface is created once and reused by every instance.
      typeface = Typeface.create("sans-serif", Typeface.NORMAL);
    }
    setTypeface(typeface);
  }
  
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The action is not checked, so a single Back press notifies the listener for both the
    // key-down and the key-up event.
    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if(backListener != null) {
        backListener.onBackWhenKeyboardShown();
      }
    }
    // The event still goes through default handling, so the listener cannot consume Back.
    return super.onKeyPreIme(keyCode, event);
  }
  
  public void setOnBackWhenShowKeyboardListener(OnBackWhenShowKeyboardListener listener) {
    this.backListener = listener;
  }
}
