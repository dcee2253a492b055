/*
 * EditText that sees the back key before the input method does. onKeyPreIme catches the key, calls
 * the empty notifyKeyboardHidden hook and returns false so handling continues. A KeyboardListener
 * can be set and is dropped when the view leaves its window.
 */
package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ControlledEditText extends EditText {

    public ControlledEditText(Context context) {
        super(context);
    }

    public ControlledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private KeyboardListener mListener;

    // Interrupt BACK key
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            notifyKeyboardHidden();
            // Returning false leaves the event unconsumed, so the input method can still close the
            // keyboard.
            return false;
        }
        // Other keys return the result of the base onKeyPreIme.
        return super.onKeyPreIme(keyCode, event);
    }

    private void notifyKeyboardHidden() {
    }

    public void setListener(KeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the reference on detach stops the view holding the listener after it is
        // removed.
        mListener = null;
        super.onDetachedFromWindow();
    }

    public interface KeyboardListener {
    }
}
