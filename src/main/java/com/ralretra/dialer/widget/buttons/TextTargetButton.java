/*
 * Button bound to a TextView through setTextView, with append and backspace editing that view's
 * text. The binding is dropped on detach, so both methods need setTextView to have been called
 * since.
 */
package com.ralretra.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralretra.ui.widget.Button;

public class TextTargetButton extends Button {

	TextView target;

	public TextTargetButton(final Context context) {
		super(context);
	}

	public TextTargetButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TextTargetButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(final TextView textView) {
		target = textView;
	}

	public TextView getTextView() {
		return target;
	}

	public final void append(final String str) {
		target.append(str);
	}

	public final void backspace() {
		String text = target.getText().toString();
		// Empty text is left as it is. Removing the only character sets the text to null instead
		// of an empty string: "57" becomes "5", and "5" becomes null.
		if (text.length() != 0) {
			text = text.substring(0, text.length() - 1);
			if (text.length() <= 0) {
				target.setText(null);
			} else {
				target.setText(text);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the reference keeps the detached button from holding the text view.
		target = null;
	}

}
