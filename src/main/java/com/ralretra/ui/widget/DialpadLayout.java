package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralretra.commons.util.Log;

/**
 * Base class for render dialpad layout.
 */
public abstract class DialpadLayout extends LinearLayout {

	/**
	 * Called from the constructors through initLayout, so an override runs before the subclass's
	 * own fields are initialised and must not rely on them. Returning 0 skips inflation entirely.
	 */
	protected abstract int getLayoutId();
	
	/**
	 * Every id must name a Button in the inflated layout. Returning null inflates the layout but
	 * binds no listeners.
	 */
	protected abstract int[] getButtonsIds();
	
	/**
	 * Keyed by view id and filled lazily by findButton.
	 */
	private SparseArray<Button> buttonCache = new SparseArray<Button>();
	
	public DialpadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	public DialpadLayout(Context context) {
		super(context);
		initLayout();
	}

	/**
	 * Inflate layout, find buttons and bind listeners.
	 */
	public void initLayout() {
		final int layoutId = getLayoutId();
		if (layoutId == 0) {
			return;
		}
		// Clears the old children so that calling this again does not add a second copy of the
		// layout.
		removeAllViewsInLayout();
		LayoutInflater.from(getContext()).inflate(layoutId, this);
		
		// Removes the listeners from previously cached buttons and forgets them before the ids
		// are bound again.
		unbindButtons();
		buttonCache.clear();
		bindButtons();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getLayoutId() != 0) {
			bindButtons();
		}
	}

	private void bindButtons() {
		final int buttonsIds[] = getButtonsIds();
		if (buttonsIds == null) {
			return;
		}
		
		for (int i=0; i<buttonsIds.length; ++i) {
			final Button btn = findButton(buttonsIds[i]);
			btn.setOnTouchListener(touchListener);
			btn.setOnLongClickListener(longClickListener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unbindButtons();
	}

	private void unbindButtons() {
		for (int i = 0; i < buttonCache.size(); ++i) {
			final Button btn = buttonCache.valueAt(i);
			btn.setOnTouchListener(null);
			btn.setOnLongClickListener(null);
		}
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		
		public boolean onTouch(final View v, final MotionEvent event) {
			final Button btn = (Button) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressButton(btn);
				break;
			case MotionEvent.ACTION_UP:
				releaseButton(btn);
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				cancelButton(btn);
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own press, click and
			// long-click handling still runs.
			return false;
		}
	};
	
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		
		public boolean onLongClick(final View v) {
			return onButtonLongPress((Button) v);
		}
	};
	
	/**
	 * Sets the feedback-suppressed flag of all dialpad buttons; the buttons stay enabled. A
	 * suppressed button skips its action on release until it is pressed again.
	 * @param enabled true suppresses, false clears; the screens pass false on resume, true on pause.
	 */
	public final void setButtonsSuppressed(final boolean suppressed) {
		final int buttonsIds[] = getButtonsIds();
		if (buttonsIds == null) {
			return;
		}
		for (int i=0; i<buttonsIds.length; ++i) {
			final Button btn = (Button) findViewById(buttonsIds[i]);
			btn.setFeedbackSuppressed(suppressed);
		}
	}
	
	/**
	 * Plays feedback for pressed button.
	 * @param btn is a button to press and play feedback.
	 */
	protected static void pressButton(final Button btn) {
		btn.playFeedback();
	}
	
	/**
	 * Handle button release.
	 * @param btn button to processing release.
	 */
	protected void releaseButton(final Button btn) {
		// A cancelled or outside gesture sets feedbackSuppressed, so releasing the button
		// afterwards skips its action.
		if (!btn.feedbackSuppressed) {
			btn.onAction();
		}
	}
	
	/**
	 * Cancel button flow - not play sound and others sounds.
	 * @param btn is a button to cancel.
	 */
	protected static void cancelButton(final Button btn) {
		btn.setFeedbackSuppressed(true);
	}

	protected boolean onButtonLongPress(final Button btn) {
		// The long press is consumed only when the button reports sound enabled. Subclasses may
		// override this.
		return btn.onLongAction();
	}
	
	/**
	 * Finds button by button id - uses cached data.
	 * @param buttonId is button id to find.
	 * @return button - found, null - if not found. 
	 */
	public final Button findButton(final int buttonId) {
		Button btn = buttonCache.get(buttonId);
		if (btn == null) {
			Log.e("dialpad: have to find button");
			btn = (Button) findViewById(buttonId);
			buttonCache.put(buttonId, btn);
		} else {
			Log.e("dialpad: button already there");
		}
		return btn;
	}
}
