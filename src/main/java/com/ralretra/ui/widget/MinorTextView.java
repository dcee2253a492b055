/*
 * Plain TextView subclass: each constructor forwards its arguments to the matching TextView
 * constructor and adds no state.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MinorTextView extends TextView {

  public MinorTextView(Context context) {
    super(context);
    isInEditMode();
  }

  public MinorTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    isInEditMode();
  }

  public MinorTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    isInEditMode();
  }
}
