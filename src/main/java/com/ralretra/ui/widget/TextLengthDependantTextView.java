package com.ralretra.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralretra.ui.DensityUtils;

/**
 * {@link android.widget.TextView} that shrinks its text to fit the available width.
 */
public class TextLengthDependantTextView extends MainTextView {

  private Context context;
  /**
   * Maximum size in dp unit;
   */
  protected int maxSizeDp = 40;

  /**
   * Maximum size in pixel.
   */
  protected int maxTextSize = maxSizeDp;

  /**
   * Minimum size in pixel.
   */
  protected int minTextSize = 8;

  private Paint paint;

  public TextLengthDependantTextView(Context context) {
      super(context);
      this.context = context;
      initSizes();
  }

  public TextLengthDependantTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      initSizes();
  }

  private void initSizes() {
    paint = new Paint();
    paint.set(getPaint());

    // Both limits are converted to pixels for this screen.
    maxTextSize = DensityUtils.dpToPx(context, maxSizeDp);
    minTextSize = DensityUtils.dpToPx(context, 8);
  }


  /**
   * Resize the font so the specified text fits in the text box provided available width.
   *
   * @param text The text to fit in the box.
   * @param textWidth The width of the TextView.
   */
  private void fitText(String text, int textWidth) {
    // A width of 0, before layout, leaves the text size unchanged.
    if (textWidth > 0) {
      // The view's paint is copied so measuring never alters the view's own size.
      int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
      // Get the text view's paint object
      this.paint.set(getPaint());
      // Set the paint for that text view
      this.paint.setTextSize(maxTextSize);
      // If the text fits at the maximum, the maximum is used. Otherwise a binary search runs until
      // the range is 1 px or less. For example, a 16–80 px range takes six halvings.
      if (this.paint.measureText(text) > availableWidth) {
        float trySize = maxTextSize;
        float tryMin = minTextSize;

        while ((trySize - tryMin) > 1) {
          final float size = (trySize + tryMin) / 2;
          this.paint.setTextSize(size);
          if (this.paint.measureText(text) < availableWidth) {
            // tryMin is the largest size known to fit. Text too wide even at the minimum keeps the
            // minimum and may still overflow.
            tryMin = size;
          } else {
            trySize = size;
          }
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, tryMin);
      } else {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
      }
    }
  }

  /**
   * Resize the text size to the measured width
   *
   * @param widthMeasureSpec
   * @param heightMeasureSpec
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The spec size is used as the width whatever its mode. The height is kept from the base
      // measure.
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      int height = getMeasuredHeight();
      fitText(getText().toString(), width);
      setMeasuredDimension(width, height);
  }

  /**
   * Resize the text size with the current width
   *
   */
  @Override
  protected void onTextChanged(CharSequence text, int start, int before, int after) {
      // getWidth() is 0 before layout, so early text changes are fitted later by onMeasure.
      fitText(text.toString(), getWidth());
  }

  /**
   * Resize text after size changed
   *
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Only a width change affects fitting.
      if (w != oldw) {
        fitText(getText().toString(), w);
      }
  }

  /**
   * Sets maximum size of text in DP
   * @param sizeDp
   */
  public void setMaxSizeInDP(int sizeDp) {
    // Takes effect at the next fitText. maxSizeDp is left unchanged.
    maxTextSize = DensityUtils.dpToPx(context, sizeDp);
  }
}
