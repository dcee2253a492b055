/*
 * MultiTapButton that applies the shared typeface from setVippieLikeFont in every constructor,
 * skipping it in edit mode.
 */
package com.ralretra.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class DialpadButtonVippie extends MultiTapButton {

	public DialpadButtonVippie(final Context context) {
		super(context);
		setCustomFont(context);
	}

	public DialpadButtonVippie(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public DialpadButtonVippie(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context);
	}

	private void setCustomFont(final Context context) {
		if (!isInEditMode()) {
			setVippieLikeFont(this);
		}
	}
}
