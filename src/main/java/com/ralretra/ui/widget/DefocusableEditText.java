package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * <b>DefocusableEditText</b> is a {@link android.widget.EditText} that can get rid off the focus.<br/>
 *
 */
public class DefocusableEditText extends MainEditText {

  private TextView errorTextView;

  public DefocusableEditText(Context context) {
    super(context);
  }

  public DefocusableEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public DefocusableEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Focus is dropped first, then the base handling runs, which still notifies the MainEditText
    // back listener.
    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      super.clearFocus();
    }
    return super.onKeyPreIme(keyCode, event);
  }

  /**
   * Unlike in {@link android.widget.EditText#setError(CharSequence)}, if you set
   * the error text view, {@code text} will be automatically diplayed in
   * linked {@code textView}.<br/>
   * <b>Note:</b> If you set the error text view, you should use only it instead of
   * <b>DefocusableEditText's</b> error.
   * @param textView text view to display editText's error
   * @see {@link android.widget.EditText#setError(CharSequence)}
   */
  public void setErrorTextView(TextView textView){
    errorTextView = textView;
  }

  @Override
  public void setError(CharSequence error) {
    // When an error view is set, the text goes only there and the field's own error popup is never
    // used. A null error is passed straight to setText.
    if(errorTextView != null) {
      errorTextView.setText(error);
    } else {
      super.setError(error);
    }
  }
}
