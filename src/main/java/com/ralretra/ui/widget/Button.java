/*
 * Button with touch feedback and overridable hooks. Every instance shares one static Vibrator that
 * is set through setVibrator. playFeedback vibrates for getVibrationTime milliseconds and plays
 * soundIndex from the pool returned by getSoundPool, which is null here, so sound needs a
 * subclass. onSizeChanged centres a lone left or right compound icon when the button has no text.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.ralretra.commons.util.Log;

public class Button extends android.widget.Button {
  /**
   * Because this field is static, clearing it when any Button detaches silences vibration for all
   * of them until setVibrator is called again.
   */
  private static Vibrator vibrator;
  
  boolean feedbackSuppressed;

  /**
   * -1 means no sound; playFeedback plays only when this is 0 or more.
   */
  private int soundIndex = -1;

  public Button(Context context) {
        super(context);
  }

  public Button(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Button(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Drawable[] drawables = getCompoundDrawables();

    // Centring applies only when there is no text. Example: width 100 with a 40-pixel icon gives
    // (100 - 40) / 2 = 30 pixels of left padding.
    if (drawables[0] != null && length() <= 0) { // left
      // center icon
      int drawableWidth = w - drawables[0].getIntrinsicWidth();
      int iconPadding = drawableWidth / 2;
      setPadding(iconPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    } else if (drawables[2] != null && length() <= 0) { // right
        // center icon
        int drawableWidth = w - drawables[2].getIntrinsicWidth();
        int iconPadding = drawableWidth / 2;
        // Same centring for an icon on the right, applied as right padding.
        setPadding(getPaddingLeft(), getPaddingTop(), iconPadding, getPaddingBottom());
    }
  }
  
  public void setSoundIndex(int soundIndex) {
    this.soundIndex = soundIndex;
  }
  
  public final void vibrate() {
    Vibrator vib = getVibrator();
    if (vib != null) {
        vib.vibrate(getVibrationTime());
    }
  }
  
  public void playFeedback() {
    // Each feedback call clears any suppression set through setFeedbackSuppressed.
    feedbackSuppressed = false;
    vibrate();
    SoundPool sp = getSoundPool();
    if (sp != null && soundIndex >= 0) {
      // Full volume on both channels, priority 1, no loop, normal rate; SoundPool.play returns 0
      // when playback fails.
      int played = sp.play(soundIndex, 1.0f, 1.0f, 1, 0, 1.0f);
      Log.e("Button: sound played 0->failed, was: " + played);
    } else {
      Log.e("Button error playing button sound "+sp + soundIndex);
    }
  }
  
  /*
   * hook method
   */
  public void onAction() {
  	
  }
  
  public void setFeedbackSuppressed(boolean on) {
    feedbackSuppressed = on;
  }
  
  public boolean onLongAction() {
    return false;
  }
  
  public static void setVibrator(Vibrator vibrator) {
    Button.vibrator = vibrator;
  }
  
  /*
   * hook methods
   */
  public Vibrator getVibrator() {
    return vibrator;
  }
  
  public int getVibrationTime() {
    return 30;
  }
  
  public SoundPool getSoundPool() {
    return null;
  }
  
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing the listeners on detach releases references that would otherwise keep the
    // listeners' owners alive.
    setOnTouchListener(null); // release reference from back to our Button
    setOnClickListener(null);
    setOnLongClickListener(null);
    vibrator = null;
  }
}
