/*
 * Dialpad-style bar whose layout resource and button ids come from an EventHandler. With no
 * handler the layout falls back to R.layout.bottom_bar and no button ids. setEventHandler stores
 * the handler and then rebuilds the layout so the handler's ids take effect. Releasing a button
 * runs its onAction hook.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralretra.connect.R;

public class BottomBar extends DialpadLayout {

  private EventHandler eventHandler;

  public BottomBar(Context context) {
    super(context);
  }

  public BottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final void releaseButton(Button button) {
    button.onAction();
  }

  @Override
  public final void initLayout() {
    super.initLayout();
  }

  @Override
  protected int getLayoutId() {
    return eventHandler != null ? eventHandler.getLayoutId2() : R.layout.bottom_bar;
  }

  @Override
  protected int[] getButtonsIds() {
    return eventHandler != null ? eventHandler.getButtonIds() : null;
  }

  public void setEventHandler(EventHandler eventHandler) {
    this.eventHandler = eventHandler;
    // The handler is stored before the rebuild, so getLayoutId and getButtonsIds read it.
    super.initLayout();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The handler is dropped on detach; a reattached bar needs setEventHandler again before it
    // gets the handler's layout and ids.
    eventHandler = null;
  }

  public interface EventHandler {
    int getLayoutId2();

    int[] getButtonIds();
  }
}
