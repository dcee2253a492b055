/*
 * ScrollView that takes over a touch stream only when the ScrollView itself wants it and the
 * gesture detector sees a mostly vertical drag. Horizontal drags are left to the children. The
 * fading edge is turned off.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that captures only vertical scrolls 
 */
public class CustomScrollView extends ScrollView {
  private GestureDetector gestureDetector;
  
  public CustomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // In the layout editor the detector is not created.
    if(!isInEditMode()) {
      gestureDetector = new GestureDetector(new VerticalScrollListener());
    }
    setFadingEdgeLength(0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The non-short-circuit & makes the detector see every event, including the down event, which
    // && would skip whenever super returns false.
    return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
  }
  
  final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // For example, distanceX 10 and distanceY 4 gives false, so the scroll is not intercepted.
      return Math.abs(distanceY) > Math.abs(distanceX);
    }
  }
}
